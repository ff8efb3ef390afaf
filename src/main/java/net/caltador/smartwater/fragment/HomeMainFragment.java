/*
 * Builds the home screen from three parts: a grid of eight function labels whose taps open
 * matching screens, a vertical stack of widget views built from a saved, ordered list of widget
 * keys, and a weather header filled from a server reply. The key list curList and the children of
 * widgetLayout are kept index-aligned. addWidget appends one view per key in order, and
 * pinnedWidget and deleteWidget move or remove the same index in both before saving the list.
 * EventBus delivers pin and delete commands and edit requests. An edit request starts
 * EditWidgetActivity for a result, and onActivityResult rebuilds the stack only when the returned
 * keys differ.
 */
package net.caltador.smartwater.fragment;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.EditWidgetActivity;
import net.caltador.smartwater.activity.Engineering.DikeActivity;
import net.caltador.smartwater.activity.Engineering.GateActivity;
import net.caltador.smartwater.activity.Engineering.IntakeActivity;
import net.caltador.smartwater.activity.Engineering.PumpActivity;
import net.caltador.smartwater.activity.Engineering.ReservoirActivity;
import net.caltador.smartwater.activity.FlowActivity;
import net.caltador.smartwater.activity.NewFunctionActivity;
import net.caltador.smartwater.activity.RainAndWater.AreaRainfallActivity;
import net.caltador.smartwater.activity.RainAndWater.RainActivity;
import net.caltador.smartwater.activity.RainAndWater.ResWaterActivity;
import net.caltador.smartwater.activity.RainAndWater.RiverWaterActivity;
import net.caltador.smartwater.activity.RainAndWater.TideActivity;
import net.caltador.smartwater.activity.WebViewActivity;
import net.caltador.smartwater.adapter.FunctionAdapter;
import net.caltador.smartwater.bean.EditWidgetEvent;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.SharedPreferencesUtil;
import net.caltador.smartwater.widget.AirQualityWidget;
import net.caltador.smartwater.widget.RainWidget;
import net.caltador.smartwater.widget.ReservoirCapacityWidget;
import net.caltador.smartwater.widget.ReservoirWidget;
import net.caltador.smartwater.widget.ShuiweiWidget;
import net.caltador.smartwater.widget.TyphoonWidget;
import net.caltador.smartwater.widget.WaterWidget;
import net.caltador.smartwater.widget.WeatherWidget;
import net.caltador.smartwater.widget.WebWidget;
import net.caltador.smartwater.widget.YuliangWidget;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeMainFragment extends Fragment {

    private TextView info;
    private TextView rmtemp;
    private ImageView iv1,iv2;
    private LinearLayout widgetLayout;
    /**
     * Ordered widget keys; entry i always describes child i of widgetLayout, so every change must
     * touch both at the same index.
     */
    private List<String> curList;
    private TextView air;

    /**
     * Returns a fresh instance with no arguments bundle; all state is loaded in onCreateView.
     */
    public static HomeMainFragment newInstance(){
        return new HomeMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so both onEvent handlers stay subscribed
        // for the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_home_main,container,false);
        info=(TextView) view.findViewById(R.id.info);
        rmtemp=(TextView) view.findViewById(R.id.rmtemp);
        iv1=(ImageView) view.findViewById(R.id.iv1);
        iv2=(ImageView) view.findViewById(R.id.iv2);
        GridView gridView=(GridView) view.findViewById(R.id.gridView);
        widgetLayout=(LinearLayout) view.findViewById(R.id.contentLayout);

        View backView=view.findViewById(R.id.backView);
        FrameLayout backLayout=(FrameLayout) view.findViewById(R.id.backLayout);

        TextView season=(TextView) view.findViewById(R.id.floodSeason);
        air=(TextView) view.findViewById(R.id.air);

        // The header title comes from preferences, not from the layout.
        season.setText(SharedPreferencesUtil.getHomeTitle());

        // Both background views get full width and a height of MyApplication.heightPixels, each
        // with the LayoutParams type its parent needs.
        backView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.heightPixels));
        backLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.heightPixels));

        // The click listener matches these exact strings, so renaming a label here without
        // renaming its case sends taps to the default WebViewActivity branch.
        List<String> list=new ArrayList<>();
        list.add("点雨量");
        list.add("河道水情");
        list.add("水库水情");
        list.add("实时潮位");
        list.add("汛情简报");
        list.add("卫星云图");
        list.add("台风路径");
        list.add("更多");
        gridView.setAdapter(new FunctionAdapter(getActivity(),list));
        gridView.setOnItemClickListener(listener);
        // curList must be loaded before addWidget, which iterates it to build the views.
        curList= SharedPreferencesUtil.getWidgetList();
        addWidget();
        // The request is asynchronous; the header views keep their layout defaults until the reply
        // arrives.
        requestWeather();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Compares the edited keys with curList only by size and membership. For example, curList
        // [weather, rain] and returned [rain, weather] have the same size and every key is
        // contained, so nothing is rebuilt and a pure reorder is ignored. Returned [weather]
        // differs in size and triggers refreshWidget.
        List<String> list=data.getStringArrayListExtra("list");

        if (list.size()!=curList.size()) {
            refreshWidget(list);
            return;
        }
        for (String  s :list) {
            if (!curList.contains(s)) {
                refreshWidget(list);
                return;
            }
        }
    }

    @Subscribe
    public void onEvent(String[] s){
        if (s == null)
            return;
        // A first element of "0" pins the key in s[1] to the top; any other value deletes that
        // key.
        if (s[0].equals("0")) {
            pinnedWidget(s[1]);
        }
        else
            deleteWidget(s[1]);
    }

    @Subscribe
    public void onEvent(EditWidgetEvent event) {

        Intent intent=new Intent(getActivity(), EditWidgetActivity.class);
        // Passes the current keys to the editor; onActivityResult does not check request code 1 or
        // the result code.
        intent.putStringArrayListExtra("list", (ArrayList<String>) curList);
        startActivityForResult(intent, 1);
    }

    /**
     * Rebuilds the whole stack from scratch so views and keys stay aligned; this method itself
     * does not write the new list to preferences.
     */
    private void refreshWidget(List<String> list) {
        widgetLayout.removeAllViews();
        curList=list;
        addWidget();
    }

    /**
     * Maps each key to its widget class and appends one view per key in list order. Any key with
     * no case, for example a custom key, becomes a WebWidget built with that key as its second
     * argument.
     */
    private void addWidget() {
        for (String s :curList) {
            View view;
            switch (s) {
                case "weather":
                    view=new WeatherWidget(getActivity()).getView();
                    break;
                case "rain":
                    view=new RainWidget(getActivity()).getView();
                    break;
                case "air quality":
                    view=new AirQualityWidget(getActivity()).getView();
                    break;
                case "reservoir capacity":
                    view=new ReservoirCapacityWidget(getActivity()).getView();
                    break;
                case "water":
                    view=new WaterWidget(getActivity()).getView();
                    break;
                case "typhoon":
                    view=new TyphoonWidget(getActivity()).getView();
                    break;
                case "reservoir":
                    view=new ReservoirWidget(getActivity()).getView();
                    break;
                case "shuiwei":
                    view=new ShuiweiWidget(getActivity()).getView();
                    break;
                case "yuliang":
                    view=new YuliangWidget(getActivity()).getView();
                    break;
                default:
                    view=new WebWidget(getActivity(),s).getView();
                    break;
            }
            widgetLayout.addView(view);
        }
    }

    private void pinnedWidget(String s) {
        // indexOf finds the first occurrence, which is the same entry that curList.remove(s)
        // removes below, so view and key leave from the same position.
        int i=curList.indexOf(s);
        // Returns when the key is absent (-1) or already first (0). Example: [weather, rain,
        // water] pinning water gives i=2, and child 2 moves to position 0, yielding [water,
        // weather, rain].
        if (i<=0)
            return;
        View view=widgetLayout.getChildAt(i);
        widgetLayout.removeViewAt(i);
        curList.remove(s);
        widgetLayout.addView(view,0);
        curList.add(0, s);
        // The new order is saved so the next onCreateView rebuilds the stack in this order.
        SharedPreferencesUtil.setWidgetList(curList);
    }

    private void deleteWidget(String s) {
        int i=curList.indexOf(s);
        // An unknown key is ignored; otherwise the view and the key at the same index are removed
        // and the shorter list is saved.
        if (i<0)
            return;
        widgetLayout.removeViewAt(i);
        curList.remove(s);
        SharedPreferencesUtil.setWidgetList(curList);
    }

    private void requestWeather() {
        // The reply is expected to be JSON holding a weather object with info, rmtemp and infoimg,
        // plus an air object with level.
        String url  = MyApplication.NewUpdateServerIP+"SmartWaterServices/QueryWeatherAndPM25!WEATHER";
        StringRequest req=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse (String s){
                try {
                    JSONObject json=new JSONObject(s);
                    JSONObject jsonWeather=json.getJSONObject("weather");
                    String wInfo=jsonWeather.getString("info");
                    String rm=jsonWeather.getString("rmtemp");

                    // The air text is set before the weather fields, so a later failure inside the
                    // try still leaves it shown.
                    air.setText("空气质量 "+ json.getJSONObject("air").getString("level"));

                    info.setText(wInfo);
                    // Replaces the Celsius sign with a plain degree sign before display.
                    rmtemp.setText(rm.replace("℃", "°"));
                    String[] infoImg = jsonWeather.getString("infoimg").split(",");
                    // infoimg is a comma-separated list of drawable names. "a,b" shows a and b.
                    // "a,a" or a single "a" shows only a and hides the second icon.
                    if (infoImg.length > 1 && !infoImg[0].equals(infoImg[1])) {
                        iv1.setImageDrawable(getResources().getDrawable(getResId(infoImg[0])));
                        iv2.setImageDrawable(getResources().getDrawable(getResId(infoImg[1])));
                    }
                    else {
                        iv1.setImageDrawable(getResources().getDrawable(getResId(infoImg[0])));
                        iv2.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError volleyError){
                volleyError.printStackTrace();
            }
        });
        // Queued on the shared Volley queue; Volley calls the listeners on the main thread, so the
        // views can be updated directly.
        MyApplication.mQueue.add(req);
    }

    /**
     * Looks up a drawable by name in the app's own package. getIdentifier returns 0 when no such
     * drawable exists, and getDrawable(0) then throws, which the weather handler's catch absorbs.
     */
    private int getResId(String s){
        String name=getActivity().getApplicationInfo().packageName;
        return getResources().getIdentifier(s, "drawable", name);
    }

    /**
     * Asks the server for the plugin's package file name, then opens its download URL with
     * ACTION_VIEW so the system picks a handler.
     */
    private void getPlugin(){
        String Url = MyApplication.NewUpdateServerIP + "htmarket/getAppVersion!public?appid=zhsl_phone_video_new";
        StringRequest req=new StringRequest(Url, new Response.Listener<String>() {
            @Override
            public void onResponse (String s){
                String apkfile=null;
                try {
                    JSONObject json=new JSONObject(s);
                    apkfile=json.getString("apkfile");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Without a file name there is nothing to open, so the reply is dropped after
                    // logging.
                    return;
                }
                Uri uri = Uri.parse(MyApplication.NewUpdateServerIP + "htmarket_files/apk/" + apkfile);


                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError volleyError){
                volleyError.printStackTrace();
            }
        });
        MyApplication.mQueue.add(req);
    }


    /**
     * Scans every installed package and returns true on the first match with the video plugin's
     * package name. Packages with a null versionName are skipped.
     */
    private  boolean hasApp(){
        boolean isVideo=false;
        PackageManager pm = getActivity().getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(0);

        for(int i = 0; i < list.size(); i++)
        {
            PackageInfo info = list.get(i);
            if ((null != info.versionName)) {
                String packgename=info.packageName;

                if("net.caltador.phone.swvideo".equals(packgename)){
                    isVideo=true;
                    break;
                }
            }
        }
        return isVideo;
    }

    private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The label is taken from the adapter item by string concatenation and matched against
            // the cases below.
            String name=adapterView.getAdapter().getItem(i)+"";
            Intent intent=null;
            switch (name) {
                case "取水口":
                    intent=new Intent(getActivity(),IntakeActivity.class);
                    break;
                case "堤防":
                    intent=new Intent(getActivity(),DikeActivity.class);
                    break;
                case "水闸":
                    intent=new Intent(getActivity(),GateActivity.class);
                    break;
                case "泵站":
                    intent=new Intent(getActivity(),PumpActivity.class);
                    break;
                case "水库":
                    intent=new Intent(getActivity(),ReservoirActivity.class);
                    break;
                case "河道水情":
                    intent=new Intent(getActivity(),RiverWaterActivity.class);
                    break;
                case "实时潮位":
                    intent=new Intent(getActivity(),TideActivity.class);
                    break;
                case "水库水情":
                    intent=new Intent(getActivity(),ResWaterActivity.class);
                    break;
                case "视频监控":
                    // When the plugin is installed, an explicit component intent carrying the
                    // server URL is built. Otherwise a toast is shown and the download starts,
                    // leaving intent null.
                    if(hasApp()){
                        intent = new Intent();
                        ComponentName componentName = new ComponentName("net.caltador.phone.swvideo", "net.caltador.swvideo.MainActivity");
                        intent.setComponent(componentName);
                        intent.setAction(Intent.ACTION_VIEW);
                        //视频监控服务器地址
                        intent.putExtra("url", MyApplication.VideoUrl);

                    }
                    else{
                        Toast.makeText(getActivity().getApplicationContext(), "请下载视频监控插件后安装使用。",Toast.LENGTH_SHORT).show();
                        getPlugin();
                    }
                    break;
                case "流量流速":
                    intent=new Intent(getActivity(),FlowActivity.class);
                    break;
                case "点雨量":
                    intent=new Intent(getActivity(),RainActivity.class);
                    break;
                case "面雨量":
                    intent=new Intent(getActivity(),AreaRainfallActivity.class);
                    break;
                case "更多":
                    intent=new Intent(getActivity(),NewFunctionActivity.class);
                    break;
                // These labels only show a toast and leave intent null.
                case "收文":
                case "发文":
                case "公文库":
                case "日程安排":
                case "通知公告":
                case "公务箱":
                    Toast.makeText(getActivity().getApplicationContext(), "功能暂未开放", Toast.LENGTH_SHORT).show();
                    break;
                // Any other label, for example 汛情简报 or 台风路径 from the grid above, opens
                // WebViewActivity with the label passed as "name".
                default:
                    intent=new Intent(getActivity(),WebViewActivity.class);
                    intent.putExtra("name", name);
                    break;
            }
            // Branches that only showed a toast or started the download leave intent null and open
            // nothing.
            if(intent!=null)
                startActivity(intent);
        }
    };
}

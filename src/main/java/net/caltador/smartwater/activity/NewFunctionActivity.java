/*
 * Builds the feature menu screen: three grids, one per feature category, each filled from a name
 * list that DataUtil supplies. All three grids share one click listener, which turns the tapped
 * item's display name into a numeric code and then turns that code into an Intent for the matching
 * screen. The video item launches a separately installed app. If that app is absent, the screen
 * asks the update server for the plugin's apk name and opens its download URL. Names the listener
 * does not recognise fall through to a web view screen, which gets the name as an extra.
 */
package net.caltador.smartwater.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.Engineering.DikeActivity;
import net.caltador.smartwater.activity.Engineering.GateActivity;
import net.caltador.smartwater.activity.Engineering.IntakeActivity;
import net.caltador.smartwater.activity.Engineering.PumpActivity;
import net.caltador.smartwater.activity.Engineering.ReservoirActivity;
import net.caltador.smartwater.activity.RainAndWater.AreaRainfallActivity;
import net.caltador.smartwater.activity.RainAndWater.TimeRainActivity;
import net.caltador.smartwater.activity.RainAndWater.RainActivity;
import net.caltador.smartwater.activity.RainAndWater.ResWaterActivity;
import net.caltador.smartwater.activity.RainAndWater.RiverWaterActivity;
import net.caltador.smartwater.activity.RainAndWater.TideActivity;
import net.caltador.smartwater.adapter.FunctionAdapter;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能界面
 */

public class NewFunctionActivity extends BaseActivity {

    /**
     * Each adapter backs one grid. Because every grid uses the same listener, routing depends only
     * on the item's name, never on which grid was tapped.
     */
    private FunctionAdapter adapter1;
    private FunctionAdapter adapter2;
    private FunctionAdapter adapter3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_new);
        RelativeLayout leftButton = (RelativeLayout) findViewById(R.id.leftButton);
        TextView titleView = (TextView) findViewById(R.id.title);
        GridView gridView1 = (GridView) findViewById(R.id.gridView1);
        GridView gridView2 = (GridView) findViewById(R.id.gridView2);
        GridView gridView3 = (GridView) findViewById(R.id.gridView3);
        TextView rightButton = (TextView) findViewById(R.id.rightButton);
        // The custom back arrow in the title bar behaves exactly like the system back button.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setText("功能");

        // The category keys passed here decide which item names reach the click listener below.
        adapter1 = new FunctionAdapter(this, DataUtil.getFunctionList("汛情监测"));
        adapter2 = new FunctionAdapter(this, DataUtil.getFunctionList("防汛动态"));
        adapter3 = new FunctionAdapter(this, DataUtil.getFunctionList("工程信息"));
        gridView1.setAdapter(adapter1);
        gridView2.setAdapter(adapter2);
        gridView3.setAdapter(adapter3);
        gridView1.setOnItemClickListener(itemClickListener);
        gridView2.setOnItemClickListener(itemClickListener);
        gridView3.setOnItemClickListener(itemClickListener);
    }

    /**
     * Routing happens in two stages: the first switch maps a name to a code, and the second maps
     * that code to an Intent, a toast or both.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = null;
            // Concatenating with an empty string converts any item to text; a null item becomes
            // "null", which matches no case and so takes the default branch.
            String name =  parent.getAdapter().getItem(position) + "";
            // The value -1 marks an unrecognised name; no case in the second switch handles it, so
            // it reaches default.
            int i = -1;
            switch (name) {
                case "水库":
                    i = 0;
                    break;
                case "水闸":
                    i = 1;
                    break;
                case "泵站":
                    i = 2;
                    break;
                case "堤防":
                    i = 3;
                    break;
                case "取水口":
                    i = 4;
                    break;
                case "河道水情":
                    i = 5;
                    break;
                case"实时潮位":
                    i = 6;
                    break;
                case "水库水情":
                    i = 7;
                    break;
                case "点雨量":
                    i = 8;
                    break;
                // This name gets code 19, handled by case 19 below; the numbers only act as switch
                // keys, so their order has no meaning.
                case "时雨量":
                    i = 19;
                    break;
                case"流量流速":
                    i = 9;
                    break;
                case "面雨量":
                    i = 10;
                    break;
                case "视频监控":
                    i = 11;
                    break;
                case "更多":
                    i = 12;
                    break;
                case "收文":
                    i = 13;
                    break;
                case "发文":
                    i = 14;
                    break;
                case "公文库":
                    i = 15;
                    break;
                case "日程安排":
                    i = 16;
                    break;
                case "通知公告":
                    i = 17;
                    break;
                case "公务箱":
                    i = 18;
                    break;
            }

            // Only cases that assign intent lead to a new screen; the rest leave it null.
            switch (i) {
                case 0:
                    intent = new Intent(NewFunctionActivity.this, ReservoirActivity.class);
                    break;
                case 1:
                    intent = new Intent(NewFunctionActivity.this, GateActivity.class);
                    break;
                case 2:
                    intent = new Intent(NewFunctionActivity.this, PumpActivity.class);
                    break;
                case 3:
                    intent = new Intent(NewFunctionActivity.this, DikeActivity.class);
                    break;
                case 4:
                    intent = new Intent(NewFunctionActivity.this, IntakeActivity.class);
                    break;
                case 5:
                    intent = new Intent(NewFunctionActivity.this, RiverWaterActivity.class);
                    break;
                case 6:
                    intent = new Intent(NewFunctionActivity.this, TideActivity.class);
                    break;
                case 7:
                    intent = new Intent(NewFunctionActivity.this, ResWaterActivity.class);
                    break;
                case 8:
                    intent = new Intent(NewFunctionActivity.this, RainActivity.class);
                    break;
                case 9:
                    intent = new Intent(NewFunctionActivity.this, FlowActivity.class);
                    break;
                case 10:
                    intent = new Intent(NewFunctionActivity.this, AreaRainfallActivity.class);
                    break;
                case 19:
                    intent = new Intent(NewFunctionActivity.this, TimeRainActivity.class);
                    break;
                case 11:
                    // The video feature runs in another app, so it is only launched when hasApp
                    // finds that package installed.
                    if(hasApp()){
                        intent = new Intent();
                        // The explicit component names both the other app's package and its
                        // activity, and the video address travels in the "url" extra.
                        ComponentName cn = new ComponentName("net.caltador.phone.swvideo", "net.caltador.swvideo.MainActivity");
                        intent.setComponent(cn);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.putExtra("url", MyApplication.VideoUrl);
                    }else {
                        Toast.makeText(getApplicationContext(), "请下载视频监控插件后安装使用。", Toast.LENGTH_SHORT).show();
                        getPlugin();
                    }
                    break;
                case 12:
                    // The "更多" item opens a new instance of this same screen on top of the current
                    // one.
                    intent = new Intent(NewFunctionActivity.this, NewFunctionActivity.class);
                    break;
                // These six codes only show a toast and leave intent null.
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    Toast.makeText(getApplicationContext(), "功能暂未开放", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Any name not listed above, including a "null" item, opens the web view with
                    // that name as the "name" extra.
                    intent = new Intent(NewFunctionActivity.this, WebViewActivity.class);
                    intent.putExtra("name", name);
                    break;

            }
            // This null check is required because the placeholder codes and the missing-plugin
            // path leave intent unset.
            if(intent!=null){
                startActivity(intent);
            }
        }
    };

    /**
     * Asks the update server for the video plugin's current apk file name, then opens the download
     * URL built from it.
     */
    private void getPlugin() {
        // The appid query parameter selects which app's version record the server returns.
        String getAppVersionurl = MyApplication.NewUpdateServerIP + "htmarket/getAppVersion!public?appid=zhsl_phone_video_new";
        StringRequest stringRequest = new StringRequest(getAppVersionurl,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                String apkFile = null;
                try {
                    jsonObject = new JSONObject(response);
                    // getString throws if "apkfile" is missing or the body is not JSON, and the
                    // early return then skips opening any URL.
                    apkFile = jsonObject.getString("apkfile");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The download address joins the same server base, a fixed files path and the
                // returned file name; for example, an apkfile of "v.apk" gives base +
                // "htmarket_files/apk/v.apk".
                Uri uri = Uri.parse(MyApplication.NewUpdateServerIP + "htmarket_files/apk/" + apkFile);
                // An ACTION_VIEW intent with an http URI hands the download to whichever installed
                // app handles that URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, so the user sees just the earlier toast.
                error.printStackTrace();
            }
        });
        // The request goes onto the application's shared Volley queue, which delivers responses on
        // the main thread, so startActivity above can run directly.
        MyApplication.mQueue.add(stringRequest);
    }

    /**
     * Scans every installed package and returns true as soon as one matches the video plugin's
     * package name; otherwise it returns false after the full list.
     */
    private boolean hasApp(){
        List<PackageInfo> packageList = getPackageManager().getInstalledPackages(0);
        for (int i = 0;i<packageList.size();i++){
            PackageInfo packageinfo = packageList.get(i);
            // A package whose versionName is null is skipped even when its name matches, so such
            // an install counts as absent.
            if(packageinfo.versionName != null){
                if("net.caltador.phone.swvideo".equals(packageinfo.packageName)){
                    return true;
                }
            }
        }
        return false;
    }
}

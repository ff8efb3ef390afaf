/*
 * Shows current weather from the QueryNBWeather response: a date and time line, a description, the
 * temperature, and one or two icons. The constructor inflates a layout 90 density-scaled units
 * high and sends the request. The listener fills the views, with getResId mapping icon names to
 * mipmap resources and handleString trimming the date text. refresh repeats the request.
 */
package net.caltador.smartwater.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import net.caltador.smartwater.R;
import net.caltador.smartwater.core.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气实况widget
 * 引用 QueryNBWeather接口
 */
public class WeatherWidget extends Widget {
    private final Context context;
    private TextView date,info,rmtemp;
    private ImageView icon1,icon2;

    public WeatherWidget (Context context){
        super(context,"weather");
        this.context = context;
        initView();
    }

    private void initView(){
        contentView = View.inflate(context,R.layout.layout_widget_weather,null);
        date = (TextView) contentView.findViewById(R.id.date);
        icon1 = (ImageView) contentView.findViewById(R.id.icon1);
        icon2 = (ImageView) contentView.findViewById(R.id.icon2);
        info = (TextView) contentView.findViewById(R.id.info);
        rmtemp = (TextView) contentView.findViewById(R.id.rmtemp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int)(90* MyApplication.density));
        contentView.setLayoutParams(params);
        request();
    }

    private void request() {
        String url = MyApplication.NewUpdateServerIP+"SmartWaterServices/QueryNBWeather!WEATHER";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String tDate = null;
                String inf = null;
                String temper = null;
                try {
                    JSONObject o = new JSONObject(response);
                    // All fields are read before any view changes, so a missing key jumps to the
                    // catch block and leaves every view as it was.
                    String rMDate = o.getString("date");
                    String rMTime = o.getString("rmtime");
                    // Date and time are joined with no separator before handleString trims them.
                    tDate = rMDate + rMTime;
                    inf = o.getString("info");
                    temper = o.getString("rmtemp");
                    String infoimg = o.getString("infoimg");
                    // infoimg holds one or two comma-separated icon names. Two equal names show
                    // one icon, two different names show both, and a single name shows only icon1.
                    // For example, "a,b" shows icon a, then icon b.
                    String infos[] = infoimg.split(",");
                    if (infos.length > 1) {
                        if (infos[0].equals(infos[1])) {
                            // 天气情况相同 只取前面一天
                            icon1.setImageResource(getResId(infos[0]));
                            icon2.setVisibility(View.GONE);
                        } else {
                            icon1.setImageResource(getResId(infos[0]));
                            icon2.setImageResource(getResId(infos[1]));
                            icon2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        icon1.setImageResource(getResId(infos[0]));
                        icon2.setVisibility(View.GONE);
                    }
                    date.setText(handleString(tDate));
                    info.setText(inf);
                    rmtemp.setText(temper);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MyApplication.mQueue.add(request);
    }

    /**
     * Looks up a mipmap by name in the app package; Resources.getIdentifier returns 0 when no
     * resource has that name.
     */
    private int getResId(String str){
        String packageName = context.getApplicationInfo().packageName;
        return context.getResources().getIdentifier(str,"mipmap",packageName);
    }

    /**
     * 截取日期中的月日部分
     */
    private String handleString(String s){
        int index = s.indexOf("年");  // 中文字符
        if(index == -1){
            return s;
        }
        return s.substring(index+1);
    }

    /**
     * Sends the weather request again and overwrites the views.
     */
    @Override
    protected void refresh() {
        request();
    }
}

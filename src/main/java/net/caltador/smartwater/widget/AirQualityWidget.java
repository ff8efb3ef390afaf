package net.caltador.smartwater.widget;

import android.content.Context;
import android.widget.TextView;

import com.android.volley.Response;

import net.caltador.smartwater.core.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 空气质量：列出 QueryWeatherAndPM25 接口 air 中的各项
 */
public class AirQualityWidget extends Widget {
    private final TextView textView;

    public AirQualityWidget(Context context) {
        super(context, "air quality");
        textView = newTextContent();
        contentView = textView;
        request();
    }

    private void request() {
        String url = MyApplication.NewUpdateServerIP + "SmartWaterServices/QueryWeatherAndPM25!WEATHER";
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject air = new JSONObject(response).getJSONObject("air");
                    StringBuilder sb = new StringBuilder();
                    for (Iterator<String> keys = air.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (sb.length() > 0) sb.append('\n');
                        sb.append(key).append(": ").append(air.getString(key));
                    }
                    textView.setText(sb.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void refresh() {
        request();
    }
}

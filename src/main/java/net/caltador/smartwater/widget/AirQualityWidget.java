/*
 * Shows the air quality level, AQI and PM2.5 in one text line. The constructor registers with the
 * Widget base, installs the text view as contentView and requests data right away. refresh repeats
 * the same request, and each response overwrites the text.
 */
package net.caltador.smartwater.widget;

import android.content.Context;
import android.widget.TextView;

import com.android.volley.Response;

import net.caltador.smartwater.core.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空气质量：QueryWeatherAndPM25 接口 air 中的等级、AQI 与 PM2.5
 */
public class AirQualityWidget extends Widget {
    private final TextView textView;

    public AirQualityWidget(Context context) {
        super(context, "air quality");
        // Text view created by the Widget base and used as this widget's content.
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
                    // Expects an "air" object with level, aqi and pm25. A missing key only logs
                    // and leaves the previous text.
                    JSONObject air = new JSONObject(response).getJSONObject("air");
                    textView.setText("空气质量 " + air.getString("level") + "  AQI " + air.getString("aqi")
                            + "  PM2.5 " + air.getString("pm25"));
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

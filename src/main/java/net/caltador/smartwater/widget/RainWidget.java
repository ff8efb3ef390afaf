/*
 * Bar chart of today's face rainfall per district. The constructor sets up a fixed-height chart as
 * contentView and requests at once. Each response builds one bar per JSON element, labelled with
 * its "name". refresh repeats the request, and each response replaces the chart data.
 */
package net.caltador.smartwater.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;

import net.caltador.smartwater.core.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 雨情概况：各县市区今日面雨量柱状图
 * 引用 QueryDistrictFaceRain接口
 */
public class RainWidget extends Widget {
    /**
     * Display-only chart that each response refills.
     */
    private final BarChart chart;

    public RainWidget(Context context) {
        super(context, "rain");
        chart = new BarChart(context);
        chart.setDescription("");
        chart.setTouchEnabled(false);
        chart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);
        // Height is 200 scaled by density, with full width. For example, density 3.0 gives 600
        // pixels.
        chart.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (200 * MyApplication.density)));
        contentView = chart;
        request();
    }

    private void request() {
        String url = MyApplication.NewUpdateServerIP + "SmartWaterServices/QueryDistrictFaceRain!SYQ";
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    ArrayList<String> xVals = new ArrayList<>();
                    ArrayList<BarEntry> yVals = new ArrayList<>();
                    // Labels and bars share index i, so bar i sits above label i.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        xVals.add(object.getString("name"));
                        // The response must give a numeric "todayRain" for every element.
                        // Otherwise the JSONException skips the update entirely.
                        yVals.add(new BarEntry((float) object.getDouble("todayRain"), i));
                    }
                    BarDataSet set = new BarDataSet(yVals, "今日面雨量(mm)");
                    set.setColor(Color.rgb(80, 180, 50));
                    // setData replaces the previous data, and invalidate redraws with it.
                    chart.setData(new BarData(xVals, set));
                    chart.invalidate();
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

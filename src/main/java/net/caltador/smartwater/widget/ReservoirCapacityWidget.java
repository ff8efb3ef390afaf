/*
 * Pie chart of total reservoir capacity in three size classes. The constructor sets up the chart
 * as contentView and requests at once, and refresh repeats the request. Each response is parsed
 * with Gson into ReservoirBean objects. The beans are summed into three buckets by each one's
 * total capacity, and the buckets become the pie slices.
 */
package net.caltador.smartwater.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.reflect.TypeToken;

import net.caltador.smartwater.bean.ReservoirBean;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 水库工程库容：按类型（大中型、小一型、小二型，同 ChartFragment）合计总库容的饼图
 */
public class ReservoirCapacityWidget extends Widget {
    private final PieChart chart;

    public ReservoirCapacityWidget(Context context) {
        super(context, "reservoir capacity");
        chart = new PieChart(context);
        chart.setCenterText("总库容");
        chart.setDescription("单位：万方");
        chart.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (200 * MyApplication.density)));
        contentView = chart;
        request();
    }

    private void request() {
        // This endpoint uses MyApplication.ServerIP, not NewUpdateServerIP.
        String url = MyApplication.ServerIP + "SmartWaterServices/QuerySlgcRsvInfo!SLGC";
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<ReservoirBean> list;
                try {
                    // Gson reports bad JSON as an unchecked exception, so RuntimeException is
                    // caught and the old chart stays.
                    list = JsonUtil.fromJson(response, new TypeToken<List<ReservoirBean>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
                // One running sum per class. The index order must match the labels and colours
                // below.
                float[] sums = new float[3];
                for (ReservoirBean bean : list) {
                    double s = bean.getTotal_s();
                    // A total of 1000 or more goes to bucket 0, from 100 up to 1000 to bucket 1,
                    // and anything lower to bucket 2. For example, 1500, 250 and 80 go to buckets
                    // 0, 1 and 2.
                    sums[s >= 1000 ? 0 : s >= 100 ? 1 : 2] += s;
                }
                ArrayList<Entry> yVals = new ArrayList<>();
                for (int i = 0; i < sums.length; i++) {
                    // Bucket i becomes slice i, including empty buckets whose value is zero.
                    yVals.add(new Entry(sums[i], i));
                }
                PieDataSet set = new PieDataSet(yVals, "");
                // Colours are applied in slice order, one per bucket.
                set.setColors(Arrays.asList(Color.rgb(255, 150, 85), Color.rgb(255, 242, 99), Color.rgb(106, 249, 196)));
                // Labels follow the bucket order: index 0 is 大中型, 1 is 小一型, 2 is 小二型.
                chart.setData(new PieData(new ArrayList<>(Arrays.asList("大中型", "小一型", "小二型")), set));
                chart.invalidate();
            }
        });
    }

    @Override
    protected void refresh() {
        request();
    }
}

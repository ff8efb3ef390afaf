/*
 * Fetches per-district water-taking totals as a JSON array and shows three things: the grand
 * total, the shares of the three largest districts, and a pie chart of the largest districts plus
 * an "other" slice. The constructor inflates the layout and sends the first request, and refresh
 * sends it again. All views are filled later, in the Volley response listener. ValueComparator
 * ranks district names by their totals, largest first, and that sorted key list drives the labels,
 * the slices and the top-three text.
 */
package net.caltador.smartwater.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.caltador.smartwater.R;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取水量统计Widget
 */
public class WaterTakingWidget extends Widget{

    /**
     * Resolved once in initView and reused in showChart for both the slice value text and the
     * legend text.
     */
    private int textColor;
    private final Context context;
    private PieChart chart;
    private TextView tv1,tv2;

    public WaterTakingWidget(Context context){
        super(context,"water taking");
        this.context = context;
        initView();
    }

    /**
     * Must run before getPieData, because the response listener writes to the chart, tv1 and tv2
     * that are looked up here.
     */
    private void initView(){
        contentView = View.inflate(context, R.layout.layout_widget_water_taking,null);
        chart = (PieChart)contentView.findViewById(R.id.chart);
        tv1 = (TextView) contentView.findViewById(R.id.tv1);
        tv2 = (TextView) contentView.findViewById(R.id.tv2);
        textColor = context.getResources().getColor(R.color.text_black);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        getPieData();
    }

    /**
     * 获取饼状图数据
     */
    private void getPieData(){
        // The response is read as an array of objects with DISTRICT, WATERTOTAL and QUERYTIME
        // fields.
        String url = MyApplication.CompanyServerIP + "nbssqs/servlet/NBqsServlet?/getDistrictWaterJson";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A repeated DISTRICT overwrites its earlier value in the map, but both totals are
                // still added to total.
                Map<String, Integer> map = new HashMap<>();
                int total = 0;
                // Only the row whose district is 市直管 supplies the query time; it stays null when
                // no such row exists.
                String time = null;
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        map.put(obj.getString("DISTRICT"), obj.getInt("WATERTOTAL"));
                        total += obj.getInt("WATERTOTAL");
                        if(obj.getString("DISTRICT").equals("市直管")){
                            time = obj.getString("QUERYTIME");
                        }
                    }
                } catch (JSONException e) {
                    // On malformed JSON the listener returns early, so the previous texts and
                    // chart stay on screen.
                    e.printStackTrace();
                    return;
                }
                tv1.setText(time + "总共取水：" + total + "万方");
                // 按取水量降序排序
                ValueComparator bvc = new ValueComparator(map);
                // compare never returns 0, so two districts with equal totals are both kept as
                // separate keys instead of one replacing the other.
                TreeMap<String, Integer> sortedMap = new TreeMap<>(bvc);
                sortedMap.putAll(map);

                List<String> districtList = new ArrayList<>(sortedMap.keySet());
                ArrayList<String> xVals = new ArrayList<>();
                // Up to seven of the largest districts get their own label, and 其他 is always
                // appended last. For example, with 10 districts, labels 0–6 are the top seven and
                // label 7 is 其他.
                for(int i = 0; i < Math.min(7, districtList.size()); i++){
                    xVals.add(districtList.get(i));
                }
                xVals.add("其他");

                String val1 = districtList.get(0);
                String val2 = districtList.get(1);
                String val3 = districtList.get(2);
                // Totals are widened to double so that dividing by the int total keeps the
                // fraction. For example, 120 out of 480 gives 0.25 * 100 = 25.0, which is then
                // passed to Util.get1Double.
                double percent1 = map.get(val1);
                double percent2 = map.get(val2);
                double percent3 = map.get(val3);

                tv2.setText("取水量前三位百分比分别为：  "+val1+"："+ Util.get1Double(percent1 / total * 100) + "%   "
                        +val2+"："+Util.get1Double(percent2 / total * 100)+"%   "
                        +val3+"："+Util.get1Double(percent3/total*100)+"%");

                ArrayList<Entry> yVals = new ArrayList<>();
                // index counts only the named slices, so each Entry's x index matches its label's
                // position in xVals. Districts beyond the first seven are summed into otherTotal.
                int otherTotal = 0, index = 0;
                for (int i = 0; i < districtList.size(); i++) {
                    String key = districtList.get(i);
                    if (xVals.contains(key)) {
                        yVals.add(new Entry(map.get(key), index++));
                    } else {
                        otherTotal += map.get(key);
                    }
                }
                // The other slice always takes the last index, matching the trailing 其他 label. Its
                // value is 0 when there are seven or fewer districts.
                yVals.add(new Entry(otherTotal, index));

                PieDataSet dataSet = new PieDataSet(yVals, "");

                // Eight colours are given, one for each possible slice: seven districts plus
                // other.
                ArrayList<Integer> colors = new ArrayList<>();
                colors.add(Color.parseColor("#D9508A"));
                colors.add(Color.parseColor("#FE9507"));
                colors.add(Color.parseColor("#FEF778"));
                colors.add(Color.parseColor("#6AA786"));
                colors.add(Color.parseColor("#35C2D1"));
                colors.add(Color.parseColor("#C12552"));
                colors.add(Color.parseColor("#FF6600"));
                colors.add(Color.parseColor("#F5C700"));
                dataSet.setColors(colors);

                // Labels and entries are paired by index.
                PieData data = new PieData(xVals, dataSet);
                showChart(chart, data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // The request runs asynchronously; the views change only when the listener fires.
        MyApplication.mQueue.add(request);
    }

    /**
     * 显示饼状图
     */
    private void showChart(PieChart pieChart, PieData pieData) {
        // Runs on every response, so the whole chart style is reapplied before the new data is set
        // and animated.
        pieChart.setHoleRadius(30);  //半径
        pieChart.setTransparentCircleRadius(35);

        pieChart.setDescription("单位：万方");
        pieChart.setDescriptionTextSize(14);

        pieChart.setDrawCenterText(true);  //饼状图中间可以添加文字
        pieChart.setCenterTextSize(14);
        pieChart.setDrawHoleEnabled(true);

        pieChart.setRotationAngle(90); // 初始旋转角度
        pieChart.setRotationEnabled(true); // 可以手动旋转
        // Slices show raw 万方 values; percentages appear only for the top three, in tv2.
        pieChart.setUsePercentValues(false);  //不显示成百分比

        pieChart.setTouchEnabled(true);
        pieChart.setCenterText("取水统计");  //饼状图中间的文字

        pieChart.setData(pieData);

        pieChart.setValueTextSize(12);
        pieChart.setValueTextColor(textColor);

        pieChart.setDrawYValues(true);
        pieChart.setDrawXValues(false);

        Legend legend = pieChart.getLegend();  //设置比例图
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART); //最右边显示
        legend.setXEntrySpace(7);
        legend.setYEntrySpace(5);
        legend.setTextColor(textColor);
        pieChart.animateXY(1000, 1000);  //设置animation
    }

    /**
     * 按value值对map进行排序comparator
     */
    class ValueComparator implements Comparator<String> {
        /**
         * The map whose values rank the keys; it is read on every compare call.
         */
        final Map<String, Integer> base;
        public ValueComparator(Map<String, Integer> base) {
            this.base = base;
        }

        /**
         * Returns -1 whenever a's total is at least b's, so larger totals sort first. For example,
         * a=50 and b=30 gives -1, which puts a before b.
         */
        public int compare(String a, String b) {
            if (base.get(a) >= base.get(b)) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Re-fetches the data and redraws the texts and chart.
     */
    @Override
    protected void refresh() {
        getPieData();
    }
}

/*
 * Fetches per-district rainfall as a JSON array from the server, then gives the same array to a
 * list adapter and to a bar chart. onCreateView styles the chart through setBarChart before it
 * queues the Volley request, so the style is already in place when the response arrives and sets
 * the chart data. Tapping a row turns that row's district name into a short code through the
 * adapter and starts RainActivity with it as the "district" extra. Until the response lands, the
 * adapter holds an empty array, so the list shows no rows.
 */
package net.caltador.smartwater.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.RainAndWater.RainActivity;
import net.caltador.smartwater.core.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryRainfallFragment extends Fragment {
    private BarChart chart;
    private MyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_country_rainfall, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        chart = (BarChart) rootView.findViewById(R.id.chart);
        // The adapter starts with an empty JSONArray, so getCount returns 0 until setData runs.
        adapter = new MyAdapter(getActivity());
        listView.setAdapter(adapter);
        chart.setFocusable(true);
        chart.setFocusableInTouchMode(true);
        chart.requestFocus();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), RainActivity.class);
                // Position i indexes the adapter's array, which has the same order as the rows
                // shown. A name with no mapping sends an empty string as the extra.
                intent.putExtra("district", adapter.getCityString(i));
                startActivity(intent);
            }
        });

        // Styling runs before the request is queued, so it is in place before any data reaches the
        // chart.
        setBarChart();
        String url = MyApplication.NewUpdateServerIP + "SmartWaterServices/QueryDistrictFaceRain!SYQ";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray array = new JSONArray(s);
                    // setData runs before getBarData, so if building the chart throws (for example
                    // substring failing on a one-character name), the list still shows every row
                    // while the chart gets no data. The exception is only printed.
                    adapter.setData(array);
                    chart.setData(getBarData(array));
                    chart.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", volleyError.getMessage(), volleyError);
            }
        });
        // The shared queue delivers the listeners on the main thread, which is why onResponse can
        // touch the list and chart directly.
        MyApplication.mQueue.add(request);
        return rootView;
    }

    /**
     * Builds a name-to-sum3 map and re-sorts it by value, largest first, through ValueComparator.
     * An entry whose JSON fields fail to read is skipped. A duplicate name keeps the last value
     * because HashMap.put overwrites. A non-numeric sum3 makes Double.valueOf throw
     * NumberFormatException, which the JSONException handler does not catch.
     */
    private TreeMap<String, Double> handleData(JSONArray array) {
        Map<String, Double> map = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                String name = object.getString("name");
                Double sum3 = Double.valueOf(object.getString("sum3"));
                map.put(name, sum3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ValueComparator valueComparator = new ValueComparator(map);
        // The comparator looks values up in map, so map must be filled before putAll. For example,
        // {A=3.0, B=5.0} iterates B then A.
        TreeMap<String, Double> sorted_map = new TreeMap<String, Double>(valueComparator);
        sorted_map.putAll(map);

        return sorted_map;
    }

    private void setBarChart() {
        //不显示图表描述
        chart.setDescription("");
        //取消背景颜色
        chart.setDrawGridBackground(false);
        //取消阴影
        chart.setDrawBarShadow(false);
        //取消X轴网格线
        chart.setDrawVerticalGrid(false);
        //显示Y轴网格线
        chart.setDrawHorizontalGrid(true);
        //不能进行触摸、双击、拖动等操作
        chart.setTouchEnabled(false);
        chart.setDrawYLabels(true);
        chart.setBackgroundColor(Color.parseColor("#FFFFFF"));

        ValueFormatter valueFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Bar labels print the raw float, so 12.5f shows as "12.5" and 3f as "3.0".
                return String.valueOf(value);
            }
        };
        chart.setValueFormatter(valueFormatter);
        // When data is drawn, the bars grow upward over 2500 ms.
        chart.animateY(2500);

        XLabels xLabels = chart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setCenterXLabelText(true);
        xLabels.setAdjustXLabels(false);
    }

    private BarData getBarData(TreeMap<String, Double> map) throws Exception {
        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<BarEntry> yValues = new ArrayList<>();

        int index = 0;
        for (Map.Entry<String, Double> entry : map.entrySet()) {
            // The bar label is the first two characters of the district name.
            String name = entry.getKey().substring(0, 2);
            double sum3 = entry.getValue();
            xValues.add(name);
            // index goes up once per entry, so bar x positions follow the map's iteration order,
            // largest value first.
            yValues.add(new BarEntry((float) sum3, index++));
        }
        BarDataSet barDataSet = new BarDataSet(yValues, "各县市区三天面雨量(mm)");
        barDataSet.setColor(Color.rgb(80, 180, 50));
        barDataSet.setBarSpacePercent(40f);

        return new BarData(xValues, barDataSet);
    }

    /**
     * Builds bars in server order: entry i becomes the bar at x index i, labelled with the first
     * two characters of its name, with height sum3. Any JSON or substring failure throws out of
     * the whole build, so the chart gets no partial data.
     */
    private BarData getBarData(JSONArray array) throws Exception {
        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<BarEntry> yValues = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // substring(0, 2) throws for a name shorter than two characters. "市区" is exactly two
            // characters, so it stays whole.
            String name = object.getString("name").substring(0, 2);
            double sum3 = object.getDouble("sum3");
            xValues.add(name);
            yValues.add(new BarEntry((float) sum3, i));
        }
        // The string passed here becomes the legend label of the single data set.
        BarDataSet barDataSet = new BarDataSet(yValues, "各县市区三天面雨量(mm)");
        barDataSet.setColor(Color.rgb(80, 180, 50));
        barDataSet.setBarSpacePercent(40f);

        return new BarData(xValues, barDataSet);
    }

    /**
     * Orders map keys by their values in base, from largest to smallest.
     */
    class ValueComparator implements Comparator<String> {
        Map<String, Double> base;

        public ValueComparator(Map<String, Double> base) {
            this.base = base;
        }

        // Note: this comparator imposes orderings that are inconsistent with
        // equals.
        public int compare(String a, String b) {
            // Equal values still return -1, so the larger value, or the first argument on a tie,
            // sorts first. A key absent from base gives null, and unboxing it throws
            // NullPointerException.
            if (base.get(a) >= base.get(b)) {
                return -1;
            } else {
                return 1;
            } // returning 0 would merge keys
        }
    }

    /**
     * Backs the rainfall list with the JSONArray set in setData. It also maps each row's district
     * name to the short code that RainActivity receives.
     */
    class MyAdapter extends BaseAdapter {
        private JSONArray array;

        private final Context context;

        public void setData(JSONArray array) {
            this.array = array;
            notifyDataSetChanged();
        }

        public MyAdapter(Context context) {
            this.context = context;
            array = new JSONArray();
        }

        /**
         * Reads the row's name and switches on it. If the lookup fails, name stays "" and matches
         * no case. Any unlisted name also returns "". "奉化区" and "奉化市" both map to "fh".
         */
        public String getCityString(int position) {
            String name = "";
            try {
                name = array.getJSONObject(position).getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = "";
            switch (name) {
                case "鄞州区":
                    result = "yz";
                    break;
                case "镇海区":
                    result = "zh";
                    break;
                case "宁海县":
                    result = "nh";
                    break;
                case "奉化区":
                    result = "fh";
                    break;
                case "奉化市":
                    result = "fh";
                    break;
                case "象山县":
                    result = "xs";
                    break;
                case "余姚市":
                    result = "yy";
                    break;
                case "慈溪市":
                    result = "cx";
                    break;
                case "市区":
                    result = "sq";
                    break;
                case "北仑区":
                    result = "bl";
                    break;
            }

            return result;

        }

        @Override
        public int getCount() {
            // The row count follows the array length, so setData followed by notifyDataSetChanged
            // updates the rows shown.
            return array.length();
        }

        @Override
        public Object getItem(int i) {
            // The click listener reads rows by position through getCityString, so neither getItem
            // nor getItemId is used for navigation.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = View.inflate(context, R.layout.listitem_area_water, null);
            TextView tv1 = (TextView) v.findViewById(R.id.tv1);
            TextView tv2 = (TextView) v.findViewById(R.id.tv2);
            TextView tv3 = (TextView) v.findViewById(R.id.tv3);
            TextView tv4 = (TextView) v.findViewById(R.id.tv4);
            TextView tv5 = (TextView) v.findViewById(R.id.tv5);
            TextView tv6 = (TextView) v.findViewById(R.id.tv6);

            // Odd positions (1, 3, 5, …) get light_smoke and even positions get white, which gives
            // alternating stripes.
            if (i % 2 != 0) {
                v.setBackgroundColor(context.getResources().getColor(R.color.light_smoke));
            } else {
                v.setBackgroundColor(Color.WHITE);
            }

            // A missing key throws at that field. The text views after it keep their layout text,
            // and tv6 stays visible because it is only hidden after all five fields are set.
            try {
                JSONObject object = array.getJSONObject(i);
                tv1.setText(object.getString("name"));
                tv2.setText(object.getString("todayRain"));
                tv3.setText(object.getString("yestodayRain"));
                tv4.setText(object.getString("byestodayRain"));
                tv5.setText(object.getString("sum3"));
                tv6.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return v;

        }
    }

}

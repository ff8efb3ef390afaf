/*
 * Shows per-reservoir face rainfall from one server endpoint as a list and as a bar chart, and
 * opens the rain-station screen for a reservoir when its row is tapped. onCreateView builds the
 * adapter and the chart, then queues a Volley request. The JSON array that comes back goes to the
 * adapter and is also turned into one bar per element, so rows and bars share the same order. The
 * adapter starts with an empty array, so the list stays blank until the response arrives. A parse
 * error is only logged.
 */
package net.caltador.smartwater.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.github.mikephil.charting.utils.XLabels;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.RainAndWater.ResRainActivity;
import net.caltador.smartwater.core.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 六座大型水库的面雨量：列表与柱状图，点一行打开该水库的雨量站
 */
public class ResRainFallFragment extends Fragment {
    /**
     * Set up once in onCreateView and filled from the response callback. Touch is turned off, so
     * the chart only displays.
     */
    private BarChart chart;
    /**
     * Shared by the click listener, which reads a row's name, and by the response callback, which
     * replaces the data.
     */
    private MyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_country_rainfall, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        chart = (BarChart) rootView.findViewById(R.id.chart);
        adapter = new MyAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter's current array, so the extra is the "name" field
                // of the tapped row.
                Intent intent = new Intent(getActivity(), ResRainActivity.class);
                intent.putExtra("name", adapter.getName(i));
                startActivity(intent);
            }
        });
        // An empty description suppresses the chart's default caption. X labels are drawn under
        // the bars.
        chart.setDescription("");
        chart.setTouchEnabled(false);
        chart.getXLabels().setPosition(XLabels.XLabelPosition.BOTTOM);

        String url = MyApplication.NewUpdateServerIP + "SmartWaterServices/QueryRsvrFaceRain!SYQ";
        // The constructor without a method argument makes Volley send a GET.
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray array = new JSONArray(s);
                    // The adapter gets the array before the chart loop runs. If an element lacks
                    // "sum3", getDouble throws and the list shows the new rows while the chart
                    // keeps its old data.
                    adapter.setData(array);
                    ArrayList<String> xValues = new ArrayList<>();
                    ArrayList<BarEntry> yValues = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        xValues.add(object.getString("name"));
                        // The x index i ties each bar to the label at the same position. For
                        // example, the second element becomes BarEntry(sum3, 1) under
                        // xValues.get(1).
                        yValues.add(new BarEntry((float) object.getDouble("sum3"), i));
                    }
                    BarDataSet barDataSet = new BarDataSet(yValues, "各水库三天面雨量(mm)");
                    barDataSet.setColor(Color.rgb(80, 180, 50));
                    chart.setData(new BarData(xValues, barDataSet));
                    chart.invalidate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // The request runs asynchronously, so onCreateView returns before any data is shown.
        MyApplication.mQueue.add(request);
        return rootView;
    }

    /**
     * Adapter over the raw JSON array. Each row shows five fields of one element.
     */
    class MyAdapter extends BaseAdapter {
        private JSONArray array = new JSONArray();
        private final Context context;

        MyAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the whole array and notifies, so the ListView queries getCount and getView
         * again.
         */
        void setData(JSONArray array) {
            this.array = array;
            notifyDataSetChanged();
        }

        /**
         * optString yields an empty string when the element has no "name" key.
         */
        String getName(int position) {
            return array.optJSONObject(position).optString("name");
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int i) {
            return array.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the view argument passed in is not reused.
            View v = View.inflate(context, R.layout.listitem_area_water, null);
            // ids and keys are paired by index: tv1 gets "name" and so on through tv5, which gets
            // "sum3". Both arrays must keep the same length and order.
            int[] ids = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5};
            String[] keys = {"name", "todayRain", "yestodayRain", "byestodayRain", "sum3"};
            // Rows alternate colours: row 0 is white, row 1 light_smoke, row 2 white again.
            v.setBackgroundColor(i % 2 != 0 ? context.getResources().getColor(R.color.light_smoke) : Color.WHITE);
            JSONObject object = array.optJSONObject(i);
            for (int k = 0; k < ids.length; k++) {
                ((TextView) v.findViewById(ids[k])).setText(object.optString(keys[k]));
            }
            // The shared row layout has a sixth column that this table does not fill, so it is
            // hidden.
            v.findViewById(R.id.tv6).setVisibility(View.GONE);
            return v;
        }
    }
}

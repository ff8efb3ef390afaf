/*
 * Shows a station's water-level history as a line chart for a chosen date range and lets the user
 * mark the station as a favorite. onCreate reads the station code, a type and a name from the
 * Intent, sets both dates, wires the date pickers and range buttons, and calls request(). Every
 * range change refreshes the underlined date labels and calls request() again. request() posts the
 * code and both dates to a service chosen by type. handle() turns the JSON "datas" array into a
 * level line plus an optional red guard line and sets the Y range. The favorite state is kept in
 * isFavorite and mirrored into the SharedPreferencesUtil store that type selects.
 */
package net.caltador.smartwater.activity.RainAndWater;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.BaseActivity;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.core.MyDatePickerDialog;
import net.caltador.smartwater.util.SharedPreferencesUtil;
import net.caltador.smartwater.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterDetailActivity extends BaseActivity {

    private TextView rightButton;
    private ProgressDialog progressDialog;
    private MyDatePickerDialog startDateDialog;
    private MyDatePickerDialog endDateDialog;
    private TextView startDateTv;
    private TextView endDateTv;
    private LineChart chart;

    /**
     * True while stcd is in the favorites store matching type; loaded by initFavoritesList,
     * flipped by the right button, and used to pick that button's label.
     */
    private boolean isFavorite = false;
    private String stcd;
    /**
     * Intent extra, 0 when absent. Values 1, 2 and 3 each pick a favorites store and a service
     * name, and 2 also picks the alert key; any other value matches no switch case.
     */
    private int type;
    /**
     * Date strings in whatever form Util.getDateBefore and MyDatePickerDialog produce; they are
     * sent unchanged as stdate and endate and shown underlined.
     */
    private String startDate;
    private String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_detail);

        RelativeLayout leftButton = (RelativeLayout) findViewById(R.id.leftButton);
        TextView titleTv = (TextView) findViewById(R.id.title);
        rightButton = (TextView) findViewById(R.id.rightButton);
        startDateTv = (TextView) findViewById(R.id.startDate);
        endDateTv = (TextView) findViewById(R.id.endDate);
        TextView button3 = (TextView) findViewById(R.id.button3);
        TextView button4 = (TextView) findViewById(R.id.button4);
        chart = (LineChart) findViewById(R.id.chart);
        LinearLayout startDateLayout = (LinearLayout) findViewById(R.id.startDateLayout);
        LinearLayout endDateLayout = (LinearLayout) findViewById(R.id.endDateLayout);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中");
        stcd = getIntent().getStringExtra("stcd");
        type = getIntent().getIntExtra("type", 0);
        titleTv.setText(Util.getHanziFromString(getIntent().getStringExtra("name")));

        // initFavoritesList reads stcd and type and writes rightButton, so it must come after
        // those are assigned.
        initChart();
        initFavoritesList();
        // Both dates are set before the dialogs are built, because each dialog is seeded with the
        // value current at construction.
        startDate = Util.getDateBefore(3);
        endDate = Util.getDateBefore(0);
        refreshTextView();

        // Picking a start date replaces only startDate and refetches; it is not compared with
        // endDate here.
        startDateDialog = new MyDatePickerDialog(this, startDate, new MyDatePickerDialog.onDateSetListener() {
            @Override
            public void onDateSet(String date) {
                startDate = date;
                refreshTextView();
                request();
            }
        });
        endDateDialog = new MyDatePickerDialog(this, endDate, new MyDatePickerDialog.onDateSetListener() {
            @Override
            public void onDateSet(String date) {
                endDate = date;
                refreshTextView();
                request();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateDialog.show();
            }
        });
        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDateDialog.show();
            }
        });
        // Three-step range button. If the window already runs from getDateBefore(endDate, 3) to
        // endDate, both ends move back three steps, so repeated taps page backward through equal
        // windows. Otherwise only startDate is reset, giving that width ending at endDate.
        // Example, if the helper counts days: 10th–13th becomes 7th–10th, while 5th–13th becomes
        // 10th–13th.
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startDate.equals(Util.getDateBefore(endDate, 3))) {
                    startDate = Util.getDateBefore(startDate, 3);
                    endDate = Util.getDateBefore(endDate, 3);
                } else {
                    startDate = Util.getDateBefore(endDate, 3);
                }
                refreshTextView();
                request();
            }
        });
        // Same rule as the three-step button, with a width of seven.
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startDate.equals(Util.getDateBefore(endDate, 7))) {
                    startDate = Util.getDateBefore(startDate, 7);
                    endDate = Util.getDateBefore(endDate, 7);
                } else {
                    startDate = Util.getDateBefore(endDate, 7);
                }
                refreshTextView();
                request();
            }
        });
        // initFavoritesList has already loaded isFavorite from storage, so this only chooses the
        // label for that state.
        if (isFavorite) {
            rightButton.setText("取消\n收藏");
        } else {
            rightButton.setText("收藏");
        }
        // Flips the flag, the label and the stored entry together; the toast is shown before the
        // store is written.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFavorite) {
                    isFavorite = false;
                    rightButton.setText("收藏");
                    Toast.makeText(getApplicationContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                    // Types outside 1–3 still flip the flag and label but write to no store.
                    switch (type) {
                        case 1:
                            SharedPreferencesUtil.removeRiverWaterFavorites(stcd);
                            break;
                        case 2:
                            SharedPreferencesUtil.removeTideFavorites(stcd);
                            break;
                        case 3:
                            SharedPreferencesUtil.removeResWaterFavorites(stcd);
                            break;
                    }
                } else {
                    isFavorite = true;
                    rightButton.setText("取消\n收藏");
                    Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();

                    switch (type) {
                        case 1:
                            SharedPreferencesUtil.addRiverWaterFavorites(stcd);
                            break;
                        case 2:
                            SharedPreferencesUtil.addTideFavorites(stcd);
                            break;
                        case 3:
                            SharedPreferencesUtil.addResWaterFavorites(stcd);
                            break;
                    }
                }
            }
        });
        // First fetch, for the default range.
        request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so a dialog still showing for an in-flight request is not left attached
        // to the destroyed window.
        progressDialog.dismiss();
    }

    private void initChart() {
        chart.setDrawGridBackground(false);
        chart.setDescription("");
        // The marker text uses the entry data that handle() sets to the "MM-dd HH:mm" label.
        // Touching either line therefore shows its time and value; for guard points the value is
        // the guard level.
        chart.setMarkerView(new MarkerView(this, R.layout.layout_chart_marker) {
            @Override
            public void refreshContent(Entry entry, int dataSetIndex) {
                // Inside the anonymous MarkerView this findViewById is the marker view's own, so
                // it searches layout_chart_marker, not the activity.
                TextView textView = (TextView) findViewById(R.id.tv);
                textView.setText("时间:" + entry.getData() + "\n水位:" + entry.getVal() + "m");
            }
        });
        XLabels xLabels = chart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setCenterXLabelText(true);
    }

    /**
     * Reads the stored flag only for types 1–3; for any other type isFavorite stays false.
     */
    private void initFavoritesList() {
        boolean isFavorites = false;
        switch (type) {
            case 1:
                isFavorites = SharedPreferencesUtil.ifRiverWaterFavorites(stcd);
                break;
            case 2:
                isFavorites = SharedPreferencesUtil.ifTideFavorites(stcd);
                break;
            case 3:
                isFavorites = SharedPreferencesUtil.ifResWaterFavorites(stcd);
                break;
        }
        if (isFavorites) {
            isFavorite = true;
            rightButton.setText("取消\n收藏");
        }
    }

    private void refreshTextView() {
        // Each date is wrapped in <u> so Html.fromHtml renders it underlined.
        startDateTv.setText(Html.fromHtml("<u>" + startDate + "</u>"));
        endDateTv.setText(Html.fromHtml("<u>" + endDate + "</u>"));
    }

    private void request() {
        // Shown before the request is queued; the success and error listeners each dismiss it.
        progressDialog.show();
        String param = null;
        switch (type) {
            case 1:
                param = "QueryDetailRiverSq";
                break;
            case 2:
                param = "QueryDetailCW";
                break;
            case 3:
                param = "QueryDetailRsvSq";
                break;
        }

        // Example: type 3 gives ServerIP followed by "SmartWaterServices/QueryDetailRsvSq!SYQ".
        String url = MyApplication.ServerIP + "SmartWaterServices/" + param + "!SYQ";

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        try {
                            // A body that is not a JSON object throws JSONException and shows the
                            // server-error toast. Failures inside handle() are caught there and
                            // only logged.
                            JSONObject jsonObject = new JSONObject(response);

                            handle(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        error.printStackTrace();
                        Toast.makeText(getApplicationContext(), "获取数据异常，请退出重试", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("stcd", stcd);
                params.put("stdate", startDate);
                params.put("endate", endDate);
                return params;
            }
        };
        // Initial timeout of 20000 ms with one retry. With a backoff multiplier of 1,
        // DefaultRetryPolicy doubles the timeout to 40000 ms for the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        MyApplication.mQueue.add(stringRequest);
    }

    private void handle(JSONObject jsonObject) {
        try {
            // A missing "datas" key throws here and leaves the chart unchanged.
            JSONArray datas = jsonObject.getJSONArray("datas");
            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<Entry> yVals = new ArrayList<>();
            ArrayList<LineDataSet> dataSets = new ArrayList<>();

            //警戒水位
            double guardZ = getGuardZ(jsonObject);
            // One guard entry at each data point's x index, so the red line is flat across the
            // whole time axis.
            ArrayList<Entry> guardYVals = new ArrayList<>();
            // Both stay 0 when datas is empty; otherwise the element at i == 0 seeds them.
            double maxV = 0;
            double minV = 0;
            for (int i = 0; i < datas.length(); i++) {
                JSONObject data = datas.getJSONObject(i);
                String time = data.getString("tm");
                double z = data.getDouble("z");

                if (i == 0) {
                    maxV = z;
                    minV = z;
                } else {
                    if (z > maxV) maxV = z;
                    if (z < minV) minV = z;
                }

                // A malformed "tm" throws ParseException, which the outer catch logs, so one bad
                // timestamp drops the whole update.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
                String label = new SimpleDateFormat("MM-dd HH:mm").format(date);
                xVals.add(label);
                // The x value is the array index, which pairs each point with xVals.get(i).
                Entry entry = new Entry((float) z, i);
                entry.setData(label);
                yVals.add(entry);

                Entry entry2 = new Entry((float) guardZ, i);
                entry2.setData(label);
                guardYVals.add(entry2);
            }

            LineDataSet dataSet = new LineDataSet(yVals, "水位(m)");
            dataSet.setDrawCircles(false);
            dataSet.setLineWidth(2f);

            LineDataSet guardSet = new LineDataSet(guardYVals, "警戒水位(m)");
            guardSet.setDrawCircles(false);
            guardSet.setLineWidth(2f);
            guardSet.setColor(Color.RED);

            // The guard line is drawn only for a positive level and is added before the level
            // line.
            if (guardZ > 0) dataSets.add(guardSet);
            dataSets.add(dataSet);

            LineData data = new LineData(xVals, dataSets);
            //y轴
            if (guardZ != 0) {
                if (guardZ > maxV) maxV = guardZ;
                else if (guardZ < minV) minV = guardZ;
            }
            // A positive minimum is lowered by 5% and a negative one pushed 20% further down; zero
            // stays zero. The top is maxV plus 5%. Example: levels 8–12 give a range of 7.6 to
            // 12.6.
            double min = minV > 0 ? minV * 0.95 : minV * 1.2;
            chart.setYRange((float) min, (float) (maxV * 1.05), false);

            chart.setData(data);
            chart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "AlertCw" for type 2 and "AlertSw" otherwise. It returns 0 when the key is absent, or
     * the text contains "null" or is empty. Any other text goes to Double.valueOf, whose
     * NumberFormatException propagates to handle().
     */
    private double getGuardZ(JSONObject jsonObject) {
        double result;

        String alertString = type != 2 ? "AlertSw" : "AlertCw";

        String guardZStr = null;
        try {
            guardZStr = jsonObject.getString(alertString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (guardZStr == null || guardZStr.contains("null") || guardZStr.isEmpty()) {
            result = 0;
        } else {
            result = Double.valueOf(guardZStr);
        }

        return result;
    }
}

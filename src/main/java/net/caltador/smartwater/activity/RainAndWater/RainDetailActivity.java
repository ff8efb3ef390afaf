/*
 * Shows one station's rainfall as a bar chart over a date range that the user can change, and lets
 * the user mark the station as a favourite. The station code from the launching intent and the
 * startDate/endDate strings are shared state: the date dialogs and the four range buttons all
 * change the dates, then call refreshTextView and request in that order. request POSTs the code
 * and both dates through the app's Volley queue, and handle turns the returned "datas" array into
 * chart bars. The favourite flag is read once at start and then toggled by the right-hand button,
 * which writes through SharedPreferencesUtil.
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
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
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

public class RainDetailActivity extends BaseActivity {

    /**
     * Station code taken from the "stcd" intent extra; it is sent with every request and is the
     * key for the rain favourites.
     */
    private String stcd;
    private TextView rightButton;
    /**
     * Mirrors whether stcd is in the rain favourites. initFavoritesList sets it at start, and the
     * right button flips it, keeping the label and the stored list in step.
     */
    private boolean isFavorite = false;

    /**
     * Dates as strings that are shown as-is and posted as-is. Every change to them is followed by
     * refreshTextView so the labels never lag the values sent to the server.
     */
    private String startDate;
    private String endDate;
    private TextView startDateTv;
    private TextView endDateTv;
    private BarChart chart;

    /**
     * One dialog for the whole screen, shown on each request and dismissed on both the success and
     * the error path.
     */
    private ProgressDialog progressDialog;

    private MyDatePickerDialog startDateDialog;
    private MyDatePickerDialog endDateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rain_detail);

        RelativeLayout leftButton = (RelativeLayout)findViewById(R.id.leftButton);
        TextView title = (TextView)findViewById(R.id.title);
        rightButton = (TextView)findViewById(R.id.rightButton);
        startDateTv = (TextView)findViewById(R.id.startDate);
        endDateTv = (TextView)findViewById(R.id.endDate);
        TextView btn1 = (TextView)findViewById(R.id.button1);
        TextView btn2 = (TextView)findViewById(R.id.button2);
        TextView btn3 = (TextView)findViewById(R.id.button3);
        TextView btn4 = (TextView)findViewById(R.id.button4);
        chart = (BarChart) findViewById(R.id.chart);
        LinearLayout startDateLayout = (LinearLayout)findViewById(R.id.startDateLayout);
        LinearLayout endDateLayout = (LinearLayout)findViewById(R.id.endDateLayout);

        // Created before any request can run, because request shows it unconditionally.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中");

        stcd = getIntent().getStringExtra("stcd");
        title.setText(Util.getHanziFromString(getIntent().getStringExtra("name")));

        // initChart runs before the first request so the formatter and axis settings are already
        // in place when data arrives. initFavoritesList must come after stcd is read, since it
        // looks that code up.
        initChart();
        initFavoritesList();

        // The initial range comes from Util.getDateBefore with offsets 3 and 0; both dialogs below
        // are seeded with these values.
        startDate = Util.getDateBefore(3);
        endDate = Util.getDateBefore(0);
        refreshTextView();

        // Picking a date replaces only the start, updates the labels and reloads at once; no check
        // keeps start before end.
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
                RainDetailActivity.this.finish();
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

        // If the range already spans exactly one getDateBefore step, both ends move by that step,
        // so repeated taps page through consecutive ranges. Otherwise only the start is reset
        // relative to the end. Traced: the first tap sets start to getDateBefore(end, 1); the
        // second tap finds that match and shifts both dates.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startDate.equals(Util.getDateBefore(endDate, 1))) {
                    startDate = Util.getDateBefore(startDate, 1);
                    endDate = Util.getDateBefore(endDate, 1);
                }
                else {
                    startDate = Util.getDateBefore(endDate, 1);
                }
                refreshTextView();
                request();
            }
        });

        // Uses offset -1, the opposite sign to the other buttons: the old end becomes the start
        // and the end moves one step the other way.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDate = endDate;
                endDate = Util.getDateBefore(endDate, -1);
                refreshTextView();
                request();
            }
        });

        // Same paging rule as the first button, with an offset of 3.
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startDate.equals(Util.getDateBefore(endDate, 3))) {
                    startDate = Util.getDateBefore(startDate, 3);
                    endDate = Util.getDateBefore(endDate, 3);
                }
                else {
                    startDate = Util.getDateBefore(endDate, 3);
                }
                refreshTextView();
                request();
            }
        });

        // Same paging rule again, with an offset of 7.
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startDate.equals(Util.getDateBefore(endDate, 7))) {
                    startDate = Util.getDateBefore(startDate, 7);
                    endDate = Util.getDateBefore(endDate, 7);
                }
                else {
                    startDate = Util.getDateBefore(endDate, 7);
                }
                refreshTextView();
                request();
            }
        });

        // isFavorite was already set by initFavoritesList, so this only chooses the starting
        // label.
        if (isFavorite) {
            rightButton.setText("取消\n收藏");
        }
        else {
            rightButton.setText("收藏");
        }
        // Flips the flag, the label and the stored favourite together; a toast confirms the new
        // state.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFavorite) {
                    isFavorite = false;
                    rightButton.setText("收藏");
                    Toast.makeText(getApplicationContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                    SharedPreferencesUtil.removeRainFavorites(stcd);
                }
                else {
                    isFavorite = true;
                    rightButton.setText("取消\n收藏");
                    Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                    SharedPreferencesUtil.addRainFavorites(stcd);
                }
            }
        });

        // First load for the initial range; the dialog and button callbacks trigger every later
        // load.
        request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-visible dialog from outliving the activity window.
        progressDialog.dismiss();
    }

    private void initChart() {
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        chart.setDescription("");

        // Bar value labels pass through Util.get1Double and are turned into text by string
        // concatenation.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "" + Util.get1Double(value);
            }
        };
        chart.setValueFormatter(formatter);

        // Labels sit under the bars and are centred on each bar's slot.
        XLabels xLabels = chart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setCenterXLabelText(true);
    }

    private void initFavoritesList() {
        // Only ever sets the flag to true; the false default comes from the field initialiser.
        if (SharedPreferencesUtil.ifRainFavorites(stcd)) {
            isFavorite = true;
            rightButton.setText("取消\n收藏");
        }
    }

    private void refreshTextView() {
        // Wrapping in <u> underlines the date through Html.fromHtml, marking it as tappable.
        startDateTv.setText(Html.fromHtml("<u>" + startDate + "</u>"));
        endDateTv.setText(Html.fromHtml("<u>" + endDate + "</u>"));
    }

    private void request() {
        // Nothing stops requests from overlapping; each response replaces the chart, so whichever
        // arrives last wins.
        progressDialog.show();
        String url = MyApplication.ServerIP + "SmartWaterServices/QueryDetailRain!SYQ";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    // Any JSON error, including a missing "datas" key, is only printed, and the
                    // chart keeps its previous data.
                    JSONObject resp = new JSONObject(s);
                    JSONArray arr = resp.getJSONArray("datas");
                    handle(arr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                volleyError.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body. The server keys are "stcd",
                // "stdate" and "endate", and they read the fields at send time.
                Map<String, String> map = new HashMap<>();
                map.put("stcd", stcd);
                map.put("stdate", startDate);
                map.put("endate", endDate);
                return map;
            }
        };
        // A 20 s timeout with one retry. Volley's backoff adds timeout × multiplier, so the retry
        // waits 20000 + 20000 = 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        MyApplication.mQueue.add(request);
    }

    private void handle(JSONArray arr) {
        try {
            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<BarEntry> yVals = new ArrayList<>();
            // Bar i takes its x label from element i, so labels and bars stay aligned by position.
            // An empty array gives an empty data set and a blank chart.
            for (int i=0; i<arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String str = obj.getString("time");
                double rain = obj.getDouble("z");
                // "time" must match yyyy-MM-dd HH:mm:ss. Only month and day are kept, so the hours
                // are dropped and the label looks like "MM-dd".
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
                xVals.add(new SimpleDateFormat("MM-dd").format(date));
                // The "z" field is the bar height, narrowed from double to float.
                yVals.add(new BarEntry((float)rain, i));
            }
            BarDataSet dataSet = new BarDataSet(yVals, "雨量(mm)");
            dataSet.setColor(Color.parseColor("#00c10e"));
            // With 50 % bar spacing, half of each slot is left empty.
            dataSet.setBarSpacePercent(50);
            BarData barData = new BarData(xVals, dataSet);
            chart.setData(barData);
            chart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Draws a bar chart of rainfall values for one station, which arrives as a RainBean in the "rain"
 * extra. The date range starts as the last seven days, today included. Tapping either date opens a
 * DatePickerDialog, and the shared dateListener writes the chosen date into startDate or endDate
 * according to isStartDate. The query button posts stcd and both dates to the detail-rain service.
 * An initial request sent from onCreate carries stcd and the start date only. Both requests share
 * responseListener, which parses "datas", builds bars with getBarData and redraws through
 * showBarChart.
 */
package net.caltador.smartwater.activity.RainAndWater;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.BaseActivity;
import net.caltador.smartwater.bean.RainBean;
import net.caltador.smartwater.core.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointRainfallActivity extends BaseActivity {

    private BarChart mBarChart;
    private TextView
            stdate,
            endate;

    /**
     * startDate and endDate hold yyyy-MM-dd text. They are shown underlined, sent as request
     * parameters and split back into numbers for the picker.
     */
    private String
            name,
            startDate,
            endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_rainfall);

        mBarChart = (BarChart) findViewById(R.id.barChart);
        stdate = (TextView) findViewById(R.id.stdate);
        endate = (TextView) findViewById(R.id.endate);
        Button query = (Button) findViewById(R.id.query);


        // Requires the "rain" extra; stcd is captured as final so both request bodies can read it.
        RainBean rainBean = (RainBean) getIntent().getSerializableExtra("rain");
        name = rainBean.getName();
        final String stcd = rainBean.getStcd();

        // today and then today minus 6 days gives a seven-day span counted inclusively at both
        // ends.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        endDate = df.format(calendar.getTime());
        endate.setText(Html.fromHtml("<u>" + endDate + "</u>"));
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        startDate = df.format(calendar.getTime());
        stdate.setText(Html.fromHtml("<u>" + startDate + "</u>"));

        stdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag has to be set before the dialog opens, because the one shared
                // dateListener reads it to decide which field to overwrite.
                isStartDate = true;
                String[] split = startDate.split("-");
                int _year = Integer.valueOf(split[0]);
                // Calendar-style pickers count months from 0 while the "MM" text counts from 1, so
                // a stored "03" opens the dialog at month 2.
                int _month = Integer.valueOf(split[1]) - 1;
                int _day = Integer.valueOf(split[2]);
                new DatePickerDialog(PointRainfallActivity.this, dateListener, _year, _month, _day).show();
            }
        });
        endate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartDate = false;
                String[] split = endDate.split("-");
                int _year = Integer.valueOf(split[0]);
                int _month = Integer.valueOf(split[1]) - 1;
                int _day = Integer.valueOf(split[2]);
                new DatePickerDialog(PointRainfallActivity.this, dateListener, _year, _month, _day).show();
            }
        });

        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getParams runs when Volley builds the body, so the dates sent are whatever the
                // pickers last set, not their values when the button was created.
                String url = MyApplication.ServerIP + "SmartWaterServices/QueryDetailRain!SYQ";
                StringRequest request = new StringRequest(Request.Method.POST, url, responseListener, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("stcd", stcd);
                        params.put("stdate", startDate);
                        params.put("endate", endDate);
                        return params;
                    }
                };
                // The response goes to responseListener and failures are only printed, leaving the
                // current chart unchanged.
                MyApplication.mQueue.add(request);

            }
        });


        // Initial load when the screen opens, using the default start date computed above.
        String url = MyApplication.ServerIP + "SmartWaterServices/QueryDetailRain!SYQ";
        StringRequest request = new StringRequest(Request.Method.POST, url, responseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("stcd", stcd);
                params.put("stdate", startDate);
                return params;
            }
        };
        MyApplication.mQueue.add(request);

    }

    /**
     * Turns off touch, shadows and grid drawing, puts the x labels at the bottom and centred, then
     * sets the data; invalidate forces the chart to redraw with the new data.
     */
    private void showBarChart(BarChart barChart, BarData barData) {


        barChart.setDescription("");
        barChart.setTouchEnabled(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawVerticalGrid(false);
        XLabels xl = barChart.getXLabels();
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        xl.setCenterXLabelText(true);

        barChart.setData(barData); // set the data and list of labels into chart

        barChart.invalidate();

    }

    /**
     * Builds one bar per array element: x labels come from "time" and y values from "z", both in
     * array order.
     */
    private BarData getBarData(JSONArray jsonArray) {

        int size = jsonArray.length();

        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<BarEntry> yValues = new ArrayList<>();


        try {
            for (int i = 0; i < size; i++) {
                String time = jsonArray.getJSONObject(i).getString("time");
                // Keeps characters 5 to 9, which for a value starting with a yyyy-MM-dd date is
                // the MM-dd part; for example "yyyy-06-15 ..." becomes "06-15".
                time = time.substring(5, 10);
                xValues.add(time);
            }

            for (int i = 0; i < size; i++) {
                float value = Float.valueOf(jsonArray.getJSONObject(i).getString("z"));
                // Index i ties each bar to the x label added at the same position in the first
                // loop.
                yValues.add(new BarEntry(value, i));
            }


        } catch (Exception e) {
            // On a missing key or an unparsable number the loops stop, and the entries added
            // before the failure are still used below.
            e.printStackTrace();
        }

        BarDataSet barDataSet1 = new BarDataSet(yValues, "雨量");
        barDataSet1.setColor(getResources().getColor(R.color.green));
        return new BarData(xValues, barDataSet1);
    }


    /**
     * Tells the shared date listener which date the open dialog is editing.
     */
    private boolean isStartDate = false;

    private final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // ++month moves the picker's 0-based month to 1-based before padding. For example,
            // month 2 and day 5 become "03" and "05", which keeps the yyyy-MM-dd form that the
            // click handlers split on.
            String monthStr = ++month < 10 ? "0" + month : "" + month;
            String dayStr = day < 10 ? "0" + day : "" + day;
            if (isStartDate) {
                startDate = year + "-" + monthStr + "-" + dayStr;
                stdate.setText(Html.fromHtml("<u>" + startDate + "</u>"));
            } else {
                endDate = year + "-" + monthStr + "-" + dayStr;
                endate.setText(Html.fromHtml("<u>" + endDate + "</u>"));
            }


        }
    };

    private final Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                // An empty "datas" array leaves the previous chart as it was instead of clearing
                // it.
                if (jsonArray.length() > 0) {
                    showBarChart(mBarChart, getBarData(jsonArray));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}

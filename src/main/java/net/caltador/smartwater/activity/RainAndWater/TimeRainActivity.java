/*
 * Shows rainfall records for a time window and lets the user filter the list by code. The window
 * is held as two "yyyy-MM-dd HH:mm" strings, startTimeString and endTimeString. The spinner, the
 * four hour shortcuts and the two MyTimeDialog pickers all rewrite these strings and then call
 * request(). request() posts the window with Volley, keeps the parsed JSONArray in jsonArray and
 * hands it to the TimeRainAdapter. search() filters that cached array locally, so typing never
 * reaches the server and only sees rows from the last successful response.
 */
package net.caltador.smartwater.activity.RainAndWater;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.BaseActivity;
import net.caltador.smartwater.adapter.TimeRainAdapter;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.Util;
import net.caltador.smartwater.view.MyTimeDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeRainActivity extends BaseActivity {

    /**
     * Shared by every request(): shown when a request is sent, and dismissed in both Volley
     * callbacks and in onDestroy.
     */
    private ProgressDialog progressDialog;

    /**
     * Built once in onCreate from the initial window strings; a pick comes back through listener1
     * or listener2.
     */
    private Dialog startTimeDialog;
    private Dialog endTimeDialog;

    private TimeRainAdapter adapter;

    /**
     * date1 and date2 display the window's start and end; hour1 to hour12 are preset shortcuts,
     * and the preset in use is shown in theme blue.
     */
    private TextView date1, date2, hour1, hour3, hour6, hour12;
    /**
     * Kept without seconds; request() appends ":00" to each bound before sending.
     */
    private String startTimeString;
    private String endTimeString;

    /**
     * Last parsed server response, null until the first success; search() filters it, and an empty
     * query puts it back whole.
     */
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_rain);
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.leftButton);
        TextView title = (TextView) findViewById(R.id.title);
        ListView listView = (ListView) findViewById(R.id.listView);
        LinearLayout dateLayout1 = (LinearLayout) findViewById(R.id.dateLayout1);
        LinearLayout dateLayout2 = (LinearLayout) findViewById(R.id.dateLayout2);
        date1 = (TextView) findViewById(R.id.date1);
        date2 = (TextView) findViewById(R.id.date2);
        Spinner timeSpinner = (Spinner) findViewById(R.id.time);
        EditText name = (EditText) findViewById(R.id.name);

        hour1 = (TextView) findViewById(R.id.hour1);
        hour3 = (TextView) findViewById(R.id.hour3);
        hour6 = (TextView) findViewById(R.id.hour6);
        hour12 = (TextView) findViewById(R.id.hour12);
        hour1.setOnClickListener(clickListener);
        hour3.setOnClickListener(clickListener);
        hour6.setOnClickListener(clickListener);
        hour12.setOnClickListener(clickListener);

        // Spinner positions 0 to 3 map to the spans 1, 3, 6 and 12 hours in onItemSelected.
        String[] timeData = new String[]{"1小时", "3小时", "6小时", "12小时"};
        ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, timeData);
        timeSpinner.setAdapter(timeAdapter);
        // Android usually reports the initial selection as well, so this can fire soon after
        // onCreate; the cancelAll in request() then drops the request sent at the end of onCreate.
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The end is always now and the start is now minus the chosen span; for example,
                // position 2 at 14:30 gives 08:30 to 14:30.
                Date now = new Date();
                endTimeString = Util.parseDate2String(now, "yyyy-MM-dd HH:mm");
                date2.setText(endTimeString);
                int hour = 1;
                switch (i) {
                    case 0:
                        break;
                    case 1:
                        hour = 3;
                        break;
                    case 2:
                        hour = 6;
                        break;
                    case 3:
                        hour = 12;
                        break;
                }
                // The largest product is 12 * 3600 * 1000 = 43,200,000, which fits in an int, so
                // the int arithmetic does not overflow.
                now = new Date(System.currentTimeMillis() - hour * 3600 * 1000);
                startTimeString = Util.parseDate2String(now, "yyyy-MM-dd HH:mm");
                date1.setText(startTimeString);
                request();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");

        // The default window is the last hour, matching spinner position 0.
        endTimeString = Util.parseDate2String(new Date(), "yyyy-MM-dd HH:mm");
        date2.setText(endTimeString);
        startTimeString = Util.parseDate2String(new Date(System.currentTimeMillis() - 60 * 60 * 1000), "yyyy-MM-dd HH:mm");
        date1.setText(startTimeString);
        // Both dialogs receive the initial strings only; later preset changes to the window are
        // not passed to them.
        startTimeDialog = new MyTimeDialog(this, startTimeString, listener1);
        endTimeDialog = new MyTimeDialog(this, endTimeString, listener2);
        dateLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTimeDialog.show();
            }
        });
        dateLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endTimeDialog.show();
            }
        });

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters on every keystroke using trimmed text, against the cached response only.
                search(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        title.setText("时雨量");

        adapter = new TimeRainAdapter(this);
        listView.setAdapter(adapter);
        // Loads the default one-hour window as soon as the screen is built.
        request();
    }

    /**
     * A custom start time no longer matches any preset, so the window is re-requested and all
     * shortcut highlights are cleared.
     */
    private MyTimeDialog.onTimeChangeListener listener1 = new MyTimeDialog.onTimeChangeListener() {
        @Override
        public void onTimeChange(String time) {
            startTimeString = time;
            date1.setText(startTimeString);
            request();
            hour1.setTextColor(Color.BLACK);
            hour3.setTextColor(Color.BLACK);
            hour6.setTextColor(Color.BLACK);
            hour12.setTextColor(Color.BLACK);
        }
    };

    /**
     * Same as listener1 but for the end bound.
     */
    private MyTimeDialog.onTimeChangeListener listener2 = new MyTimeDialog.onTimeChangeListener() {
        @Override
        public void onTimeChange(String time) {
            endTimeString = time;
            date2.setText(endTimeString);
            request();
            hour1.setTextColor(Color.BLACK);
            hour3.setTextColor(Color.BLACK);
            hour6.setTextColor(Color.BLACK);
            hour12.setTextColor(Color.BLACK);
        }
    };

    /**
     * Sends the current window as tm1 and tm2. On success the whole body must parse as a JSON
     * array before the list changes.
     */
    private void request() {
        // An earlier window's late reply must not replace this one's.
        MyApplication.mQueue.cancelAll(this);
        progressDialog.show();
        String url = MyApplication.ServerIP + "SmartWaterServices/getRainTimeQuantum!SYQ";
        // Volley calls getParams when it builds the body, so the strings are read at send time,
        // not when this object is created.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        try {
                            // jsonArray is replaced only after a successful parse; a body that is
                            // not an array throws JSONException, and the old rows stay on screen.
                            jsonArray = new JSONArray(s);
                            adapter.setData(jsonArray);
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
                Map<String, String> params = new HashMap<>();
                params.put("tm1", startTimeString + ":00");
                params.put("tm2", endTimeString + ":00");
                return params;
            }
        };
        // 20-second timeout, one retry and backoff multiplier 1, so the retry also waits 20
        // seconds.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                20 * 1000, 1, 1);
        request.setRetryPolicy(policy);
        // Tagging with the activity lets cancelAll(this), here and in onDestroy, drop this
        // request.
        request.setTag(this);
        MyApplication.mQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
        // A cancelled Volley request gets no callbacks, so neither the dialog nor the adapter is
        // touched after destroy.
        MyApplication.mQueue.cancelAll(this);
    }

    /**
     * Preset shortcut handler: turns all four shortcuts black, highlights the tapped one and
     * applies the same window arithmetic as the spinner; an unmatched id keeps hour = 1.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hour1.setTextColor(Color.BLACK);
            hour3.setTextColor(Color.BLACK);
            hour6.setTextColor(Color.BLACK);
            hour12.setTextColor(Color.BLACK);
            Date now = new Date();
            int hour = 1;
            endTimeString = Util.parseDate2String(now, "yyyy-MM-dd HH:mm");
            date2.setText(endTimeString);
            switch (view.getId()) {
                case R.id.hour1:
                    hour1.setTextColor(getResources().getColor(R.color.theme_blue));
                    break;
                case R.id.hour3:
                    hour3.setTextColor(getResources().getColor(R.color.theme_blue));
                    hour = 3;
                    break;
                case R.id.hour6:
                    hour6.setTextColor(getResources().getColor(R.color.theme_blue));
                    hour = 6;
                    break;
                case R.id.hour12:
                    hour12.setTextColor(getResources().getColor(R.color.theme_blue));
                    hour = 12;
                    break;
            }
            now = new Date(System.currentTimeMillis() - hour * 3600 * 1000);
            startTimeString = Util.parseDate2String(now, "yyyy-MM-dd HH:mm");
            date1.setText(startTimeString);
            request();
        }
    };

    /**
     * 按 code 字段筛选列表
     */
    private void search(String name) {
        // An empty query restores the full cached list, which is still null if no response has
        // arrived yet.
        if (name.isEmpty()) {
            adapter.setData(jsonArray);
            return;
        }
        JSONArray array = new JSONArray();
        try {
            // The null check makes a query typed before any response produce an empty list instead
            // of an exception.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Case-sensitive substring match. A row without "code" throws JSONException, which
                // ends the loop, and only the matches found before that row are shown.
                if (jsonObject.getString("code").contains(name))
                    array.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.setData(array);
    }
}

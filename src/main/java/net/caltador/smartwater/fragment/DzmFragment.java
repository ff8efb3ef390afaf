/*
 * Shows a rainfall contour-map image for one of three periods, 1, 3 or 7 days, picked by three
 * text tabs. Each tab click resets all tab colours, highlights the clicked tab in the
 * season-dependent theme colour and calls request with its range. The view opens with the 3-day
 * range. request works out a start time anchored at 08:00, posts the parameters as JSON to the
 * contour server and, on success, loads the returned image path into the image view through
 * Picasso. Requests carry the fragment as their tag, so a pending one is cancelled on each new
 * request and when the view is destroyed.
 */
package net.caltador.smartwater.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.caltador.smartwater.R;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DzmFragment extends Fragment {

    private TextView tv1, tv2, tv3;
    private ImageView imageView;
    /**
     * One dialog serves every request: it is shown in request and dismissed on response, on error
     * and in onDestroyView.
     */
    private ProgressDialog progressDialog;

    private String[] urlArray;
    private int themeColor;
    private int textBlack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dzm, container, false);

        tv1 = (TextView) rootView.findViewById(R.id.tv1);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);
        tv3 = (TextView) rootView.findViewById(R.id.tv3);
        imageView = (ImageView) rootView.findViewById(R.id.imageView);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在加载");

        urlArray = new String[3];

        // Flood season selects orange for the highlighted tab; otherwise it is blue.
        if (SharedPreferencesUtil.isFloodSeason()) {
            themeColor = getActivity().getResources().getColor(R.color.theme_orange);
        } else {
            themeColor = getActivity().getResources().getColor(R.color.theme_blue);
        }
        textBlack = getResources().getColor(R.color.text_black);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // The image height becomes 1.06 times the screen width, truncated. For example, 1080 px
        // gives 1144.
        params.height = (int) (MyApplication.widthPixels * 1.06);

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefault();
                tv1.setTextColor(themeColor);
                request(1);
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefault();
                tv2.setTextColor(themeColor);
                request(3);
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefault();
                tv3.setTextColor(themeColor);
                request(7);
            }
        });

        // The map opens on the 3-day range.
        request(3);
        return rootView;
    }

    private void request(int dateRange) {
        // An earlier tab's late reply must not replace this one's map.
        MyApplication.mQueue.cancelAll(this);
        progressDialog.show();
        //结束时间
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The end of the window, time2, is the current moment.
        String timeNow = dateTimeFormat.format(new Date());
        //开始时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String time1 = "";
        try {
            // Example at 10:00 on day 10: range 1 gives day 10 08:00, range 3 gives day 8 08:00
            // and range 7 gives day 4 08:00.
            if (dateRange == 1) {
                time1 = dateFormat.format(new Date()) + " 08:00:00";
            } else if (dateRange == 3) {
                Date dateNow = dateTimeFormat.parse(dateFormat.format(new Date()) + " 08:00:00");
                // 2*24*3600*1000 is 172,800,000 and the 6-day value is 518,400,000. Both fit in an
                // int, so the subtraction does not overflow.
                long timeMillis = dateNow.getTime() - 2 * 24 * 3600 * 1000;
                time1 = dateFormat.format(new Date(timeMillis)) + " 08:00:00";
            } else if (dateRange == 7) {
                Date dateNow = dateTimeFormat.parse(dateFormat.format(new Date()) + " 08:00:00");
                long timeMillis = dateNow.getTime() - 6 * 24 * 3600 * 1000;
                time1 = dateFormat.format(new Date(timeMillis)) + " 08:00:00";
            }
            //如果现在8点之前，则减去一天
            SimpleDateFormat hourFormat = new SimpleDateFormat("H");
            int hourNow = Integer.valueOf(hourFormat.format(new Date()));
            // Before 08:00 the start moves back one more day. For example, range 1 at 06:00 on day
            // 10 gives day 9 08:00.
            if (hourNow < 8) {
                Date date = dateTimeFormat.parse(time1);
                time1 = dateTimeFormat.format(new Date(date.getTime() - 24 * 3600 * 1000));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Nine colours are sent together with eight interval bounds in the same payload.
        String[] contour = {"#fffffd", "#3db93f", "#63b8f9", "#0000fe", "#f305ee", "#FF5722", "#ff0000",
                "#810040", "#2f2525"};
        Map<String, Object> map = new HashMap<>();
        map.put("district", "330200");
        map.put("type", 3);
        map.put("precipitationInterval", new int[]{0, 25, 50, 100, 150, 200, 300, 400});
        map.put("color", contour);
        map.put("isLegend", false);
        map.put("time1", time1);
        map.put("time2", timeNow);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, MyApplication.ContourServerIP + "drawContourByRangeTime", new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The dialog closes before the code check, so a rejected reply also clears
                        // the spinner.
                        progressDialog.dismiss();
                        try {
                            // A nonzero code returns without changing the image, so the previous
                            // map stays on screen.
                            if (jsonObject.getInt("code") != 0) return;
                            // Drops the first character of the returned path and appends the rest
                            // to ContourServerIP.
                            String url = MyApplication.ContourServerIP + jsonObject.getString("data").substring(1);
                            Picasso.with(getActivity()).load(url)
                                    .resize(imageView.getWidth(), imageView.getHeight())
                                    .config(Bitmap.Config.RGB_565)
                                    .centerCrop()
                                    .into(imageView);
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
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headersMap = new HashMap<>();
                headersMap.put("Content-Type", "application/json");

                return headersMap;
            }
        };
        // 20-second timeout, one retry, backoff multiplier 1, so the retry waits the same 20
        // seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1));
        // This tag lets cancelAll(this) find the request, both when a new request starts and in
        // onDestroyView.
        request.setTag(this);
        MyApplication.mQueue.add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog.dismiss();
        // Cancelling stops Volley from delivering a late response to listeners that would touch
        // views that are already gone.
        MyApplication.mQueue.cancelAll(this);
    }

    private void loadImage(int i) {
        if (urlArray[i] == null) return;
        String url = urlArray[i].replace(" ", "%20");
        Picasso.with(getActivity()).load(url)
                .resize(imageView.getWidth(), imageView.getHeight())
                .config(Bitmap.Config.RGB_565)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Sets all three tabs back to black so that only the tab clicked afterwards shows the theme
     * colour.
     */
    private void setDefault() {
        tv1.setTextColor(textBlack);
        tv2.setTextColor(textBlack);
        tv3.setTextColor(textBlack);
    }

}

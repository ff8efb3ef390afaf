/*
 * Shows a rain station's data in a WebView page bundled in the app's assets and lets the user save
 * the station as a rain favorite. onCreate sets a default date range, wires the date pickers and
 * four range buttons, then loads the asset page. Once the page finishes loading, request() builds
 * a query URL from stcd and the two dates and passes it to the page's JavaScript request function.
 * Every range change refreshes the underlined labels and calls request() again. The activity is
 * exposed to page scripts under the name "my".
 */
package net.caltador.smartwater.activity.RainAndWater;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.BaseActivity;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.core.MyDatePickerDialog;
import net.caltador.smartwater.util.SharedPreferencesUtil;
import net.caltador.smartwater.util.Util;

import java.util.Locale;

public class WebRainDetailActivity extends BaseActivity {

    private TextView rightButton;
    private MyDatePickerDialog startDateDialog;
    private MyDatePickerDialog endDateDialog;
    private TextView startDateTv;
    private TextView endDateTv;
    private WebView webView;

    /**
     * Mirrors whether stcd is stored as a rain favorite; loaded in initFavoritesList and flipped
     * by the right button.
     */
    private boolean isFavorite = false;
    private String stcd;
    private String startDate;
    private String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_rain_detail);

        RelativeLayout leftButton = (RelativeLayout) findViewById(R.id.leftButton);
        TextView titleTv = (TextView) findViewById(R.id.title);
        rightButton = (TextView) findViewById(R.id.rightButton);
        startDateTv = (TextView) findViewById(R.id.startDate);
        endDateTv = (TextView) findViewById(R.id.endDate);
        TextView button1 = (TextView) findViewById(R.id.button1);
        TextView button2 = (TextView) findViewById(R.id.button2);
        TextView button3 = (TextView) findViewById(R.id.button3);
        TextView button4 = (TextView) findViewById(R.id.button4);
        LinearLayout startDateLayout = (LinearLayout) findViewById(R.id.startDateLayout);
        LinearLayout endDateLayout = (LinearLayout) findViewById(R.id.endDateLayout);
        webView = (WebView) findViewById(R.id.webView);
        stcd = getIntent().getStringExtra("stcd");
        titleTv.setText(Util.getHanziFromString(getIntent().getStringExtra("name")));

        // The WebViewClient is installed before the page load at the end of onCreate, so its
        // onPageFinished triggers the first request().
        initWebView();
        initFavoritesList();
        startDate = Util.getDateBefore(3);
        endDate = Util.getDateBefore(0);
        refreshTextView();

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
        // One-step range button with the same rule as the three- and seven-step buttons. A window
        // already one step wide moves back as a whole; otherwise it shrinks to one step ending at
        // endDate.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startDate.equals(Util.getDateBefore(endDate, 1))) {
                    startDate = Util.getDateBefore(startDate, 1);
                    endDate = Util.getDateBefore(endDate, 1);
                } else {
                    startDate = Util.getDateBefore(endDate, 1);
                }
                refreshTextView();
                request();
            }
        });
        // Moves forward: the old end becomes the start, and a count of -1 to getDateBefore gives
        // the new end. If the helper counts days, any range ending on the 13th becomes 13th–14th.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDate = endDate;
                endDate =  Util.getDateBefore(endDate, -1);
                refreshTextView();
                request();
            }
        });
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
        // initFavoritesList has already set isFavorite, so this only picks the matching label.
        if (isFavorite) {
            rightButton.setText("取消\n收藏");
        } else {
            rightButton.setText("收藏");
        }
        // Flips the flag and label and writes only to the rain favorites store.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFavorite) {
                    isFavorite = false;
                    rightButton.setText("收藏");
                    Toast.makeText(getApplicationContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                    SharedPreferencesUtil.removeRainFavorites(stcd);
                } else {
                    isFavorite = true;
                    rightButton.setText("取消\n收藏");
                    Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                    SharedPreferencesUtil.addRainFavorites(stcd);
                }
            }
        });
        // This page fetches the data; request() runs only after it reports that loading finished.
        webView.loadUrl("file:///android_asset/gcx/html/ylgcx.html");
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        // Returning true keeps the WebView from loading tapped URLs itself; followLink receives
        // each one with a flag marking asset pages.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own pages may reach the "my" bridge.
                followLink(view, url, url.startsWith("file:///android_asset/"));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Fires on every finished page load, so a reload sends the current range again.
                request();
            }
        });
        // Registers this activity with page scripts under the global name "my".
        webView.addJavascriptInterface(this, "my");

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        // JavaScript must be on for the javascript: URL in request() and for the "my" bridge.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
    }

    private void initFavoritesList() {
        boolean isFavorites = SharedPreferencesUtil.ifRainFavorites(stcd);
        if (isFavorites) {
            isFavorite = true;
            rightButton.setText("取消\n收藏");
        }
    }

    private void refreshTextView() {
        startDateTv.setText(Html.fromHtml("<u>" + startDate + "</u>"));
        endDateTv.setText(Html.fromHtml("<u>" + endDate + "</u>"));
    }

    private void request() {
        String url = MyApplication.ServerIP + "SmartWaterServices/QueryDetailRain!SYQ?";
        // Uri.encode percent-encodes each value, so a space or an ampersand in stcd or a date
        // cannot split the query.
        url = url + "stcd=" + Uri.encode(stcd) + "&stdate=" + Uri.encode(startDate) + "&endate=" + Uri.encode(endDate);
        // Calls the page's global request function with the URL as a single-quoted JavaScript
        // literal.
        webView.loadUrl("javascript: request(" + toJsString(url) + ")");
    }

    private static String toJsString(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append("\\u").append(String.format(Locale.US, "%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }
}

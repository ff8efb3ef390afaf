/*
 * Shows a station's detail page in a WebView and lets the user change the date range, which is
 * handed to the page's own getJSON script function. The integer "type" extra selects which
 * controls show, which favourites list the right button uses, and which argument shape query
 * sends. The dates live in startDate/endDate and are changed by two DatePickerDialogs and by the
 * range buttons. Buttons reload through query at once, while the dialogs reload through a shared
 * dismiss listener. The page is loaded last from the "url" extra, after the WebViewClient and the
 * "my" script bridge are installed.
 */
package net.caltador.smartwater.activity.RainAndWater;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.BaseActivity;
import net.caltador.smartwater.util.SharedPreferencesUtil;
import net.caltador.smartwater.util.Util;

import org.json.JSONObject;

public class RainWaterDetailActivity extends BaseActivity {

    private WebView webView;
    private String stcd;
    /**
     * Read from the intent with a default of 0. Types 1–4 map to separate favourites lists, and 0
     * or any other value hides the favourite button and the date controls.
     */
    private int type;
    private TextView rightButton;
    /**
     * Set from the list that matches type and then flipped by the right button; types outside 1–4
     * never set it.
     */
    private boolean isFavorite = false;

    private String startDate;
    private String endDate;
    private TextView startDateTv;
    private TextView endDateTv;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView, so the layout inflates with the chosen colours.
        if (SharedPreferencesUtil.isFloodSeason()) {
            setTheme(R.style.AppTheme_Orange);
        }
        else {
            setTheme(R.style.AppTheme_Blue);
        }
        setContentView(R.layout.activity_rain_water_detail);

        webView = (WebView)findViewById(R.id.webView);
        RelativeLayout back = (RelativeLayout)findViewById(R.id.back);
        TextView title = (TextView)findViewById(R.id.title);
        startDateTv = (TextView)findViewById(R.id.startDate);
        endDateTv = (TextView)findViewById(R.id.endDate);
        TextView btn1 = (TextView)findViewById(R.id.button1);
        TextView btn2 = (TextView)findViewById(R.id.button2);
        TextView btn3 = (TextView)findViewById(R.id.button3);
        TextView btn4 = (TextView)findViewById(R.id.button4);
        View divider1 = findViewById(R.id.divider1);
        View divider2 = findViewById(R.id.divider2);
        LinearLayout dateLayout = (LinearLayout)findViewById(R.id.date);
        rightButton = (TextView)findViewById(R.id.rightButton);

        stcd = getIntent().getStringExtra("stcd");
        type = getIntent().getIntExtra("type", 0);
        // Each branch sets the same initial dates; the branches differ only in what they hide.
        // Types 1–3 lose the two shorter-range buttons and their dividers, type 4 keeps
        // everything, and the default hides the favourite button and the date row.
        switch (type) {
            case 1:
            case 2:
            case 3: {
                startDate = Util.getDateBefore(3);
                endDate = Util.getDateBefore(0);
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
                break;
            }
            case 4: {
                startDate = Util.getDateBefore(3);
                endDate = Util.getDateBefore(0);
                break;
            }
            default: {
                startDate = Util.getDateBefore(3);
                endDate = Util.getDateBefore(0);
                rightButton.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);
                break;
            }
        }
        refreshTextView();

        // Assumes yyyy-MM-dd so the split gives year, month and day. The month is reduced by one
        // because DatePickerDialog counts months from 0.
        String[] strs1 = startDate.split("-");
        String[] strs2 = endDate.split("-");
        // Declared final because the start label's click listener, an inner class, refers to it.
        final DatePickerDialog dialog1 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String str1;
                String str2;
                // The month arrives 0-based, so month < 9 means month+1 is a single digit needing
                // a leading zero. Example: month 2 and day 5 give "-03-05".
                if (month < 9) {
                    str1 = "0" + (month + 1);
                }
                else {
                    str1 = "" + (month + 1);
                }
                if (dayOfMonth < 10) {
                    str2 = "0" + dayOfMonth;
                }
                else {
                    str2 = "" + dayOfMonth;
                }
                // Only the field and its label change here; the reload happens in dismissListener
                // once the dialog closes.
                startDate = year + "-" + str1 + "-" + str2;
                startDateTv.setText(Html.fromHtml("<u>" + startDate + "</u>"));
            }
        }, Integer.valueOf(strs1[0]), Integer.valueOf(strs1[1]) - 1, Integer.valueOf(strs1[2]));
        DatePickerDialog dialog2 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String str1;
                String str2;
                if (month < 9) {
                    str1 = "0" + (month + 1);
                }
                else {
                    str1 = "" + (month + 1);
                }
                if (dayOfMonth < 10) {
                    str2 = "0" + dayOfMonth;
                }
                else {
                    str2 = "" + dayOfMonth;
                }
                // Mirrors the start picker, but writes endDate.
                endDate = year + "-" + str1 + "-" + str2;
                endDateTv.setText(Html.fromHtml("<u>" + endDate + "</u>"));
            }
        }, Integer.valueOf(strs2[0]), Integer.valueOf(strs2[1]) - 1, Integer.valueOf(strs2[2]));

        // The bridge and client are installed here, before any URL is loaded at the end of
        // onCreate.
        initWebView();
        initFavoritesList();

        title.setText(Util.getHanziFromString(getIntent().getStringExtra("name")));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        startDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.show();
            }
        });

        endDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.show();
            }
        });

        // Both pickers reload on dismiss, and a dismiss also happens on cancel, so query runs even
        // when no new date was chosen. The field is already initialised here because field
        // initialisers run before onCreate.
        dialog1.setOnDismissListener(dismissListener);
        dialog2.setOnDismissListener(dismissListener);

        // If the range already spans exactly one getDateBefore step, both ends shift by that step
        // to page through ranges; otherwise only the start is reset from the end.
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
                RainWaterDetailActivity.this.query();
            }
        });

        // Uses offset -1: the old end becomes the start and the end moves one step the opposite
        // way.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDate = endDate;
                endDate = Util.getDateBefore(endDate, -1);
                refreshTextView();
                RainWaterDetailActivity.this.query();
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
                RainWaterDetailActivity.this.query();
            }
        });

        // Same paging rule, with an offset of 7.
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
                RainWaterDetailActivity.this.query();
            }
        });

        // Flips the flag and label, then adds or removes stcd in the list chosen by type. For any
        // other type, only the flag and label change.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFavorite) {
                    isFavorite = false;
                    rightButton.setText("收藏");
                    Toast.makeText(getApplicationContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                    switch (type) {
                        case 1: {
                            SharedPreferencesUtil.removeRiverWaterFavorites(stcd);
                            break;
                        }
                        case 2: {
                            SharedPreferencesUtil.removeTideFavorites(stcd);
                            break;
                        }
                        case 3: {
                            SharedPreferencesUtil.removeResWaterFavorites(stcd);
                            break;
                        }
                        case 4: {
                            SharedPreferencesUtil.removeRainFavorites(stcd);
                            break;
                        }
                    }
                }
                else {
                    isFavorite = true;
                    rightButton.setText("取消收藏");
                    Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                    switch (type) {
                        case 1: {
                            SharedPreferencesUtil.addRiverWaterFavorites(stcd);
                            break;
                        }
                        case 2: {
                            SharedPreferencesUtil.addTideFavorites(stcd);
                            break;
                        }
                        case 3: {
                            SharedPreferencesUtil.addResWaterFavorites(stcd);
                            break;
                        }
                        case 4: {
                            SharedPreferencesUtil.addRainFavorites(stcd);
                            break;
                        }
                    }
                }
            }
        });

        // Without a "url" extra nothing is loaded, and later query calls run their script against
        // an empty page.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            query();
        }
    };

    @Override
    public void onBackPressed() {
        // Walks the WebView's own history before leaving the screen; the back control calls this
        // too.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    private void refreshTextView() {
        startDateTv.setText(Html.fromHtml("<u>" + startDate + "</u>"));
        endDateTv.setText(Html.fromHtml("<u>" + endDate + "</u>"));
    }

    /**
     * Pushes the dates into the page by loading a javascript: URL, so the page must define
     * getJSON. Type 0 appends the current HH:mm to both dates, type 3 inserts an empty string as
     * the second argument, and every other type passes code, start and end.
     */
    private void query() {
        if (type == 0) {
            String time = getTime();
            webView.loadUrl("javascript: getJSON(" + jsString(stcd) + "," + jsString(startDate + " " + time) + "," + jsString(endDate + " " + time) + ")");
        }
        else if (type == 3) {
            webView.loadUrl("javascript: getJSON(" + jsString(stcd) + "," + jsString("") + "," + jsString(startDate) + "," + jsString(endDate) + ")");
        }
        else {
            webView.loadUrl("javascript: getJSON(" + jsString(stcd) + "," + jsString(startDate) + "," + jsString(endDate) + ")");
        }
    }

    private static String jsString(String value) {
        // JSONObject.quote returns a double-quoted, escaped literal, so for example ab"c becomes
        // "ab\"c". A null value becomes the text "null" inside quotes, not a script null.
        String quoted = JSONObject.quote(value == null ? "null" : value);
        // U+2028 and U+2029 are legal inside JSON strings but end a line in older JavaScript,
        // which would break the javascript: call, so they are escaped too.
        return quoted.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    private String getTime() {
        Date date = new Date();
        // The device clock in the default time zone, with minutes only; used only by type 0.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    private final WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only pages from the host the screen was opened with may reach the "my" bridge.
            followLink(view, url, TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost()));
            // Returning true stops the WebView from loading the link itself, so every navigation
            // goes through followLink.
            return true;
        }
    };

    private void initFavoritesList() {
        boolean isFav = false;
        // Type selects which stored list is consulted; for other types isFav stays false.
        switch (type) {
            case 1: {
                isFav = SharedPreferencesUtil.ifRiverWaterFavorites(stcd);
                break;
            }
            case 2: {
                isFav = SharedPreferencesUtil.ifTideFavorites(stcd);
                break;
            }
            case 3: {
                isFav = SharedPreferencesUtil.ifResWaterFavorites(stcd);
                break;
            }
            case 4: {
                isFav = SharedPreferencesUtil.ifRainFavorites(stcd);
                break;
            }
        }
        if (isFav) {
            isFavorite = true;
            rightButton.setText("取消收藏");
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        // Scroll settings: over-scroll only when content scrolls, and a vertical scrollbar only.
        webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setWebViewClient(client);
        // Exposes this activity to page script under the name "my"; the client above limits which
        // links are followed with bridge access.
        webView.addJavascriptInterface(this, "my");
        WebSettings set = webView.getSettings();
        set.setSupportZoom(true);
        // Script must be on, both for the page and for query's javascript: calls. DOM storage lets
        // the page use localStorage.
        set.setJavaScriptEnabled(true);
        set.setLoadWithOverviewMode(true);
        set.setDefaultTextEncodingName("utf-8");
        set.setDomStorageEnabled(true);
    }
}

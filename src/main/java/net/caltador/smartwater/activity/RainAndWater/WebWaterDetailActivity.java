/*
 * Shows the water-level history of one station in a WebView that loads a bundled HTML page, and
 * lets the user pick a date range and mark the station as a favorite. onCreate reads the station
 * code, type and name from the Intent, sets up the WebView and the favorite state, then loads the
 * page. When the page finishes loading, onPageFinished sends the first request(). Every later
 * change of the range, from the date dialogs or the three- and seven-day buttons, updates
 * startDate and endDate, redraws them with refreshTextView and calls request() again. request()
 * builds a server URL and passes it to the page's JavaScript request function.
 */
package net.caltador.smartwater.activity.RainAndWater;

import android.annotation.SuppressLint;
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

import org.json.JSONObject;

public class WebWaterDetailActivity extends BaseActivity {

    /**
     * Both are strings in the format that Util.getDateBefore returns and the date dialogs deliver;
     * they go straight into the query URL and into the underlined labels.
     */
    private String startDate, endDate;//查询的开始日期和结束日期
    private TextView startDateTv, endDateTv;
    private MyDatePickerDialog startDateDialog, endDateDialog;
    private WebView webView;
    private String stcd;//站点编码
    /**
     * 1, 2 and 3 select river, tide and reservoir in request() and in the favorite switches; any
     * other value matches none of those cases.
     */
    private int type;//水库or河道or潮位
    /**
     * In-memory favorite flag: initFavoritesList sets it from storage and the right button flips
     * it, and the button text is kept in step with it.
     */
    private boolean isFavorite = false;
    private TextView rightButton;//收藏和取消收藏按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_water_detail);

        RelativeLayout leftButton = (RelativeLayout) findViewById(R.id.leftButton);
        TextView title = (TextView) findViewById(R.id.title);
        rightButton = (TextView) findViewById(R.id.rightButton);
        startDateTv = (TextView) findViewById(R.id.startDate);
        endDateTv = (TextView) findViewById(R.id.endDate);
        TextView threeDays = (TextView) findViewById(R.id.button3);
        TextView sevenDays = (TextView) findViewById(R.id.button4);
        LinearLayout startLayout = (LinearLayout) findViewById(R.id.startDateLayout);
        LinearLayout endLayout = (LinearLayout) findViewById(R.id.endDateLayout);
        webView = (WebView) findViewById(R.id.webView);

        stcd = getIntent().getStringExtra("stcd");//站点编码
        // Defaults to 0 when the extra is absent, and 0 matches no type case, so no favorite list
        // is read or written for such a station.
        type = getIntent().getIntExtra("type", 0);

        //判断河道或水库的名称
        String stationName = getIntent().getStringExtra("name");
        title.setText(Util.getHanziFromString(stationName));

        // Runs before the loadUrl at the end of onCreate, so the client and the JavaScript bridge
        // are in place when the page loads.
        initWebView();

        //初始化收藏列表状态
        initFavoritesList();

        //初始化时间和时间筛选框的日期
        startDate = Util.getDateBefore(3);//初始化从今天的三天前
        endDate = Util.getDateBefore(0);//初始化到今天的日期
        refreshTextView();

        // Each dialog starts at the initial date; picking a new date replaces the field, redraws
        // the labels and runs the query again.
        startDateDialog = new MyDatePickerDialog(this, startDate, new MyDatePickerDialog.onDateSetListener() {
            @Override
            public void onDateSet(String content) {
                startDate = content;
                refreshTextView();
                request();
            }
        });

        endDateDialog = new MyDatePickerDialog(this, endDate, new MyDatePickerDialog.onDateSetListener() {
            @Override
            public void onDateSet(String content) {
                endDate = content;
                refreshTextView();
                request();
            }
        });

        //菜单的点击事件
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //开始时间和结束时间选择框的点击事件
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateDialog.show();
            }
        });

        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDateDialog.show();
            }
        });

        //三日和七日按钮点击事件
        threeDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing again pages backward. If the range is already three days long, for
                // example days D−3..D, both ends move back three days to D−6..D−3. Any other range
                // becomes end − 3 .. end, and end stays where it is.
                if (startDate.equals(Util.getDateBefore(endDate, 3))) {
                    //如果开始时间为3天前，那么重置日期均推迟三天
                    startDate = Util.getDateBefore(startDate, 3);
                    endDate = Util.getDateBefore(endDate, 3);
                } else {
                    //开始时间为结束时间的3天前
                    startDate = Util.getDateBefore(endDate, 3);
                }

                refreshTextView();

                request();
            }
        });

        sevenDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages the same way as the three-day button but with a seven-day step, so D−7..D
                // becomes D−14..D−7.
                if (startDate.equals(Util.getDateBefore(endDate, 7))) {
                    //如果开始时间为7天前，那么重置日期均推迟7天
                    startDate = Util.getDateBefore(startDate, 7);
                    endDate = Util.getDateBefore(endDate, 7);
                } else {
                    //开始时间为结束时间的7天前
                    startDate = Util.getDateBefore(endDate, 7);
                }

                refreshTextView();

                request();
            }
        });

        //判断当前测站是否被关注，类型：河道、潮位或水库，1、2或3
        if (isFavorite)
            rightButton.setText("取消\n收藏");
        else
            rightButton.setText("收藏");
        // Flips the flag and the label first, then adds or removes the station code in the
        // favorite list of the current type; for a type outside 1 to 3 only the flag and the label
        // change.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFavorite) {
                    //取消收藏
                    isFavorite = false;
                    rightButton.setText("收藏");

                    Toast.makeText(getApplicationContext(), "已取消收藏", Toast.LENGTH_SHORT).show();

                    //当前测站取消收藏
                    switch (type) {
                        case 1:
                            //河道
                            SharedPreferencesUtil.removeRiverWaterFavorites(stcd);
                            break;
                        case 2:
                            //潮位
                            SharedPreferencesUtil.removeTideFavorites(stcd);
                            break;
                        case 3:
                            //水库
                            SharedPreferencesUtil.removeResWaterFavorites(stcd);
                            break;
                    }
                } else {
                    //添加收藏
                    isFavorite = true;
                    rightButton.setText("取消\n收藏");

                    Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();

                    //当前测站收藏
                    switch (type) {
                        case 1:
                            //河道
                            SharedPreferencesUtil.addRiverWaterFavorites(stcd);
                            break;
                        case 2:
                            //潮位
                            SharedPreferencesUtil.addTideFavorites(stcd);
                            break;
                        case 3:
                            //水库
                            SharedPreferencesUtil.addResWaterFavorites(stcd);
                            break;
                    }
                }
            }
        });

        //加载页面
        webView.loadUrl("file:///android_asset/gcx/html/swgcx.html");

    }

    //初始化WebView
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        //去阴影
        webView.setOverScrollMode(WebView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(true); //垂直显示

        //重写WebViewClient，本页链接留在WebView中，外部链接交给浏览器
        webView.setWebViewClient(new WebViewClient() {
            // Returns true for every URL, so the WebView never navigates on its own. followLink
            // decides what happens and is told the link is internal only when it starts with the
            // app's asset prefix.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own pages may reach the "my" bridge.
                followLink(view, url, url.startsWith("file:///android_asset/"));
                return true;
            }

            // Runs after each completed page load, so the query is sent only once the page has
            // loaded and not while it is still being parsed.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                //当页面加载完成的时候，发送第一次查询
                request();
            }
        });
        // Exposes this activity to the page's scripts under the name my; on current Android only
        // methods annotated with @JavascriptInterface are reachable through it.
        webView.addJavascriptInterface(WebWaterDetailActivity.this, "my");//开放一个接口my供JS调用

        //WebView的设置
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);//支持缩放
        // Required for the javascript: calls that request() makes.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);//自适应屏幕
        settings.setDefaultTextEncodingName("utf-8");
        //支持DOM存储功能
        settings.setDomStorageEnabled(true);
    }

    //初始化“关注”按钮的状态
    private void initFavoritesList() {
        // This local flag shadows the field. Here the field is only ever set, never cleared, and
        // the label changes only when the stored list holds the station.
        boolean isFavorite = false;
        switch (type){
            case 1:
                //河道
                isFavorite = SharedPreferencesUtil.ifRiverWaterFavorites(stcd);
                break;
            case 2:
                //潮位
                isFavorite = SharedPreferencesUtil.ifTideFavorites(stcd);
                break;
            case 3:
                //水库
                isFavorite = SharedPreferencesUtil.ifResWaterFavorites(stcd);
                break;
        }

        if (isFavorite){
            this.isFavorite = true;
            // Needs rightButton to be found already, and onCreate does that before calling this
            // method.
            rightButton.setText("取消\n收藏");
        }
    }

    //根据变量刷新时间和查询按钮的显示
    private void refreshTextView() {
        //有下划线效果
        startDateTv.setText(Html.fromHtml("<u>" + startDate + "</u>"));
        endDateTv.setText(Html.fromHtml("<u>" + endDate + "</u>"));
    }

    //向服务器发送查询请求
    private void request() {
        // The service name is chosen by type and then overridden for a fixed set of station codes;
        // contains matches those digits anywhere in stcd, not only as the whole code.
        String servers = null;//查询服务
        switch (type) {
            case 1:
                //河道
                servers = "QueryDetailRiverSq";
                break;
            case 2:
                //潮位
                servers = "QueryDetailCW";
                break;
            case 3:
                //水库
                servers = "QueryDetailRsvSq";
                break;
        }

        //对于峡口(1820)，章湖(1785)，虞丞(2016)，厦童(1860)来说，改变服务名字
        if (stcd.contains("1820") || stcd.contains("1785") || stcd.contains("2016") || stcd.contains("1860"))
            servers = "QueryDetailCW";

        // The URL is plain concatenation: server base, service name with the !SYQ suffix, then the
        // stcd, stdate and endate parameters. For type 1 this gives
        // …/SmartWaterServices/QueryDetailRiverSq!SYQ?stcd=<code>&stdate=<start>&endate=<end>.
        String url = MyApplication.ServerIP + "SmartWaterServices/" + servers + "!SYQ?stcd="
                + stcd + "&stdate=" + startDate + "&endate=" + endDate;

        // Calls the page's global request function with the URL as a quoted JavaScript string, so
        // a quote or backslash in it cannot end the argument early.
        webView.loadUrl("javascript: request(" + toJsStringLiteral(url) + ")");

    }

    //将字符串转换为JS字符串字面量
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("#", "\\u0023")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

}

/*
 * Hosts a WebView that loads a page chosen by the "name" intent extra, or an explicit "url" extra,
 * and after each page finishes may call a JavaScript function in it and sets the header title. The
 * name field is read once in onCreate and then shared by the click listeners, the WebViewClient
 * and onBackPressed; a missing extra becomes an empty string. Page scripts can call back into the
 * activity through the "my" interface to open the dialer. Back walks the WebView history, except
 * for a few names that close the screen at once.
 */
package net.caltador.smartwater.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caltador.smartwater.R;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private String name;
    private TextView title;
    /**
     * Set from the "isWidget" extra; when true the header always shows name instead of the page
     * title.
     */
    private boolean isWidget;
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPreferencesUtil.isFloodSeason()) {
            setTheme(R.style.AppTheme_Orange);
        }
        else {
            setTheme(R.style.AppTheme_Blue);
        }
        setContentView(R.layout.activity_webview);

        webView = (WebView) findViewById(R.id.webView);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        TextView filter = (TextView) findViewById(R.id.filter);
        // The empty-string default matters because a switch on a null String throws a
        // NullPointerException, and so would the many name.equals calls below.
        if (getIntent().getStringExtra("name") != null) name = getIntent().getStringExtra("name");
        else name = "";
        isWidget = getIntent().getBooleanExtra("isWidget",false);
        webView.setOverScrollMode(WebView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(true); //垂直显示
        // The client field is initialised with the instance, before onCreate runs, so it is never
        // null here.
        webView.setWebViewClient(client);
        // Exposes this activity's @JavascriptInterface methods to page scripts as the global
        // object "my", for example my.DialTelephone(number).
        webView.addJavascriptInterface(this, "my");
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setJavaScriptEnabled(true);//打开JS脚本
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8"); //设置字符编码
        webSettings.setDomStorageEnabled(true);//开启DOM storage
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the loaded page's own toggleMenu function; the button is only made visible
                // for one name.
                webView.loadUrl("javascript: toggleMenu()");
            }
        });
        //如果是积水监测，则显示筛选按钮并加载对应的URL
        if (name.equals("积水监测")) {
            // Other branches leave the filter button at its layout visibility, except the final
            // fallback, which hides it.
            filter.setVisibility(View.VISIBLE);
            webView.loadUrl(DataUtil.getURL(name));
        } else {
            //气象预报需要修改webview的user-agent项
            if(name.equals("气象预报")){
                WebSettings settings = webView.getSettings();
                String userAgent = settings.getUserAgentString();
                if(!TextUtils.isEmpty(userAgent)){
                    // Strips both "Android" and "android" from the user agent and appends " cldc";
                    // for example "Mozilla/5.0 (Linux; Android 7.0)" becomes "Mozilla/5.0 (Linux;
                    // 7.0) cldc". It is set before loadUrl so the first request already carries
                    // it.
                    settings.setUserAgentString(userAgent.replace("Android","").replace("android","")+" cldc");
                }
            }
            //判断意图中是否有url
            if (getIntent().getStringExtra("url") != null) {
                // An explicit url takes precedence over the lookup by name.
                webView.loadUrl(getIntent().getStringExtra("url"));
            } else {
                // Both branches load the same URL; for the listed names the filter button's
                // visibility is simply left untouched.
                if (name.equals("卫星云图") || name.equals("雷达图") || name.equals("点雨量") || name.equals("面雨量") || name.equals("河道水情") || name.equals("实时潮位") || name.equals("水库水情") || name.equals("水库工情") || name.equals("水闸工情") || name.equals("流量流速")) {
                    webView.loadUrl(DataUtil.getURL(name));
                } else {
                    filter.setVisibility(View.GONE);
                    webView.loadUrl(DataUtil.getURL(name));
                }
            }
        }
    }

    private final WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading every link in this same WebView and returning true keeps navigation inside
            // the app and in WebView history, which onBackPressed relies on.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished fires after every load, including pages reached by following links,
            // so the matching script call is made again each time a page finishes. Names with no
            // case here trigger no script.
            switch (name) {
                case "公告通知":
                    webView.loadUrl("javascript: query('/QueryNBSLTZGG!SPIDER','" + name + "')");
                    break;
                case "工作动态":
                    webView.loadUrl("javascript: query('/QueryNBSLGZDT!SPIDER','" + name + "')");
                    break;
                case "重点工程":
                    webView.loadUrl("javascript: query('/QueryNBSLZDGC!SPIDER','" + name + "')");
                    break;
                case "招标公告":
                    webView.loadUrl("javascript: query('/QueryNBSLZBGG!SPIDER','" + name + "')");
                    break;
                case "中标公示":
                    webView.loadUrl("javascript: query('/QueryNBSLZBGS!SPIDER','" + name + "')");
                    break;
                case "人事任免":
                    webView.loadUrl("javascript: query('/QueryNBSLRSRM!SPIDER','" + name + "')");
                    break;
                case "各地水利":
                    webView.loadUrl("javascript: query('/QueryNBSLGDSL!SPIDER','" + name + "')");
                    break;
                case "卫星云图":
                    webView.loadUrl("javascript: getWeatherDataByName('1','卫星云图')");
                    break;
                case "雷达图":
                    webView.loadUrl("javascript: getWeatherDataByName('2','雷达图')");
                    break;
                case "更新日志":
                    webView.loadUrl("javascript: getUpdateLog('APP_ID_PLACEHOLDER','Android','3.0.0','qs')");
                    break;
            }

            // For these names, or any widget launch, the header shows name itself; otherwise it
            // uses the loaded page's title.
            if (isWidget || name.equals("卫星云图") || name.equals("雷达图") || name.equals("工作动态") || name.equals("公告通知") || name.equals("各地水利") || name.equals("重点工程") || name.equals("招标公告") || name.equals("中标公示") || name.equals("人事任免")) {
                title.setText(name);
            }
            else {
                String my_title = webView.getTitle();
                // A page title containing "style" or "stnm" is not shown; the name is rendered
                // through Html.fromHtml instead.
                if (my_title.contains("style") || my_title.contains("stnm")) {
                    title.setText(Html.fromHtml(name));
                }
                else {
                    title.setText(my_title);
                }
            }


        }

    };

    @Override
    public void onBackPressed() {
        // For these names, back always closes the activity and skips WebView history.
        if (name.equals("汛情简报") || name.equals("flood") || name.equals("typhoon") || name.equals("台风路径")) {
            super.onBackPressed();
            return;
        }
        // Otherwise back steps through pages loaded inside the WebView and only closes the
        // activity once there is no history left.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    /**
     * Page scripts call this bridge method on a background thread, not the UI thread. ACTION_DIAL
     * only opens the dialer with the number filled in and places no call, so no call permission is
     * needed.
     */
    @JavascriptInterface
    public void DialTelephone(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startActivity(intent);
    }
}

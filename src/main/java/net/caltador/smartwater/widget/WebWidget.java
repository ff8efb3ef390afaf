/*
 * Wraps a single WebView as the widget's content and loads the page that DataUtil.getURL returns
 * for the title. The title also sets the height and scrolling: tide gets 150 units with all
 * touches swallowed, flood keeps vertical scrolling, and every other title gets 250. refresh
 * reloads the same URL.
 */
package net.caltador.smartwater.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import net.caltador.smartwater.R;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.DataUtil;

/**
 * 单独列出整个web页 并继续处理
 */
public class WebWidget extends Widget {
    private final Context context;
    private WebView webView;
    private final String title;

    public WebWidget (Context context, String title){
        super(context,title);
        this.context = context;
        this.title = title;
        initView();
    }

    private void initView(){
        webView = (WebView) View.inflate(context,R.layout.layout_webview,null);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true); //dom storage 支持
        webView.setWebViewClient(client);

        // Heights are density-independent units, scaled by MyApplication.density further down.
        int height = 250;
        switch (title){
            case "tide":
                height = 150;
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                // Returning true consumes every touch, so the tide page cannot be scrolled or
                // tapped.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                break;
            case "flood":
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(true);
                break;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int)(height*MyApplication.density));
        webView.setLayoutParams(params);
        webView.loadUrl(DataUtil.getURL(title));
        // The WebView itself is the content view, with no wrapping layout.
        contentView = webView;
    }

    /**
     * Loading each requested URL in the same view keeps link navigation inside the widget instead
     * of handing it to another app.
     */
    private final WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * Reloads the title's URL, which discards any page the user navigated to.
     */
    @Override
    protected void refresh() {
        webView.loadUrl(DataUtil.getURL(title));
    }
}

/*
 * Base for every screen here: onCreate registers the page with MyApplication and onDestroy removes
 * it, so MyApplication.finishAll can close whatever is open. Subclasses can also build a titled
 * list screen, and can send a link either into a WebView or out to another app.
 */
package net.caltador.smartwater.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.caltador.smartwater.R;
import net.caltador.smartwater.core.MyApplication;

/**
 * 所有页面的基类：登记到 MyApplication，以便一次关闭全部页面；可用带标题栏的列表页
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
    }

    //带标题栏（返回关闭本页）的列表页，返回其中的列表
    protected ListView setListScreen(String title) {
        // Reuses the update-log layout as a generic titled list; the caller fills the returned
        // ListView.
        setContentView(R.layout.activity_update_log);
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return (ListView) findViewById(R.id.listView);
    }

    //页面中的链接：本应用信任的页面留在WebView中（可用页面的"my"接口），其它链接交给浏览器
    protected void followLink(WebView view, String url, boolean trusted) {
        if (trusted) {
            view.loadUrl(url);
        } else {
            // Untrusted links go to whatever app handles ACTION_VIEW, so they never load inside
            // this WebView.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate so the static list doesn't keep references to
        // destroyed pages.
        MyApplication.removeActivity(this);
        super.onDestroy();
    }
}

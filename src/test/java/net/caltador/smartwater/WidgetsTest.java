/*
 * Robolectric test of the main screen with every widget enabled. It waits for the server's answers
 * to reach the text and chart widgets and checks their shape. It then follows a widget title click
 * into a WebViewActivity page and fires that page's finish callback to check the title.
 */
package net.caltador.smartwater;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import net.caltador.smartwater.activity.NewMainActivity;
import net.caltador.smartwater.activity.WebViewActivity;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Returns the text of a widget's second child, which holds its content, or "" when that child
     * is a chart or other non-text view, so wait conditions can poll it before data arrives.
     */
    private static String body(LinearLayout widgets, int index) {
        View content = ((ViewGroup) widgets.getChildAt(index)).getChildAt(1);
        return content instanceof TextView ? ((TextView) content).getText().toString() : "";
    }

    @Test
    public void everyWidgetShowsWhatTheServerAnswers() throws Exception {
        // Enabling the full widget list before launch makes the layout build all eight widgets
        // counted below.
        SharedPreferencesUtil.setWidgetList(DataUtil.getAllWidgetList());
        NewMainActivity activity = Robolectric.setupActivity(NewMainActivity.class);
        // Consumes any activity started during launch, so the intent read after the title click is
        // the one that click started.
        shadowOf(activity).getNextStartedActivity();
        final LinearLayout widgets = (LinearLayout) activity.findViewById(R.id.contentLayout);
        assertEquals(8, widgets.getChildCount());
        //air quality, reservoir capacity, rain, water, drainage, reservoir, flood, typhoon
        StandInServer.await(() -> body(widgets, 0).startsWith("空气质量 ") && body(widgets, 5).startsWith("水库 "));
        // AQI and PM2.5 must be whole numbers; the level word before them is any non-space text.
        assertTrue(body(widgets, 0).matches("空气质量 \\S+  AQI \\d+  PM2.5 \\d+"));
        assertEquals("水库 10 座，超汛限 4 座", body(widgets, 5));
        final PieChart capacity = (PieChart) ((ViewGroup) widgets.getChildAt(1)).getChildAt(1);
        final BarChart rain = (BarChart) ((ViewGroup) widgets.getChildAt(2)).getChildAt(1);
        // Chart data arrives apart from the text widgets, so a second wait is needed before
        // counting x values.
        StandInServer.await(() -> capacity.getData() != null && rain.getData() != null);
        assertEquals(3, capacity.getData().getXVals().size());
        assertEquals(9, rain.getData().getXVals().size());

        //整页微件点标题打开整页
        ((ViewGroup) ((ViewGroup) widgets.getChildAt(7)).getChildAt(0)).getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("isWidget", false));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webView);
        assertEquals(MyApplication.typhoonUrl, shadowOf(webView).getLastLoadedUrl());
        // The shadow never calls its client, so onPageFinished is fired by hand; the title is
        // checked only after it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, MyApplication.typhoonUrl);
        assertEquals("台风信息", ((TextView) web.findViewById(R.id.title)).getText().toString());
    }
}

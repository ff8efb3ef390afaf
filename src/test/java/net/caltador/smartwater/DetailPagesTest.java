/*
 * Robolectric tests of the station detail screens. The web pages get their data through a
 * javascript: URL, which the activity loads into the WebView once onPageFinished is fired by hand.
 * The tests read that URL back from the shadow to check the service, station code and date range,
 * and favourites toggle through the right title button. The chart screens are checked to fill from
 * the served series. Every web screen is checked to keep asset pages inside the WebView and to
 * send other links out as an ACTION_VIEW intent.
 */
package net.caltador.smartwater;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

import net.caltador.smartwater.activity.RainAndWater.RainDetailActivity;
import net.caltador.smartwater.activity.RainAndWater.RainWaterDetailActivity;
import net.caltador.smartwater.activity.RainAndWater.WaterDetailActivity;
import net.caltador.smartwater.activity.RainAndWater.WebRainDetailActivity;
import net.caltador.smartwater.activity.RainAndWater.WebWaterDetailActivity;
import net.caltador.smartwater.util.SharedPreferencesUtil;
import net.caltador.smartwater.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Builds a station intent with a name, a station code and type 1. Callers that need another
     * type call putExtra again, which replaces the value.
     */
    private static Intent station(Class<?> type, String name, String stcd) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("name", name).putExtra("stcd", stcd).putExtra("type", 1);
    }

    /** The page script gets the address as an escaped JS string literal. */
    private static String unescape(String js) {
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(js);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        return m.appendTail(sb).toString().replace("\\/", "/");
    }

    @Test
    public void rainPageAsksForTheRangeAndKeepsTheFavourite() {
        WebRainDetailActivity activity = Robolectric.buildActivity(WebRainDetailActivity.class,
                station(WebRainDetailActivity.class, "鄞江", "7001")).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // Robolectric loads no page, so the page-finished callback is called directly; the
        // activity answers by loading its request script.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/gcx/html/ylgcx.html");
        // The first request covers three days back to today, with both dates taken from
        // Util.getDateBefore.
        String expected = "javascript: request('" + server.base + "SmartWaterServices/QueryDetailRain!SYQ?stcd=7001&stdate="
                + Util.getDateBefore(3) + "&endate=" + Util.getDateBefore(0) + "')";
        assertEquals(expected, unescape(shadowOf(webView).getLastLoadedUrl()));
        //七天
        activity.findViewById(R.id.button4).performClick();
        assertTrue(unescape(shadowOf(webView).getLastLoadedUrl()).contains("&stdate=" + Util.getDateBefore(7) + "&"));

        // Each click toggles the station in the rain favourites, so two clicks leave it as it was.
        activity.findViewById(R.id.rightButton).performClick();
        assertTrue(SharedPreferencesUtil.ifRainFavorites("7001"));
        activity.findViewById(R.id.rightButton).performClick();
        assertTrue(!SharedPreferencesUtil.ifRainFavorites("7001"));
    }

    @Test
    public void chartPagesFillFromTheSeries() throws Exception {
        RainDetailActivity rain = Robolectric.buildActivity(RainDetailActivity.class,
                station(RainDetailActivity.class, "鄞江", "7001")).setup().get();
        final BarChart bars = (BarChart) rain.findViewById(R.id.chart);
        StandInServer.await(() -> bars.getData() != null);
        // Bar data exists once the series has arrived; at least one x value shows the series was
        // not empty.
        assertTrue(bars.getData().getXVals().size() > 0);

        WaterDetailActivity water = Robolectric.buildActivity(WaterDetailActivity.class,
                station(WaterDetailActivity.class, "余姚(姚江)", "1820")).setup().get();
        final LineChart line = (LineChart) water.findViewById(R.id.chart);
        StandInServer.await(() -> line.getData() != null);
        //警戒线与水位线
        assertEquals(2, line.getData().getDataSets().size());
        // The title drops the brackets from the station name, so "余姚(姚江)" is shown as "余姚姚江".
        assertEquals("余姚姚江", ((TextView) water.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void waterPageAsksTheServiceOfItsType() {
        Intent reservoir = station(WebWaterDetailActivity.class, "白溪水库", "bxsk").putExtra("type", 3);
        // The type extra picks the service: type 3 queries the reservoir detail service, while the
        // river station below keeps type 1.
        assertTrue(waterRequest(reservoir).contains("SmartWaterServices/QueryDetailRsvSq!SYQ?stcd=bxsk&"));
        //余姚站按潮位服务查询
        Intent river = station(WebWaterDetailActivity.class, "余姚(姚江)", "1820");
        assertTrue(waterRequest(river).contains("SmartWaterServices/QueryDetailCW!SYQ?stcd=1820&"));
    }

    /**
     * Opens a water detail screen, fires its page-finished callback and returns the unescaped
     * script URL that it loaded.
     */
    private static String waterRequest(Intent intent) {
        WebWaterDetailActivity activity =
                Robolectric.buildActivity(WebWaterDetailActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/gcx/html/swgcx.html");
        return unescape(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void rainWaterPageQueriesItsRangeAndKeepsTheFavourite() {
        Intent intent = station(RainWaterDetailActivity.class, "鄞江", "7001")
                .putExtra("type", 4).putExtra("url", "file:///android_asset/gcx/html/ylgcx.html");
        RainWaterDetailActivity activity =
                Robolectric.buildActivity(RainWaterDetailActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // This screen loads the URL from its intent directly instead of building a request.
        assertEquals("file:///android_asset/gcx/html/ylgcx.html", shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.button4).performClick();
        // Here the script call is compared raw: getJSON gets the station code and the seven-day
        // range as double-quoted arguments.
        assertEquals("javascript: getJSON(\"7001\",\"" + Util.getDateBefore(7) + "\",\"" + Util.getDateBefore(0) + "\")",
                shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.rightButton).performClick();
        assertTrue(SharedPreferencesUtil.ifRainFavorites("7001"));
    }

    @Test
    public void outsideLinksOpenInTheBrowserAwayFromTheBridge() throws Exception {
        Intent[] intents = {station(WebRainDetailActivity.class, "鄞江", "7001"),
                station(WebWaterDetailActivity.class, "白溪水库", "bxsk"),
                station(RainWaterDetailActivity.class, "鄞江", "7001")
                        .putExtra("type", 4).putExtra("url", "file:///android_asset/gcx/html/ylgcx.html")};
        for (Intent intent : intents) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            WebView webView = (WebView) activity.findViewById(R.id.webView);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // Both calls return true. An asset page is loaded into the same WebView, while a web
            // link leaves the last loaded URL unchanged and is started as an ACTION_VIEW intent
            // with that link as its data.
            assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/gcx/html/swgcx.html"));
            assertEquals("file:///android_asset/gcx/html/swgcx.html", shadowOf(webView).getLastLoadedUrl());
            assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.example.com/"));
            assertEquals("file:///android_asset/gcx/html/swgcx.html", shadowOf(webView).getLastLoadedUrl());
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://www.example.com/", browser.getDataString());
        }
    }
}

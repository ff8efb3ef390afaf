/*
 * Robolectric tests of WebViewActivity that open it with a "name" extra and read back the last URL
 * its WebView was told to load. They compare that URL with asset paths or with addresses under the
 * StandInServer rule's base, which is why server URLs are built from server.base. The flash-flood
 * test goes further: it fetches the page and the rain data itself and recomputes which stations
 * must be listed. Other tests drive the filter button, back presses, a simulated page finish and
 * dialing.
 */
package net.caltador.smartwater;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import net.caltador.smartwater.activity.RainAndWater.TideActivity;
import net.caltador.smartwater.activity.WebViewActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Builds the activity through create, start and resume, with only the "name" extra choosing
     * the page; the returned instance is live for findViewById and shadow calls.
     */
    private WebViewActivity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("name", name);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Gives the URL the shadow WebView recorded for its latest load, which includes "javascript:"
     * calls as well as pages.
     */
    private static String lastUrl(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * The "\A" delimiter matches only at input start, so the single token is the whole body; an
     * empty body makes next() throw.
     */
    private static String get(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void flashFloodWarningsListTheStationsOverTheRainThresholds() throws Exception {
        String url = lastUrl(open("山洪预警"));
        assertEquals(server.base + "flashflood/#/appReport", url);
        String page = get(url);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        // tm2 is now and tm1 is appended per query; for the 3-hour window tm1 is now minus 3 ×
        // 3600000 = 10800000 ms.
        String rain = server.base + "SmartWaterServices/getRainTimeQuantum!SYQ?tm2=" + URLEncoder.encode(format.format(now), "UTF-8") + "&tm1=";
        JSONArray hours3 = new JSONArray(get(rain + URLEncoder.encode(format.format(now - 3 * 3600000L), "UTF-8")));
        JSONArray hours24 = new JSONArray(get(rain + URLEncoder.encode(format.format(now - 24 * 3600000L), "UTF-8")));
        for (int i = 0; i < hours3.length(); i++) {
            String name = hours3.getJSONObject(i).getString("stnm");
            // A station must appear as a table cell exactly when 3-hour rain reaches 15 or 24-hour
            // rain reaches 50, e.g. 12 then 55 is listed; both arrays are read by index i, so they
            // must list stations in the same order.
            boolean warned = hours3.getJSONObject(i).getDouble("drp") >= 15 || hours24.getJSONObject(i).getDouble("drp") >= 50;
            assertEquals(name, warned, page.contains("<td>" + name + "</td>"));
        }
    }

    @Test
    public void waterloggingPageHasItsDistrictMenu() {
        WebViewActivity activity = open("积水监测");
        assertEquals("file:///android_asset/jsjc/jishuijc/jishuijc.html", lastUrl(activity));
        View filter = activity.findViewById(R.id.filter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        // The filter click sends a script call to the page instead of loading a new one.
        assertEquals("javascript: toggleMenu()", lastUrl(activity));
    }

    @Test
    public void pumpWorksShareTheGatePageAndReportsComeFromTheServer() {
        assertEquals("file:///android_asset/SmartWaterPages/gatePumpProject.html", lastUrl(open("泵站工情")));
        assertTrue(lastUrl(open("汛情简报")).startsWith(server.base + "htpublish/report.html?st="));
    }

    @Test
    public void tideForecastOpensTheForecastPage() {
        TideActivity tide = Robolectric.setupActivity(TideActivity.class);
        tide.findViewById(R.id.filterButton3).performClick();
        Intent page = shadowOf(tide).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(server.base + "htsw/tide/forcast.html", lastUrl(activity));
    }

    @Test
    public void backClosesReportsAtOnceAndWalksOtherPagesBack() {
        WebViewActivity report = open("汛情简报");
        // Both pages claim they can go back; the report must still finish at once, while the
        // warning page must call goBack once and stay open.
        shadowOf((WebView) report.findViewById(R.id.webView)).setCanGoBack(true);
        report.onBackPressed();
        assertTrue(report.isFinishing());

        WebViewActivity page = open("预警信息");
        WebView webView = (WebView) page.findViewById(R.id.webView);
        shadowOf(webView).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void widgetPagesAreTitledByNameAndPagesCanDial() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("name", "卫星云图");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The shadow never calls its client, so the test fires onPageFinished itself; only after
        // that is the weather script call expected.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastUrl(activity));
        assertEquals("javascript: getWeatherDataByName('1','卫星云图')", lastUrl(activity));
        assertEquals("卫星云图", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.DialTelephone("057487000000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057487000000", dial.getDataString());
    }
}

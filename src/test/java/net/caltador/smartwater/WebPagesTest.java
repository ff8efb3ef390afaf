package net.caltador.smartwater;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import net.caltador.smartwater.activity.WebViewActivity;
import net.caltador.smartwater.activity.RainAndWater.TideActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Rule
    public StandInServer server = new StandInServer();

    private WebViewActivity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("name", name);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static String lastUrl(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void waterloggingPageHasItsDistrictMenu() {
        WebViewActivity activity = open("积水监测");
        assertEquals("file:///android_asset/jsjc/jishuijc/jishuijc.html", lastUrl(activity));
        View filter = activity.findViewById(R.id.filter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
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
}

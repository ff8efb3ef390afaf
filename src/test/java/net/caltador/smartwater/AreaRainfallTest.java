/*
 * Robolectric tests of the area rainfall screen, run against the server set up by the
 * StandInServer rule. The first test follows the two lists in the pager through their item clicks
 * to the rain, reservoir rain and rain detail screens. The second checks the contour image and the
 * tab colours, including their swap on click. It also leaves the screen while the contour request
 * is held, then checks that the loading dialog is closed and lets the late reply pass through the
 * main looper.
 */
package net.caltador.smartwater;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import net.caltador.smartwater.activity.RainAndWater.AreaRainfallActivity;
import net.caltador.smartwater.activity.RainAndWater.RainActivity;
import net.caltador.smartwater.activity.RainAndWater.ResRainActivity;
import net.caltador.smartwater.activity.RainAndWater.WebRainDetailActivity;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AreaRainfallTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Depth-first walk that appends every ListView found at or below root, in layout order.
     */
    private static void collect(View root, List<ListView> lists) {
        if (root instanceof ListView) lists.add((ListView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), lists);
            }
        }
    }

    @Test
    public void districtsAndReservoirsListTheirAreaRain() throws Exception {
        final AreaRainfallActivity activity = Robolectric.setupActivity(AreaRainfallActivity.class);
        final List<ListView> lists = new ArrayList<>();
        StandInServer.await(() -> {
            // The list is cleared on every check so repeated passes do not pile up duplicates. The
            // condition holds once both lists exist and each has rows.
            lists.clear();
            collect(activity.findViewById(R.id.viewPager), lists);
            return lists.size() == 2 && lists.get(0).getCount() > 0 && lists.get(1).getCount() > 0;
        });
        // Page order is not relied on: the list with 9 rows is taken as the districts and the
        // other one as the reservoirs.
        ListView districts = lists.get(0).getCount() == 9 ? lists.get(0) : lists.get(1);
        ListView reservoirs = districts == lists.get(0) ? lists.get(1) : lists.get(0);
        assertEquals(9, districts.getCount());
        assertEquals(6, reservoirs.getCount());

        // Clicks the first row without a row view; getNextStartedActivity then takes the intent
        // that this click started.
        districts.performItemClick(null, 0, 0);
        Intent rain = shadowOf(activity).getNextStartedActivity();
        assertEquals(RainActivity.class.getName(), rain.getComponent().getClassName());
        assertEquals("sq", rain.getStringExtra("district"));

        reservoirs.performItemClick(null, 0, 0);
        Intent reservoir = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResRainActivity.class.getName(), reservoir.getComponent().getClassName());
        assertEquals("白溪水库", reservoir.getStringExtra("name"));

        // Builds the reservoir screen from the very intent the click produced, so it receives the
        // same extras.
        final ResRainActivity stations = Robolectric.buildActivity(ResRainActivity.class, reservoir).setup().get();
        final ListView rows = (ListView) stations.findViewById(R.id.listView);
        StandInServer.await(() -> rows.getCount() > 0);
        rows.performItemClick(null, 0, 0);
        assertEquals(WebRainDetailActivity.class.getName(), shadowOf(stations).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contourImageComesFromTheContourServiceUnderReadableTabs() throws Exception {
        final AreaRainfallActivity activity = Robolectric.setupActivity(AreaRainfallActivity.class);
        final ImageView image = WaterScreensTest.find(activity.findViewById(R.id.viewPager), ImageView.class);
        StandInServer.await(() -> image.getDrawable() != null);
        //首个标签为主题色，其余为黑字，标签栏为浅底
        int theme = activity.getResources().getColor(SharedPreferencesUtil.isFloodSeason()
                ? R.color.theme_orange : R.color.theme_blue);
        int black = activity.getResources().getColor(R.color.text_black);
        TextView first = (TextView) activity.findViewById(R.id.switchText1);
        TextView second = (TextView) activity.findViewById(R.id.switchText2);
        assertEquals(theme, first.getCurrentTextColor());
        assertEquals(black, second.getCurrentTextColor());
        // The tab bar is taken as the parent of the first switch button.
        View bar = (View) activity.findViewById(R.id.switchButton1).getParent();
        assertEquals(activity.getResources().getColor(R.color.light_smoke),
                ((ColorDrawable) bar.getBackground()).getColor());
        activity.findViewById(R.id.switchButton2).performClick();
        assertEquals(black, first.getCurrentTextColor());
        assertEquals(theme, second.getCurrentTextColor());

        //加载中离开：迟到的回复不再加载图片
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch answered = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = "{\"code\":0,\"data\":\"/contour/late.png\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            answered.countDown();
        });
        held.start();
        try {
            // Contour requests from the screen built next go to the held server.
            MyApplication.ContourServerIP = "http://127.0.0.1:" + held.getAddress().getPort() + "/";
            ActivityController<AreaRainfallActivity> leaving =
                    Robolectric.buildActivity(AreaRainfallActivity.class).setup();
            // Taken right after setup, before any reply can arrive.
            Dialog loading = ShadowDialog.getLatestDialog();
            leaving.pause().stop().destroy();
            assertTrue(!loading.isShowing());
            release.countDown();
            answered.await();
            // 25 rounds of 20 ms looper idling plus a 20 ms sleep give the late Volley delivery
            // about half a second of both looper and real time to land after the activity is
            // destroyed.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } finally {
            // A second count-down does no harm and unblocks the handler thread if an earlier step
            // threw; stop(0) shuts the server down without waiting.
            release.countDown();
            held.stop(0);
        }
    }
}

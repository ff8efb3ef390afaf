/*
 * Covers the river, reservoir, rain and tide screens: list loading, filters chosen from popup
 * grids, the map's markers, polylines and text labels, leaving before the map fragment is added,
 * and the query bodies sent to the server. It also holds find, awaitRows and popupGrid, which the
 * other test classes import. Most tests wait for rows with awaitRows, then click a filter button
 * and pick a position in the grid of the popup it opens.
 */
package net.caltador.smartwater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import net.caltador.smartwater.activity.Engineering.ReservoirActivity;
import net.caltador.smartwater.activity.RainAndWater.RainActivity;
import net.caltador.smartwater.activity.RainAndWater.ResWaterActivity;
import net.caltador.smartwater.activity.RainAndWater.RiverWaterActivity;
import net.caltador.smartwater.activity.RainAndWater.TideActivity;
import net.caltador.smartwater.activity.RainAndWater.WebWaterDetailActivity;
import net.caltador.smartwater.core.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaterScreensTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Depth-first search that returns the root itself when it matches, otherwise the first match
     * in child order, or null when nothing under root has the type.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until the list under content holds count rows. */
    static void awaitRows(View content, int count) throws Exception {
        // The list is looked up again on every poll because it may not exist yet or may have been
        // replaced.
        StandInServer.await(() -> find(content, ListView.class) != null && find(content, ListView.class).getCount() == count);
    }

    /**
     * Filter buttons show a popup window; its gridView holds the choices, and the latest popup is
     * the one just opened.
     */
    static GridView popupGrid() {
        return (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gridView);
    }

    @Test
    public void riverListLoadsOpensDetailAndDrawsMarkers() throws Exception {
        final Activity activity = Robolectric.setupActivity(RiverWaterActivity.class);
        final View content = activity.findViewById(R.id.contentLayout);
        //默认只列市区河道，取消勾选后列出全部
        awaitRows(content, 7);
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(false);
        // Clearing the checkbox widens the list from seven to eight stations.
        StandInServer.await(() -> find(content, ListView.class).getCount() == 8);
        ListView list = find(content, ListView.class);
        //超警戒站名为红字，不显示标记
        int red = 0;
        for (int i = 0; i < list.getCount(); i++) {
            CharSequence row = (CharSequence) list.getAdapter().getItem(i);
            // Splitting on the level and warning labels turns a row like "X水位 3.20m  警戒 3.00m"
            // into ["X", "3.20", "3.00"], so parts[1] is the level and parts[2] the warning line.
            String[] parts = row.toString().split("水位 |m  警戒 |m");
            boolean isRed = row instanceof Spanned && ((Spanned) row).getSpans(0, row.length(),
                    ForegroundColorSpan.class).length > 0;
            // A row must be red exactly when its level is at or above the warning line; the row
            // text is the failure message.
            assertEquals(row.toString(), Double.parseDouble(parts[1]) >= Double.parseDouble(parts[2]), isRed);
            // Red must come from a span, not from raw font markup left in the text.
            assertTrue(!row.toString().contains("<font"));
            if (isRed) red++;
        }
        assertTrue(red > 0);
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebWaterDetailActivity.class.getName(), detail.getComponent().getClassName());
        // River detail is opened with type 1.
        assertEquals(1, detail.getIntExtra("type", 0));

        activity.findViewById(R.id.switchButton).performClick();
        StandInServer.await(() -> find(content, MapView.class) != null);
        AMap map = find(content, MapView.class).getMap();
        // One marker per station.
        assertEquals(8, map.markers.size());
        int guard = 0;
        for (Marker marker : map.markers) {
            if (marker.getIcon().getResourceId() == R.mipmap.cw_guard_icon) guard++;
        }
        // Every red row must have a guard-icon marker and no other.
        assertEquals(red, guard);
        //区县边界来自 nb2.json
        assertTrue(map.polylines.size() >= 10);
    }

    @Test
    public void leavingBeforeTheMapIsAddedDoesNotCrash() {
        for (Class<? extends Activity> type : Arrays.asList(RiverWaterActivity.class,
                ReservoirActivity.class)) {
            //300 ms 内退出
            Robolectric.buildActivity(type).setup().pause().stop().destroy();
            // Idling 400 ms lets work delayed by 300 ms run after the activity is destroyed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            //300 ms 内切到后台，再回来
            ActivityController<? extends Activity> left = Robolectric.buildActivity(type).setup();
            // Stopping after saveInstanceState means the delayed work runs once state is saved,
            // when a normal fragment commit throws IllegalStateException.
            left.pause().saveInstanceState(new Bundle()).stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            left.start().resume();
            // After coming back both fragments must be present.
            assertEquals(2, left.get().getFragmentManager().getFragments().size());
        }
    }

    @Test
    public void unsetDistrictAndTypeFiltersAreSentEmpty() throws Exception {
        // Synchronized because the server's handler threads append while the test thread reads.
        final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        HttpServer capture = StandInServer.answering("[]", requests);
        try {
            // Only ServerIP is redirected to the capturing server; the other addresses still point
            // at the rule's server.
            MyApplication.ServerIP = "http://127.0.0.1:" + capture.getAddress().getPort() + "/";
            for (Class<? extends Activity> type : Arrays.asList(ResWaterActivity.class,
                    RiverWaterActivity.class, TideActivity.class)) {
                Robolectric.setupActivity(type);
                // Gives each screen's delayed request time to be sent before the next screen
                // starts.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            }
            StandInServer.await(() -> requests.size() >= 3);
        } finally {
            capture.stop(0);
        }
        // Filters left unset must not be sent as the text null.
        for (String request : requests) assertTrue(request, !request.contains("null"));
    }

    @Test
    public void cityRiverTypeListsTheCityStations() throws Exception {
        final Activity activity = Robolectric.setupActivity(RiverWaterActivity.class);
        final View content = activity.findViewById(R.id.contentLayout);
        awaitRows(content, 7);
        activity.findViewById(R.id.filterButton3).performClick();
        //城市内河
        popupGrid().performItemClick(null, 0, 0);
        // Choosing a type filters the loaded rows without a request, so the count is checked at
        // once.
        assertEquals(1, find(content, ListView.class).getCount());
        assertTrue(find(content, ListView.class).getAdapter().getItem(0).toString().startsWith("江北大河"));
    }

    @Test
    public void alertFilterAsksTheServerForStationsOverWarning() throws Exception {
        final Activity activity = Robolectric.setupActivity(RiverWaterActivity.class);
        final View content = activity.findViewById(R.id.contentLayout);
        awaitRows(content, 7);
        activity.findViewById(R.id.filterButton2).performClick();
        // The alert filter asks the server again, so the new rows are awaited; fewer than seven
        // and more than zero shows the list really changed.
        popupGrid().performItemClick(null, 0, 0);
        StandInServer.await(() -> find(content, ListView.class).getCount() > 0 && find(content, ListView.class).getCount() < 7);
        ListView list = find(content, ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            String row = list.getAdapter().getItem(i).toString();
            String[] parts = row.split("水位 |m  警戒 |m");
            assertTrue(row, Double.parseDouble(parts[1]) >= Double.parseDouble(parts[2]));
        }
    }

    @Test
    public void rainTimeFilterReachesTheRequest() throws Exception {
        final Activity activity = Robolectric.setupActivity(RainActivity.class);
        final View content = activity.findViewById(R.id.contentLayout);
        awaitRows(content, 15);
        activity.findViewById(R.id.filterButton2).performClick();
        // Position 4 is the seven-day period, and rows then show the seven-day rain.
        popupGrid().performItemClick(null, 4, 4);
        //七天：行中显示七天雨量
        StandInServer.await(() -> find(content, ListView.class).getCount() == 15
                && find(content, ListView.class).getAdapter().getItem(0).toString().contains("七天"));
        //再次进入：回到今天
        activity.finish();
        // A new instance starts again from today, so the period chosen before is not kept.
        final View again = Robolectric.setupActivity(RainActivity.class).findViewById(R.id.contentLayout);
        StandInServer.await(() -> find(again, ListView.class) != null && find(again, ListView.class).getCount() == 15);
        assertTrue(find(again, ListView.class).getAdapter().getItem(0).toString().contains("今天"));
    }

    @Test
    public void rainOpenedAtAGridPositionKeepsItsLevelAndPeriodOnRefresh() throws Exception {
        //位置 11：等级 50~100，时间 三天
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RainActivity.class).putExtra("position", 11);
        // The position extra selects the level and period preset; the rows below are checked
        // against it.
        final Activity activity = Robolectric.buildActivity(RainActivity.class, intent).setup().get();
        final View content = activity.findViewById(R.id.contentLayout);
        StandInServer.await(() -> find(content, ListView.class) != null && find(content, ListView.class).getCount() > 0);
        //选中再取消区县：重新请求
        for (int i = 0; i < 2; i++) {
            // Picking the same district twice selects and then clears it, and each refresh must
            // keep the preset's level and period.
            activity.findViewById(R.id.filterButton1).performClick();
            popupGrid().performItemClick(null, 0, 0);
        }
        StandInServer.await(() -> find(content, ListView.class).getCount() > 0);
        ListView list = find(content, ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            String row = list.getAdapter().getItem(i).toString();
            // A row ending "三天 72.5mm" gives "72.5mm", then 72.5, which lies within 50 to 100.
            double value = Double.parseDouble(row.split("三天 ")[1].replace("mm", ""));
            assertTrue(row, value >= 50 && value < 100);
        }
    }

    @Test
    public void reservoirTypeFilterAsksForThatClass() throws Exception {
        final Activity activity = Robolectric.setupActivity(ResWaterActivity.class);
        final View content = activity.findViewById(R.id.contentLayout);
        awaitRows(content, 10);
        activity.findViewById(R.id.filterButton3).performClick();
        //小二型
        popupGrid().performItemClick(null, 2, 2);
        StandInServer.await(() -> find(content, ListView.class).getCount() == 2);
        assertTrue(find(content, ListView.class).getAdapter().getItem(0).toString().startsWith("上游水库"));
    }

    @Test
    public void rainMapLabelsTheWettestStationsShowsTheFixAndRecentres() throws Exception {
        // The property supplies the location fix; it is cleared in finally so later tests get
        // none.
        System.setProperty("amap.location", "29.80,121.50");
        final Activity activity;
        try {
            activity = Robolectric.setupActivity(RainActivity.class);
            final View content = activity.findViewById(R.id.contentLayout);
            // The labels and the location marker are added with the map, so the test waits for all
            // 16 markers.
            StandInServer.await(() -> find(content, MapView.class) != null && find(content, MapView.class).getMap().markers.size() == 16);
        } finally {
            System.clearProperty("amap.location");
        }
        final View content = activity.findViewById(R.id.contentLayout);
        AMap map = find(content, MapView.class).getMap();
        //15 stations and the location marker; three labels for the wettest stations
        assertEquals(3, map.texts.size());
        //点自身位置标记不打开详情
        for (Marker marker : map.markers) {
            // Clicks the location marker through the map's own click listener.
            if (marker.getIcon().getResourceId() == R.mipmap.location_marker) map.markerClickListener.onMarkerClick(marker);
        }
        // Clicking the location marker must start nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.filterButton1).performClick();
        //鄞州区
        popupGrid().performItemClick(null, 3, 3);
        StandInServer.await(() -> find(content, ListView.class).getCount() == 2);
        // Choosing the district recentres the camera; the tight tolerance asks for that exact
        // latitude.
        assertEquals(29.76, map.getCameraPosition().target.latitude, 1e-9);
    }
}

/*
 * Robolectric tests of the main screen's map and its function grids. Layer check boxes add and
 * remove station markers fed by the server, and name labels appear only from zoom 11. Stations
 * with empty readings draw plain icons, and grid labels must fit their cells on two screen sizes.
 * Grid items and the weather header open their screens. The video item either offers the plugin
 * download or, when the plugin is installed, starts it after an update prompt.
 */
package net.caltador.smartwater;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import net.caltador.smartwater.activity.NewFunctionActivity;
import net.caltador.smartwater.activity.NewMainActivity;
import net.caltador.smartwater.activity.RainAndWater.RainActivity;
import net.caltador.smartwater.activity.RainAndWater.ResWaterActivity;
import net.caltador.smartwater.activity.RainAndWater.RiverWaterActivity;
import net.caltador.smartwater.activity.RainAndWater.TideActivity;
import net.caltador.smartwater.activity.WebViewActivity;
import net.caltador.smartwater.core.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void layersDrawMarkersAndLabelsByZoom() throws Exception {
        NewMainActivity activity = Robolectric.setupActivity(NewMainActivity.class);
        final AMap map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
        ((CheckBox) activity.findViewById(R.id.rain)).setChecked(true);
        // The rain layer alone draws 15 markers; adding the river layer brings the total to 23, so
        // the river layer contributes 8.
        StandInServer.await(() -> map.markers.size() == 15);
        ((CheckBox) activity.findViewById(R.id.river)).setChecked(true);
        StandInServer.await(() -> map.markers.size() == 23);
        // At zoom 11 each of the 23 markers gets a text label; at zoom 10 all labels are removed
        // while the markers stay.
        map.moveCamera(CameraUpdateFactory.zoomTo(11));
        assertEquals(23, map.texts.size());
        map.moveCamera(CameraUpdateFactory.zoomTo(10));
        assertEquals(0, map.texts.size());
        ((CheckBox) activity.findViewById(R.id.rain)).setChecked(false);
        // Unchecking rain removes only its markers, leaving 23 − 15 = 8 river markers.
        assertEquals(8, map.markers.size());
    }

    @Test
    public void stationsWithoutAReadingDrawWithThePlainIcons() throws Exception {
        NewMainActivity activity = Robolectric.setupActivity(NewMainActivity.class);
        final AMap map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
        //无读数的站：雨量、水位为空
        HttpServer noReading = StandInServer.answering("[{\"stnm\":\"无读数\",\"latitude\":29.8,\"longitude\":121.5,"
                + "\"todayRain\":\"\",\"swws\":\"3.5\",\"sw85\":\"\",\"kzsw\":\"10\",\"stsw\":\"\"}]", new ArrayList<>());
        try {
            // The server's reply holds one station whose todayRain, sw85 and stsw are empty. All
            // three layers ask it for stations, so each draws that station once and three markers
            // are expected.
            MyApplication.ServerIP = "http://127.0.0.1:" + noReading.getAddress().getPort() + "/";
            for (int id : new int[]{R.id.rain, R.id.river, R.id.res}) ((CheckBox) activity.findViewById(id)).setChecked(true);
            StandInServer.await(() -> map.markers.size() == 3);
        } finally {
            noReading.stop(0);
        }
        Set<Integer> icons = new HashSet<>();
        // There are three markers but only two distinct icon resources, so two layers share a
        // plain icon.
        for (Marker marker : map.markers) icons.add(marker.getIcon().getResourceId());
        assertEquals(new HashSet<>(Arrays.asList(R.mipmap._6, R.mipmap.cw_normal_icon)), icons);
    }

    //首页与更多的功能格：每个标签整行显示在格内
    private static void assertGridLabelsShowWhole() {
        // Checks the main screen's grid and the function screen's grid in the same way.
        GridView[] grids = {(GridView) Robolectric.setupActivity(NewMainActivity.class).findViewById(R.id.gridView),
                (GridView) Robolectric.setupActivity(NewFunctionActivity.class).findViewById(R.id.gridView1)};
        for (GridView grid : grids) {
            assertTrue(grid.getChildCount() > 0);
            for (int i = 0; i < grid.getChildCount(); i++) {
                ViewGroup cell = (ViewGroup) grid.getChildAt(i);
                TextView label = (TextView) cell.findViewById(R.id.textView);
                // A label passes when it is at least one line tall, ends above the cell's bottom
                // padding and keeps its whole text on its first line. Any wrapping or clipping
                // therefore fails.
                assertTrue(label.getText() + " is cut", label.getHeight() >= label.getLineHeight()
                        && label.getBottom() <= cell.getHeight() - cell.getPaddingBottom()
                        && label.getLayout().getLineEnd(0) == label.getText().length());
            }
        }
    }

    @Test
    public void gridLabelsShowWholeOnTheDefaultScreen() {
        assertGridLabelsShowWhole();
    }

    /**
     * 360 × 640 dp at xhdpi (2×) is a 720 × 1280 px screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void gridLabelsShowWholeAt720By1280() {
        assertGridLabelsShowWhole();
    }

    @Test
    public void weatherHeaderAndGridOpenTheirScreens() throws Exception {
        NewMainActivity activity = Robolectric.setupActivity(NewMainActivity.class);
        // Drains any start-up intent so that each grid click below is matched to the screen it
        // opens.
        shadowOf(activity).getNextStartedActivity();
        final TextView temperature = (TextView) activity.findViewById(R.id.rmtemp);
        // The temperature text is filled once the weather reply arrives, and it ends with a degree
        // sign.
        StandInServer.await(() -> temperature.getText().toString().endsWith("°"));
        assertTrue(((TextView) activity.findViewById(R.id.air)).getText().toString().startsWith("空气质量 "));

        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // One screen per grid position from 0 to 7: four rain and water screens, three web pages,
        // and the more-functions screen last.
        Class<?>[] screens = {RainActivity.class, RiverWaterActivity.class,
                ResWaterActivity.class, TideActivity.class,
                WebViewActivity.class, WebViewActivity.class,
                WebViewActivity.class, NewFunctionActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void videoWithoutThePluginOffersItsDownload() throws Exception {
        NewFunctionActivity activity = Robolectric.setupActivity(NewFunctionActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        // Position 15 of the function grid is the video item. With no plugin installed, a toast
        // appears and a download intent follows.
        grid.performItemClick(null, 15, 15);
        assertEquals("请下载视频监控插件后安装使用。", ShadowToast.getTextOfLatestToast());
        StandInServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download address is the server base plus the plugin APK path.
        assertEquals(server.base + "htmarket_files/apk/swvideo-3.apk", download.getDataString());
    }

    @Test
    public void anInstalledPluginIsStartedAndItsUpdateOffered() throws Exception {
        // A version 1.0 plugin package is registered with the shadow package manager, so the app
        // finds it installed.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "net.caltador.phone.swvideo";
        plugin.versionName = "1.0";
        plugin.versionCode = 1;
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);

        Robolectric.setupActivity(NewMainActivity.class);
        // The upgrade prompt may be on any shown alert dialog, so all shown dialogs are searched
        // rather than only the latest.
        StandInServer.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && "视频插件检测到新版本，是否升级？".equals(
                        String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return true;
            }
            return false;
        });

        NewFunctionActivity activity = Robolectric.setupActivity(NewFunctionActivity.class);
        ((GridView) activity.findViewById(R.id.gridView1)).performItemClick(null, 15, 15);
        // With the plugin present, the video item starts an intent into the plugin's package and
        // passes the video service URL under the server base.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("net.caltador.phone.swvideo", video.getComponent().getPackageName());
        assertEquals(server.base + "VideoService/", video.getStringExtra("url"));
    }
}

/*
 * Covers download and install, the widget editor, the flow and hourly-rain lists, the point
 * rainfall chart and the function grid. Network results are awaited with StandInServer.await,
 * views without ids are found by type with WaterScreensTest.find, and started activities are read
 * in order from Robolectric's shadow queues. The install test plays the package installer's part
 * by sending the session's PendingIntent with a status: first a request for user confirmation,
 * then success.
 */
package net.caltador.smartwater;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.Gson;

import net.caltador.smartwater.activity.DownloadActivity;
import net.caltador.smartwater.activity.EditWidgetActivity;
import net.caltador.smartwater.activity.Engineering.DikeActivity;
import net.caltador.smartwater.activity.Engineering.IntakeActivity;
import net.caltador.smartwater.activity.Engineering.PumpActivity;
import net.caltador.smartwater.activity.FlowActivity;
import net.caltador.smartwater.activity.NewFunctionActivity;
import net.caltador.smartwater.activity.RainAndWater.AreaRainfallActivity;
import net.caltador.smartwater.activity.RainAndWater.PointRainfallActivity;
import net.caltador.smartwater.activity.RainAndWater.TimeRainActivity;
import net.caltador.smartwater.adapter.TimeRainAdapter;
import net.caltador.smartwater.bean.RainBean;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static net.caltador.smartwater.WaterScreensTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void downloadsLandInTheirOwnFilesAndTheInstallerAnswersTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two downloads run side by side with different file names; setup drives each activity
        // through create, start and resume.
        ActivityController<DownloadActivity> update = Robolectric.buildActivity(DownloadActivity.class, new Intent(app,
                DownloadActivity.class).putExtra("url", server.base + "htmarket_files/apk/smartwater-2.apk")).setup();
        Activity plugin = Robolectric.buildActivity(DownloadActivity.class, new Intent(app,
                DownloadActivity.class).putExtra("url", server.base + "htmarket_files/apk/swvideo-3.apk")).setup().get();
        // find returns the first TextView in depth-first order, which is where each screen shows
        // its status.
        final TextView updateText = find(update.get().getWindow().getDecorView(), TextView.class);
        final TextView pluginText = find(plugin.getWindow().getDecorView(), TextView.class);
        // A single condition holds both screens, so the wait ends only once both downloads have
        // finished.
        StandInServer.await(() -> "下载完成".equals(updateText.getText().toString()) && "下载完成".equals(pluginText.getText().toString()));
        // Falls back to the internal cache dir when no external one exists.
        File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        // Each file is named after the last segment of its URL, so the two downloads do not
        // overwrite each other.
        assertTrue(new File(dir, "smartwater-2.apk").isFile() && new File(dir, "swvideo-3.apk").isFile());
        List<PackageInstaller.SessionInfo> sessions = app.getPackageManager().getPackageInstaller().getAllSessions();
        // One installer session for each finished download.
        assertEquals(2, sessions.size());

        //安装程序要求用户确认：打开它给的确认页
        PendingIntent answer = PendingIntent.getActivity(app, sessions.get(0).getSessionId(),
                new Intent(app, DownloadActivity.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // The PendingIntent is looked up with FLAG_NO_CREATE and the session id as request code,
        // so only one already registered for that session is returned; if none exists getActivity
        // returns null and send fails.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A pending-user-action status carries the confirmation intent in EXTRA_INTENT for the
        // screen to start.
        answer.send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        // Sending the PendingIntent starts DownloadActivity, and handing that intent to the open
        // update screen as a new intent delivers the status to it.
        update.newIntent(shadowOf(app).getNextStartedActivity());
        // The screen must start exactly the confirmation intent it was given.
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        //页面已关闭时，结果由新页显示，不再下载
        answer.send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        // With no screen taking the success status, the started intent is built into a new
        // DownloadActivity that shows the result.
        Activity result = Robolectric.buildActivity(DownloadActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("安装完成", find(result.getWindow().getDecorView(), TextView.class).getText().toString());
        // The first screen still reads download finished, so the success status did not start a
        // new download there.
        assertEquals("下载完成", updateText.getText().toString());
    }

    @Test
    public void editedWidgetsAreReturnedAndKept() {
        // The editor appends newly checked items after the current entries.
        ArrayList<String> current = new ArrayList<>(Arrays.asList("rain", "water"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidgetActivity.class)
                .putStringArrayListExtra("list", current);
        EditWidgetActivity activity = Robolectric.buildActivity(EditWidgetActivity.class, intent).setup().get();
        //第一项为空气质量
        find(activity.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        assertEquals("编辑微件", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Back both finishes the editor and sets its result.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList("rain", "water", "air quality"), result.getStringArrayListExtra("list"));
        // The edited list is also saved in preferences, not only returned.
        assertEquals(Arrays.asList("rain", "water", "air quality"), SharedPreferencesUtil.getWidgetList());
    }

    @Test
    public void flowAndHourlyRainListTheStations() throws Exception {
        Activity flow = Robolectric.setupActivity(FlowActivity.class);
        // The list fills from the server's answer, so the row count is polled.
        StandInServer.await(() -> find(flow.getWindow().getDecorView(), ListView.class).getCount() == 8);
        assertTrue(find(flow.getWindow().getDecorView(), ListView.class).getAdapter().getItem(0).toString().contains("流量"));
        assertEquals("流量流速", ((TextView) flow.findViewById(R.id.title)).getText().toString());
        flow.findViewById(R.id.back).performClick();
        assertTrue(flow.isFinishing());

        Activity rain = Robolectric.setupActivity(TimeRainActivity.class);
        // The hourly-rain screen's list also loads asynchronously.
        StandInServer.await(() -> ((ListView) rain.findViewById(R.id.listView)).getCount() == 15);
    }

    @Test
    public void pointRainfallChartsTheStationsDays() throws Exception {
        // The bean holds only a station code and name, which is all the chart query uses here.
        RainBean bean = new Gson().fromJson(
                "{\"stcd\":\"7001\",\"name\":\"鄞江\"}", RainBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                PointRainfallActivity.class).putExtra("rain", bean);
        Activity activity = Robolectric.buildActivity(PointRainfallActivity.class, intent).setup().get();
        final BarChart chart =
                (BarChart) activity.findViewById(R.id.barChart);
        // The query click sends the request, and the chart data is set only when the answer
        // arrives.
        activity.findViewById(R.id.query).performClick();
        StandInServer.await(() -> chart.getData() != null && chart.getData().getXVals().size() > 0);
    }

    @Test
    public void hourlyRainPresetsMoveTheWindowAndRowsAreSortedByRain() throws Exception {
        ActivityController<TimeRainActivity> controller = Robolectric.buildActivity(TimeRainActivity.class).setup();
        Activity rain = controller.get();
        final ListView list = (ListView) rain.findViewById(R.id.listView);
        StandInServer.await(() -> list.getCount() == 15);
        TextView start = (TextView) rain.findViewById(R.id.date1);
        TextView end = (TextView) rain.findViewById(R.id.date2);
        // The 12-hour preset moves the start to 12 hours before the end.
        rain.findViewById(R.id.hour12).performClick();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Both labels are parsed to the minute; for example an end of 14:00 with a start of 02:00
        // the same day gives 43,200,000 ms.
        long span = format.parse(end.getText().toString()).getTime() - format.parse(start.getText().toString()).getTime();
        assertEquals(12 * 3600 * 1000L, span);
        StandInServer.await(() -> list.getCount() == 15);
        assertSortedByRain(list);
        //缺雨量的站按 0 排在最后，长列表也不乱序
        JSONArray stations = new JSONArray();
        for (int i = 0; i < 40; i++) {
            // Every fourth station from index 1 (1, 5, 9, ...) has an empty rain value and the
            // rest get i*7%50, so i=2 gives 14 and i=8 gives 56%50 = 6.
            stations.put(new JSONObject().put("stnm", "站" + i).put("drp", i % 4 == 1 ? "" : String.valueOf(i * 7 % 50)).put("city", "市区"));
        }
        ((TimeRainAdapter) list.getAdapter()).setData(stations);
        assertEquals(40, list.getCount());
        assertSortedByRain(list);
        //加载中退出：对话框随页面关闭
        rain.findViewById(R.id.hour1).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the page mid-load must also dismiss its dialog.
        controller.pause().stop().destroy();
        assertTrue(!loading.isShowing());
    }

    /**
     * Builds each row view and reads its rain value from tv2, treating empty as 0, and checks that
     * the values never increase; starting from Double.MAX_VALUE lets the first row pass, and equal
     * neighbours are allowed.
     */
    private static void assertSortedByRain(ListView list) {
        double previous = Double.MAX_VALUE;
        for (int i = 0; i < list.getCount(); i++) {
            String text = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv2)).getText().toString();
            double drp = text.isEmpty() ? 0 : Double.parseDouble(text);
            assertTrue(drp <= previous);
            previous = drp;
        }
    }

    @Test
    public void functionScreenItemsOpenTheirScreens() {
        NewFunctionActivity activity = Robolectric.setupActivity(NewFunctionActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        // Positions come from the same list the grid shows, so the clicks follow its order instead
        // of fixed indices.
        List<String> items = DataUtil.getFunctionList("汛情监测");
        grid.performItemClick(null, items.indexOf("时雨量"), 0);
        assertEquals(TimeRainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, items.indexOf("面雨量"), 0);
        assertEquals(AreaRainfallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, items.indexOf("积水监测"), 0);
        // For this item only the name extra is checked, not the target class.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("积水监测", page.getStringExtra("name"));
        ((GridView) activity.findViewById(R.id.gridView3)).performItemClick(null, 2, 2);
        assertEquals(DikeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        //工程信息：泵站、取水口
        GridView works = (GridView) activity.findViewById(R.id.gridView3);
        // In the engineering grid positions 2, 3 and 4 open the dike, pump and intake screens.
        works.performItemClick(null, 3, 3);
        assertEquals(PumpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        works.performItemClick(null, 4, 4);
        assertEquals(IntakeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Robolectric tests of jobs on the main screen: pinning and deleting home widgets, and the widget
 * list kept in SharedPreferencesUtil. They also cover voice search, whose recognised text is read
 * from the iflytek.speech system property, and the settings list's device info and update check.
 * Each test sets up its own NewMainActivity against the server from the StandInServer rule.
 */
package net.caltador.smartwater;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.caltador.smartwater.activity.NewMainActivity;
import net.caltador.smartwater.activity.RainAndWater.WebWaterDetailActivity;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null
     * when none matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void widgetsArePinnedAndDeletedAndKept() throws Exception {
        NewMainActivity activity = Robolectric.setupActivity(NewMainActivity.class);
        LinearLayout widgets = (LinearLayout) activity.findViewById(R.id.contentLayout);
        // In the default layout the water widget is second; pinning must move that same view to
        // the top and save the new order.
        View water = widgets.getChildAt(1);
        withText(water, "置顶").performClick();
        assertEquals(water, widgets.getChildAt(0));
        assertEquals(Arrays.asList("water", "rain", "typhoon"), SharedPreferencesUtil.getWidgetList());
        // Deleting the third widget removes both its view and its key from the saved list.
        withText(widgets.getChildAt(2), "删除").performClick();
        assertEquals(2, widgets.getChildCount());
        assertEquals(Arrays.asList("water", "rain"), SharedPreferencesUtil.getWidgetList());
    }

    @Test
    public void voiceSearchOpensTheOnlyMatchingStation() throws Exception {
        NewMainActivity activity = Robolectric.setupActivity(NewMainActivity.class);
        // Drains any screen started during setup, so the check below sees only what the voice
        // search opens.
        shadowOf(activity).getNextStartedActivity();
        // The property supplies the recognised text. It is cleared in finally so it cannot leak
        // into later voice searches or other tests.
        System.setProperty("iflytek.speech", "余姚");
        try {
            activity.findViewById(R.id.voice).performClick();
            StandInServer.await(() -> {
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(WebWaterDetailActivity.class.getName());
            });
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals("1820", detail.getStringExtra("stcd"));
            // A single match opens the detail screen directly, for station 1820 with type 1.
            assertEquals(1, detail.getIntExtra("type", 0));
        } finally {
            System.clearProperty("iflytek.speech");
        }
        //没有说话
        activity.findViewById(R.id.voice).performClick();
        StandInServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void voiceSearchWithNoneOrSeveralHits() throws Exception {
        NewMainActivity activity = Robolectric.setupActivity(NewMainActivity.class);
        // Waits for the dialog raised at start-up, then resets the record so later reads of the
        // latest dialog see only what the voice search raises.
        StandInServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.reset();
        try {
            System.setProperty("iflytek.speech", "没有这个站");
            // Reset so the wait below cannot match a toast left over from earlier.
            ShadowToast.reset();
            activity.findViewById(R.id.voice).performClick();
            StandInServer.await(() -> "没有找到相关站点".equals(ShadowToast.getTextOfLatestToast()));
            System.setProperty("iflytek.speech", "水库");
            activity.findViewById(R.id.voice).performClick();
            StandInServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "站点列表".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            // Several matches are offered in a dialog titled with the station list; "水库" yields 10
            // items.
            assertEquals(10, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        } finally {
            System.clearProperty("iflytek.speech");
        }
    }

    @Test
    public void settingsShowDeviceInfoAndCheckForUpdates() throws Exception {
        NewMainActivity activity = Robolectric.setupActivity(NewMainActivity.class);
        StandInServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.fragment3).performClick();
        ListView settings = WaterScreensTest.find(activity.findViewById(R.id.settingLayout), ListView.class);
        settings.performItemClick(null, 0, 0);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 shows device and app info, including version 3.2.21.
        assertTrue(shadowOf(info).getMessage().toString().contains("应用版本：3.2.21"));
        ShadowAlertDialog.reset();
        assertEquals("检查更新(当前3.2.21)", settings.getAdapter().getItem(2).toString());
        // Item 2 checks for updates, and the reply leads to the upgrade prompt.
        settings.performItemClick(null, 2, 2);
        StandInServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("检测到新版本，是否升级？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

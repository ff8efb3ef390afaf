/*
 * Drives the NewMainActivity home screen under Robolectric, with the StandInServer rule pointing
 * the app's server addresses at a local HTTP process started fresh for each test. The first test
 * follows startup in order: the update log opens, a background version check raises a dialog whose
 * positive button starts DownloadActivity, the bottom tabs toggle the settings panel, and two back
 * presses exit. The second checks that a tap released at the top of the scroll view hides it and
 * that the hide control shows it again. The third checks that the widget list returned by the
 * editor rebuilds the content column.
 */
package net.caltador.smartwater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caltador.smartwater.activity.DownloadActivity;
import net.caltador.smartwater.activity.NewMainActivity;
import net.caltador.smartwater.activity.UpdateLogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit only applies rules held in public fields, and this one resets the EventBus default and
     * starts the server before every test.
     */
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void homeStartsWithFragmentsTabsAndUpdateOffer() throws Exception {
        final NewMainActivity activity = Robolectric.setupActivity(NewMainActivity.class);
        //首次启动打开更新日志
        Intent first = shadowOf(activity).getNextStartedActivity();
        // Robolectric hands out started intents in order, so the update log must be taken first or
        // the download check below would read it instead.
        assertEquals(UpdateLogActivity.class.getName(), first.getComponent().getClassName());
        //启动时静默检查到新版本
        StandInServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted, so the DownloadActivity intent has been recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        // Only the suffix is compared because the host part is the server's base address, whose
        // port is picked at runtime.
        assertTrue(download.getStringExtra("url").endsWith("htmarket_files/apk/smartwater-2.apk"));

        View setting = activity.findViewById(R.id.settingLayout);
        activity.findViewById(R.id.fragment3).performClick();
        assertEquals(View.VISIBLE, setting.getVisibility());
        // The selected tab's label is drawn in theme_blue.
        assertEquals(activity.getResources().getColor(R.color.theme_blue), ((TextView) activity.findViewById(R.id.text3)).getCurrentTextColor());
        activity.findViewById(R.id.fragment1).performClick();
        assertEquals(View.GONE, setting.getVisibility());

        //默认微件：雨情、水情、台风
        LinearLayout widgets = (LinearLayout) activity.findViewById(R.id.contentLayout);
        // Three children, one for each default widget.
        assertEquals(3, widgets.getChildCount());

        // The first back press only shows the toast; the second, with no time advanced in between,
        // finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void releasingNearTheTopRevealsTheMapAndHideCoversIt() throws Exception {
        NewMainActivity activity = Robolectric.setupActivity(NewMainActivity.class);
        final View scroll = activity.findViewById(R.id.scrollView);
        StandInServer.await(() -> scroll.getVisibility() == View.VISIBLE);
        // Scrolling to the top makes the release happen near the top, which is the case that
        // reveals the map.
        scroll.scrollTo(0, 0);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart, so the gesture is a release with no
        // drag.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        StandInServer.await(() -> scroll.getVisibility() == View.GONE);
        // The edit-widget button is hidden together with the scroll view.
        assertEquals(View.GONE, activity.findViewById(R.id.editWidget).getVisibility());
        activity.findViewById(R.id.hide).performClick();
        StandInServer.await(() -> scroll.getVisibility() == View.VISIBLE);
    }

    @Test
    public void editedWidgetsRebuildTheColumn() throws Exception {
        NewMainActivity activity = Robolectric.setupActivity(NewMainActivity.class);
        // Drains the update-log intent started at launch.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.editWidget).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The editor receives the current list in its default order.
        assertEquals(Arrays.asList("rain", "water", "typhoon"), edit.getStringArrayListExtra("list"));
        Intent result = new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("air quality")));
        // Answering with a one-item list must shrink the column from three children to one.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, result);
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.contentLayout)).getChildCount());
    }
}

/*
 * Opens the settings list on the home screen and checks the feedback dialog, the QR share dialog
 * and the reset-password entry, then that a password changed through ResetActivity is the one
 * accepted at login. openSettings waits for the startup update dialog and clears it before
 * switching tabs, so every dialog checked later is one opened by a settings item. Toasts and
 * dialogs are reset before each step so each wait ends on that step's answer.
 */
package net.caltador.smartwater;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import net.caltador.smartwater.activity.NewMainActivity;
import net.caltador.smartwater.activity.User.LoginActivity;
import net.caltador.smartwater.activity.User.ResetActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static net.caltador.smartwater.WaterScreensTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public StandInServer server = new StandInServer();

    private ListView openSettings(NewMainActivity activity) throws Exception {
        // The startup update dialog appears asynchronously; waiting for it and then resetting
        // keeps it from being mistaken for a settings dialog.
        StandInServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.fragment3).performClick();
        // The settings list is found by type under settingLayout.
        return find(activity.findViewById(R.id.settingLayout), ListView.class);
    }

    @Test
    public void feedbackIsSentAndTheQrCodeSharesTheDownload() throws Exception {
        NewMainActivity activity = Robolectric.setupActivity(NewMainActivity.class);
        ListView settings = openSettings(activity);
        // Settings items are clicked by fixed position: 1 is feedback, 3 the QR code and 4 the
        // password reset.
        settings.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("雨量站7001数据延迟");
        // Cleared so the wait ends on the feedback answer and not on an older toast.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("反馈成功，谢谢", ShadowToast.getTextOfLatestToast());

        // Drops the feedback dialog so the next wait ends only when the QR dialog opens.
        ShadowAlertDialog.reset();
        settings.performItemClick(null, 3, 3);
        StandInServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ArrayList<View> qr = new ArrayList<>();
        // The QR image is located by a content description equal to the APK's download address on
        // the local server.
        String address = server.base + "htmarket_files/apk/smartwater-2.apk";
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()
                .findViewsWithText(qr, address, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, qr.size());
        // The drawable must be a bitmap with a nonzero width.
        assertTrue(((BitmapDrawable) ((ImageView) qr.get(0)).getDrawable()).getBitmap().getWidth() > 0);

        settings.performItemClick(null, 4, 4);
        assertEquals(ResetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aResetPasswordIsTheOneThatLogsIn() throws Exception {
        ResetActivity reset = Robolectric.setupActivity(ResetActivity.class);
        // Form fields are reached by position as on the register screen: phone, new password,
        // confirmation, then the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) reset.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("13800000001");
        ((EditText) form.getChildAt(2)).setText("654321");
        ((EditText) form.getChildAt(3)).setText("654321");
        form.getChildAt(4).performClick();
        StandInServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A successful reset closes the screen.
        assertTrue(reset.isFinishing());

        // Logging in with the new password shows that the server kept the reset within this test.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        StandInServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Exercises login, registration and their refusals against the local server. The login helper
 * fills the account and password fields, clears earlier toasts and clicks the button; expectToast
 * then waits for the server's answer to appear as a toast and compares its text. A successful
 * login must store the phone, password and district in SharedPreferencesUtil and open
 * NewMainActivity, while each refused account must show its reason and open nothing.
 */
package net.caltador.smartwater;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import net.caltador.smartwater.activity.NewMainActivity;
import net.caltador.smartwater.activity.User.LoginActivity;
import net.caltador.smartwater.activity.User.RegisterActivity;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public StandInServer server = new StandInServer();

    private LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.account)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Clearing first means the wait in expectToast can only end on a toast from this attempt;
        // a toast left by an earlier call would otherwise end it at once.
        ShadowToast.reset();
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    private void expectToast(String text) throws Exception {
        // The login answer arrives on another thread, so the main looper is run until a toast
        // exists.
        StandInServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginStoresTheUserAndOpensHome() throws Exception {
        LoginActivity activity = login("13800000002", "123456");
        expectToast("登录成功");
        assertEquals("13800000002", SharedPreferencesUtil.getPhone());
        assertEquals("123456", SharedPreferencesUtil.getPassword());
        // The district is never typed, so it can only come from the login answer.
        assertEquals("yy", SharedPreferencesUtil.getDistrict());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedLoginsShowTheirReason() throws Exception {
        // Each account triggers a different refusal; because login resets the toasts every time,
        // each expectToast waits for the new answer.
        login("13800000001", "wrong");
        expectToast("密码错误");
        login("13900000000", "123456");
        expectToast("用户不存在");
        login("13800000003", "123456");
        expectToast("用户已被禁用");
        LoginActivity activity = login("13800000004", "123456");
        expectToast("用户审核未通过");
        // A refused login must not start any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity activity = login("", "");
        // Empty fields are refused without waiting, so the toast is already shown when the click
        // returns.
        assertEquals("手机号或密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRegisteredUserWaitsForApproval() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // The register fields have no ids used here and are reached by position under the content
        // view: child 1 phone, 2 password, 3 confirmation, 4 the submit button, so reordering that
        // layout breaks this test.
        ViewGroup form = (ViewGroup) register.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) form.getChildAt(0);
        ((EditText) layout.getChildAt(1)).setText("13700000009");
        ((EditText) layout.getChildAt(2)).setText("abc");
        ((EditText) layout.getChildAt(3)).setText("abd");
        layout.getChildAt(4).performClick();
        // The mismatch is caught before any request, so no wait is needed.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) layout.getChildAt(3)).setText("abc");
        ShadowToast.reset();
        layout.getChildAt(4).performClick();
        expectToast("提交成功");
        // A freshly registered account is refused until it is approved.
        login("13700000009", "abc");
        expectToast("用户审核未通过");
    }
}

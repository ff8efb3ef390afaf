package net.caltador.smartwater;

import android.widget.TextView;

import net.caltador.smartwater.activity.User.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.login).performClick();
        assertEquals("手机号或密码不能为空", ShadowToast.getTextOfLatestToast());
    }
}

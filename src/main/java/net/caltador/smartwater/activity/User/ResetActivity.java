/*
 * Shows the shared account form for a password reset, posting to the ResetPsd action; the form
 * does the validation, submission and closing.
 */
package net.caltador.smartwater.activity.User;

import android.os.Bundle;

import net.caltador.smartwater.activity.BaseActivity;

/**
 * 重置密码：手机号与两次密码，提交到 ResetPsd!USER，成功后关闭
 */
public class ResetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AccountForm(this, "重置密码", "重置", "ResetPsd");
    }
}

/*
 * Shows the shared account form titled for registration and posting to the Register action; the
 * form validates, submits and closes the page on success.
 */
package net.caltador.smartwater.activity.User;

import android.os.Bundle;

import net.caltador.smartwater.activity.BaseActivity;

/**
 * 注册新用户：手机号与两次密码，提交到 Register!USER，成功后关闭
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AccountForm(this, "注册新用户", "注册", "Register");
    }
}

package net.caltador.smartwater.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.caltador.smartwater.core.MyApplication;

/**
 * 所有页面的基类：登记到 MyApplication，以便一次关闭全部页面
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeActivity(this);
        super.onDestroy();
    }
}

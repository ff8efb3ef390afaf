package net.caltador.smartwater.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.caltador.smartwater.R;
import net.caltador.smartwater.core.MyApplication;

/**
 * 所有页面的基类：登记到 MyApplication，以便一次关闭全部页面；可用带标题栏的列表页
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
    }

    //带标题栏（返回关闭本页）的列表页，返回其中的列表
    protected ListView setListScreen(String title) {
        setContentView(R.layout.activity_update_log);
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeActivity(this);
        super.onDestroy();
    }
}

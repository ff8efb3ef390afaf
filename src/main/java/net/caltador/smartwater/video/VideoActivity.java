/*
 * Shows the saved video server address and user name. The stored JSON from SharedPreferencesUtil
 * is parsed with Gson into the video SDK's ServInfo. If parsing yields null, a not-logged-in
 * message is shown instead.
 */
package net.caltador.smartwater.video;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hikvision.vmsnetsdk.ServInfo;

import net.caltador.smartwater.activity.BaseActivity;
import net.caltador.smartwater.util.SharedPreferencesUtil;

/**
 * 视频监控：显示当前登录的视频服务器与用户
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServInfo servInfo = new Gson().fromJson(SharedPreferencesUtil.getServInfoNow(), ServInfo.class);
        TextView textView = new TextView(this);
        textView.setText(servInfo == null ? "未登录视频服务器"
                : "视频服务器：" + servInfo.serverAddress + "\n用户：" + servInfo.userName);
        setContentView(textView);
    }
}

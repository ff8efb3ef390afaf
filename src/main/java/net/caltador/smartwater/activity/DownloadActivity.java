/*
 * Downloads a package named by the "url" extra on a background thread into the external cache dir,
 * or the internal one if there is none. Progress travels as DownloadEvent posts that onEvent
 * applies on the UI thread, and the finished file is streamed into a PackageInstaller session. The
 * installer's reply comes back as an intent to this activity (SINGLE_TOP), handled by onNewIntent.
 * If that reply starts a fresh instance, it has no "url", so onCreate passes it straight to
 * onNewIntent and skips the download. Events carry the url so each page only reacts to its own
 * download.
 */
package net.caltador.smartwater.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caltador.smartwater.bean.DownloadEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 下载安装包（extra "url"），显示进度，下载完交给系统安装程序；安装程序的回复（无 "url"）回到本页处理
 */
public class DownloadActivity extends BaseActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Null when the page was started by the installer's reply; such a page never registers with
     * EventBus, which is why onDestroy unregisters only when this is set.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(this);
        textView.setText("正在下载");
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(textView);
        layout.addView(progressBar);
        setContentView(layout);
        url = getIntent().getStringExtra("url");
        // No "url" means this instance exists only to show an install result, so the download
        // setup below is skipped.
        if (url == null) {
            onNewIntent(getIntent());
            return;
        }
        // Registered before the thread starts so none of its events can be missed.
        EventBus.getDefault().register(this);

        // The file takes the last path segment of the url, e.g. a url ending in /app.apk saves to
        // app.apk.
        final File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                url.substring(url.lastIndexOf('/') + 1));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The final event carries "file" on success or "error" on any exception; onEvent
                // tells them apart by which key is present.
                Map<String, Object> map = new HashMap<>();
                map.put("url", url);
                try {
                    download(url, file);
                    map.put("file", file);
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("error", e.toString());
                }
                EventBus.getDefault().post(new DownloadEvent(map));
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        if (url != null) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //安装程序的回复：需用户确认时打开它给的确认页，否则显示结果
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing status reads as failure.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The installer supplies its own confirmation screen as EXTRA_INTENT; the final status
            // arrives in a later intent to this method.
            startActivity((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
        } else if (status == PackageInstaller.STATUS_SUCCESS) {
            textView.setText("安装完成");
        } else {
            textView.setText("安装失败");
        }
    }

    private void download(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Status 400 or above throws, so run() posts an "error" event instead of saving an error
        // page as the package.
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        // This is -1 when the server sends no length; progress then stays 0 until the success
        // event sets it to 100.
        int total = connection.getContentLength();
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        long done = 0;
        int last = -1;
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            done += n;
            // done is a long so done*100 can't overflow an int on files over about 21 MB; e.g.
            // 4096 of 8192 bytes gives 50.
            int progress = total > 0 ? (int) (done * 100 / total) : 0;
            // Posts only when the whole percent changes, so a download with a known length sends
            // at most 101 progress events, not one per buffer.
            if (progress != last) {
                last = progress;
                Map<String, Object> map = new HashMap<>();
                map.put("url", url);
                map.put("progress", progress);
                EventBus.getDefault().post(new DownloadEvent(map));
            }
        }
        out.close();
        in.close();
    }

    @Subscribe
    public void onEvent(final DownloadEvent event) {
        // Events are posted from the download thread, so the views are touched only inside
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> data = event.getData();
                // Events from a download of a different url are ignored.
                if (!url.equals(data.get("url"))) return;
                if (data.containsKey("progress")) {
                    progressBar.setProgress((Integer) data.get("progress"));
                    textView.setText("正在下载 " + data.get("progress") + "%");
                } else if (data.containsKey("file")) {
                    progressBar.setProgress(100);
                    textView.setText("下载完成");
                    install((File) data.get("file"));
                } else {
                    textView.setText("下载失败");
                }
            }
        });
    }

    //交给系统安装程序（targetSdk 24 起不能再用 file:// 地址）
    private void install(File file) {
        try {
            // Copies the file into a new full-install session and commits it; the result is
            // reported later through the PendingIntent to onNewIntent.
            PackageInstaller installer = getPackageManager().getPackageInstaller();
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            OutputStream out = session.openWrite(file.getName(), 0, file.length());
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // fsync flushes the written bytes to storage before the session is committed.
            session.fsync(out);
            in.close();
            out.close();
            // SINGLE_TOP delivers the reply to this instance's onNewIntent when it is still on
            // top; using sessionId as the request code keeps PendingIntents for different sessions
            // apart.
            Intent intent = new Intent(this, DownloadActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            //可变：安装程序要填入状态与确认页
            PendingIntent pendingIntent = PendingIntent.getActivity(this, sessionId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // Commit returns at once; the install itself proceeds and reports asynchronously.
            session.commit(pendingIntent.getIntentSender());
            session.close();
        } catch (Exception e) {
            e.printStackTrace();
            textView.setText("安装失败");
        }
    }
}

/*
 * Hosts the home screen, where a map layer sits behind a scroll view that holds the home content,
 * with a settings panel toggled from the bottom tabs. onCreate adds the three fragments, wires the
 * scroll gestures that snap between the map and the content, and sets up voice search, whose
 * recognised text goes through querySite, handle and jumpToDetail to open a station detail screen.
 * Update checks for this app and for the companion video package post a form to the update server
 * and offer a DownloadActivity link when the server reports a higher version code. Registration
 * with the default EventBus lasts from onCreate to onDestroy.
 */
package net.caltador.smartwater.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.RainAndWater.WebRainDetailActivity;
import net.caltador.smartwater.activity.RainAndWater.WebWaterDetailActivity;
import net.caltador.smartwater.bean.EditWidgetEvent;
import net.caltador.smartwater.bean.UpdateEvent;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.SharedPreferencesUtil;
import net.caltador.smartwater.fragment.HomeMainFragment;
import net.caltador.smartwater.fragment.HomeMapFragment;
import net.caltador.smartwater.fragment.SettingFragment;
import net.caltador.smartwater.view.ObservableScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMainActivity extends BaseActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until then, so the
     * first press never exits.
     */
    private long pressTime = 0;
    /**
     * Holds the home content fragment; scrolling it to MyApplication.heightPixels covers the map
     * and scrolling it to 0 reveals it.
     */
    private ObservableScrollView scrollView;
    /**
     * Edit button, shown only while the content view is visible and the home tab is selected.
     */
    private ImageView editWidget;
    /**
     * Built once by initDialog and shown only between onBeginOfSpeech and onEndOfSpeech.
     */
    private Dialog voiceDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        ImageView hide = (ImageView) findViewById(R.id.hide);
        RelativeLayout voice = (RelativeLayout) findViewById(R.id.voice);

        final FrameLayout settingLayout = (FrameLayout) findViewById(R.id.settingLayout);
        LinearLayout fragment1Layout = (LinearLayout) findViewById(R.id.fragment1);
        LinearLayout fragment3Layout = (LinearLayout) findViewById(R.id.fragment3);
        final ImageView icon1 = (ImageView) findViewById(R.id.icon1);
        final TextView text1 = (TextView) findViewById(R.id.text1);
        final ImageView icon3 = (ImageView) findViewById(R.id.icon3);
        final TextView text3 = (TextView) findViewById(R.id.text3);
        editWidget = (ImageView) findViewById(R.id.editWidget);

        // Registered here and unregistered in onDestroy, so onEvent(UpdateEvent) only fires while
        // this activity exists.
        EventBus.getDefault().register(this);

        FragmentManager manager = getFragmentManager();
        manager.beginTransaction().add(R.id.mapLayout, HomeMapFragment.newInstance()).commit();
        manager.beginTransaction().add(R.id.scrollView, HomeMainFragment.newInstance()).commit();
        manager.beginTransaction().add(R.id.settingLayout, SettingFragment.newInstance()).commit();

        // Starts with the content covering the map.
        hideMap();

        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            // heightPixels doubles as a "no gesture in progress" marker: the first touch event
            // after a reset copies the current scroll position into oldy as the gesture's start.
            int oldy = MyApplication.heightPixels;
            int y;
            // Snap threshold of 80 dp in pixels; with density 3.0 this is 240 px.
            int distance = (int) (80 * MyApplication.density);


            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Only records the latest vertical offset; the snap decision waits for ACTION_UP.
                // The oldy parameter here shadows the field and is unused.
                this.y = y;
            }

            @Override
            public void onTouchEvent(MotionEvent e) {
                // Captures the start position once per gesture, because the field is reset to
                // heightPixels after every release.
                if (oldy == MyApplication.heightPixels) {
                    oldy = y;
                }
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release: a downward drag of more than distance covers the map; so
                        // does stopping within distance of the bottom; anything higher reveals it.
                        // With heightPixels 1920 and distance 240, 1000 to 1300 hides the map
                        // (drag 300), 1000 to 1700 hides it (1700 ≥ 1680), 1000 to 1100 shows it,
                        // and a release at 1920 or more does nothing.
                        if (y - oldy > distance && y < MyApplication.heightPixels) {
                            hideMap();
                        } else if (y >= MyApplication.heightPixels - distance && y < MyApplication.heightPixels) {
                            hideMap();
                        } else if (y < MyApplication.heightPixels - distance) {
                            showMap();
                        }
                        // Resets the marker so the next gesture records a new start position.
                        oldy = MyApplication.heightPixels;
                        break;
                }
            }
        });

        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMap();
            }
        });

        initDialog();

        // Created once and captured by the click handler, so every click uses the same recognizer
        // instance.
        final SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(this, null);
        recognizer.setParameter("asr_ptt", "0");
        // With the plain result type, getResultString returns the recognised text itself, which is
        // used directly as the search key.
        recognizer.setParameter("result_type", "plain");
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click while listening ends the session instead of starting another.
                if (recognizer.isListening()) {
                    recognizer.stopListening();
                    return;
                }
                // A new listener is passed on each start, and the dialog follows the speech
                // boundaries reported to it.
                recognizer.startListening(new RecognizerListener() {
                    @Override
                    public void onVolumeChanged(int volume, byte[] bytes) {

                    }

                    @Override
                    public void onBeginOfSpeech() {
                        voiceDialog.show();
                    }

                    @Override
                    public void onEndOfSpeech() {
                        voiceDialog.dismiss();
                    }

                    @Override
                    public void onResult(RecognizerResult recognizerResult, boolean b) {
                        // Each non-empty result fires its own station search; the boolean flag is
                        // not checked, so every result the recognizer delivers triggers one query.
                        String data = recognizerResult.getResultString();
                        if (data.isEmpty()) return;
                        querySite(data);
                    }

                    @Override
                    public void onError(SpeechError speechError) {
                        Toast.makeText(getApplicationContext(), speechError.getPlainDescription(true), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {

                    }
                });
            }
        });


        // Switches to the home tab only when the settings panel is showing; the panel's visibility
        // is the sole record of which tab is selected.
        fragment1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    settingLayout.setVisibility(View.GONE);
                    text1.setTextColor(getResources().getColor(R.color.theme_blue));
                    icon1.setImageResource(R.mipmap.zhsl_shouye_p);
                    text3.setTextColor(getResources().getColor(R.color.text_gray));
                    icon3.setImageResource(R.mipmap.zhsl_shezhi_n);
                    // The edit button comes back only if the content view is visible, since with
                    // the map revealed it stays hidden.
                    if (scrollView.getVisibility() == View.VISIBLE) {
                        editWidget.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        fragment3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens settings only from the home tab, and hides the edit button because it
                // applies to the home content.
                if (settingLayout.getVisibility() == View.GONE) {
                    settingLayout.setVisibility(View.VISIBLE);
                    text1.setTextColor(getResources().getColor(R.color.text_gray));
                    icon1.setImageResource(R.mipmap.zhsl_shouye_n);
                    text3.setTextColor(getResources().getColor(R.color.theme_blue));
                    icon3.setImageResource(R.mipmap.zhsl_shezhi_p);
                    editWidget.setVisibility(View.GONE);
                }
            }
        });

        editWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity subscribes only to UpdateEvent, so this event is handled by other
                // subscribers on the default bus.
                EventBus.getDefault().post(new EditWidgetEvent());
            }
        });

        // Both startup checks run after the layout and listeners are set up; the video plugin
        // check runs only when that package is installed.
        if (SharedPreferencesUtil.isFirstBootAfterUpdate()) {
            startActivity(new Intent(this, UpdateLogActivity.class));
        }
        if (hasApp()) {
            checkVideoNewVersion();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Exits only when two presses fall within 2000 ms: a press at 10000 stores the time, and a
        // second at 11500 calls finishAll, while one at 12500 just restarts the window.
        if (System.currentTimeMillis() - pressTime < 2000) {
            MyApplication.finishAll();
        } else {
            pressTime = System.currentTimeMillis();
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEvent(UpdateEvent event) {
        // The event value becomes the auto flag of checkNewVersion, which decides whether an
        // "already latest" toast appears.
        checkNewVersion(event.getValue());
    }

    private void initDialog() {
        View voiceView = View.inflate(this, R.layout.dialog_voice, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(voiceView);
        // Built without buttons; dismissal is left to onEndOfSpeech.
        voiceDialog = builder.create();
    }


    /**
     * Posts the appid form field and compares the returned version with MyApplication.versionCode;
     * when auto is true the user hears nothing unless an update exists. Malformed JSON and network
     * errors are only printed.
     */
    public void checkNewVersion(final boolean auto) {
        String url = MyApplication.NewUpdateServerIP + "htmarket/getAppVersion!public";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int version = jsonObject.getInt("version");
                    final String apkfile = jsonObject.getString("apkfile");
                    // A strictly higher server version offers the upgrade; an equal or lower one
                    // counts as current.
                    if (version > MyApplication.versionCode) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewMainActivity.this);
                        builder.setMessage("检测到新版本，是否升级？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The download address joins the update server root, the apk
                                // folder and the file name from the response.
                                String url = MyApplication.NewUpdateServerIP + "htmarket_files/apk/" + apkfile;
                                Intent intent = new Intent(NewMainActivity.this, DownloadActivity.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.show();
                    }else {
                        if (!auto) {
                            Toast.makeText(getApplicationContext(), "已经是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", "zhsl_phone_new");
                return params;
            }
        };
        MyApplication.mQueue.add(request);
    }

    /**
     * Reports true only when a package with the video plugin's name is installed and has a
     * non-null versionName; checkVideoNewVersion is called only on true.
     */
    private boolean hasApp() {
        //获取系统已经安装的应用的包信息
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            if (packageInfo.versionName!=null && "net.caltador.phone.swvideo".equals(packageInfo.packageName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Same request and dialog flow as checkNewVersion but with the video plugin's appid, and the
     * server version is compared with the installed plugin's version code from getVerCode.
     */
    public void checkVideoNewVersion() {
        String url = MyApplication.NewUpdateServerIP + "htmarket/getAppVersion!public";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Defaults hold if parsing fails; unlike checkNewVersion, the comparison below
                // still runs with version 0 and a null file name.
                int version=0;
                String apkfile=null;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    version = jsonObject.getInt("version");
                    apkfile = jsonObject.getString("apkfile");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (version > getVerCode()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewMainActivity.this);
                    builder.setMessage("视频插件检测到新版本，是否升级？");
                    // Copied into a final local so the click listener can capture it.
                    final String finalApkfile = apkfile;
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = MyApplication.NewUpdateServerIP + "htmarket_files/apk/" + finalApkfile;
                            Intent intent = new Intent(NewMainActivity.this, DownloadActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("appid", "zhsl_phone_video_new");
                return params;
            }
        };
        MyApplication.mQueue.add(request);
    }

    /**
     * Returns the installed video plugin's version code, or -1 when the package is not found.
     */
    private int getVerCode() {
        int versionCode=-1;
        try {
            versionCode = getPackageManager().getPackageInfo("net.caltador.phone.swvideo", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void showMap() {
        // The flag is set before scrolling and cleared in the delayed task, so it stays true for
        // the whole 500 ms animation window.
        scrollView.showMap = true;
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Scrolling to the top slides the content away to reveal the map, and the edit
                // button hides with it.
                scrollView.smoothScrollTo(0, 0);
                editWidget.setVisibility(View.GONE);
            }
        });
        // After 500 ms the content view is removed from layout so touches reach the map.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.setVisibility(View.GONE);
                scrollView.showMap = false;
            }
        }, 500);
    }

    private void hideMap() {
        // Posting defers the work to the view's message queue, so a call from onCreate runs after
        // the current callback returns.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Visibility is restored first because showMap sets the view to GONE, and a gone
                // view would not scroll.
                scrollView.setVisibility(View.VISIBLE);
                editWidget.setVisibility(View.VISIBLE);
                // Scrolling by a full screen height moves the content over the map.
                scrollView.smoothScrollTo(0, MyApplication.heightPixels);
            }
        });
    }

    private void querySite(String key) {
        // The key is URL-encoded because it is free speech text placed in the query string; this
        // constructor form sends a GET.
        String url = MyApplication.ServerIP + "SmartWaterServices/SearchSite!SYQ?key=" + Uri.encode(key);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // Any response that is not a JSON array is only printed, so the user sees no
                    // feedback.
                    handle(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        MyApplication.mQueue.add(request);
    }

    private void handle(final JSONArray jsonArray) {
        // Zero matches show a toast, one match opens its detail screen directly, and several
        // matches open a picker.
        if (jsonArray.length() == 0) {
            Toast.makeText(getApplicationContext(), "没有找到相关站点", Toast.LENGTH_SHORT).show();
        } else if (jsonArray.length() == 1) {
            try {
                JSONObject obj = jsonArray.getJSONObject(0);
                jumpToDetail(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String[] siteNames = new String[jsonArray.length()];
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Labels are built as name plus a type suffix; an STTP code outside A to E is
                    // appended as its raw code.
                    String name = jsonObject.getString("STNM");
                    String type = jsonObject.getString("STTP");
                    switch (type) {
                        case "A":
                            type = "(雨量站)";
                            break;
                        case "B":
                            type = "(水位站)";
                            break;
                        case "C":
                            type = "(水库)";
                            break;
                        case "D":
                            type = "(潮位站)";
                            break;
                        case "E":
                            type = "(蒸发站)";
                            break;
                    }
                    siteNames[i] = name + type;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("站点列表");
            // The list positions match the array indices, so the chosen index reads the same JSON
            // object back for jumpToDetail.
            builder.setItems(siteNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(which);
                        jumpToDetail(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    /**
     * Routes by STTP: A opens the rain detail screen, while B, C and D open the water detail
     * screen with type extras 1, 3 and 2; E shows a toast, and any other code does nothing. A
     * missing field aborts the jump and is only printed.
     */
    private void jumpToDetail(JSONObject jsonObject) {
        try {
            String type = jsonObject.getString("STTP");
            String name = jsonObject.getString("STNM");
            String stcd = jsonObject.getString("STCD");
            switch (type) {
                case "A":
                    Intent intentRain = new Intent(this, WebRainDetailActivity.class);
                    intentRain.putExtra("name", name);
                    intentRain.putExtra("stcd", stcd);
                    startActivity(intentRain);
                    break;
                case "B":
                    Intent intentWater = new Intent(this, WebWaterDetailActivity.class);
                    intentWater.putExtra("name", name);
                    intentWater.putExtra("stcd", stcd);
                    intentWater.putExtra("type", 1);
                    startActivity(intentWater);
                    break;
                case "C":
                    Intent intentReservoir = new Intent(this, WebWaterDetailActivity.class);
                    intentReservoir.putExtra("name", name);
                    intentReservoir.putExtra("stcd", stcd);
                    intentReservoir.putExtra("type", 3);
                    startActivity(intentReservoir);
                    break;
                case "D":
                    Intent intentTide = new Intent(this, WebWaterDetailActivity.class);
                    intentTide.putExtra("name", name);
                    intentTide.putExtra("stcd", stcd);
                    intentTide.putExtra("type", 2);
                    startActivity(intentTide);
                    break;
                case "E":
                    Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

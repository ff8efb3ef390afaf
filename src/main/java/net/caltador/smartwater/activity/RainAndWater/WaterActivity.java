/*
 * Hosts a list fragment and a map fragment for water data, with four drop-down filter popups, a
 * search box fed by keyboard or iFlytek speech input, an all/mine toggle and a refresh button. The
 * activity only wires views and state. The data work goes through protected methods that are empty
 * here: search, requestData, the four initPopupWindow methods, handleData and showAllData. The
 * wiring calls them, for example the text watcher calls search and responseListener passes a
 * usable reply to handleData. setData sends results out through EventBus rather than to the
 * fragments directly.
 */
package net.caltador.smartwater.activity.RainAndWater;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.BaseActivity;
import net.caltador.smartwater.fragment.WaterListFragment;
import net.caltador.smartwater.fragment.WaterMapFragment;
import net.caltador.smartwater.util.SharedPreferencesUtil;

public class WaterActivity extends BaseActivity {
    /**
     * One popup per filter button, each shown as a drop-down anchored under its button.
     */
    PopupWindow mPopWindow1, mPopWindow2, mPopWindow3, mPopWindow4;
    /**
     * filterButton2 is a local in onCreate, so only buttons 1, 3 and 4 are fields.
     */
    RelativeLayout filterButton1, filterButton3, filterButton4;
    TextView filterText1, filterText2, filterText3;
    TextView arrows1;
    CheckBox checkBox;
    TextView title;
    /**
     * Created in onCreate and dismissed by both shared Volley listeners and in onDestroy.
     */
    ProgressDialog progressDialog;

    /**
     * Tracks which fragment is visible and decides the switch button's label and the next toggle
     * direction.
     */
    private boolean isShowMap = false;
    /**
     * True while the "all" tab is active; the tab handlers return early when that state is already
     * in effect, so showAllData runs only on a real change.
     */
    private boolean isShowAll = true;
    private EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout inflates with the flood-season
        // or normal colours.
        if (SharedPreferencesUtil.isFloodSeason()) {
            setTheme(R.style.AppTheme_Orange);
        } else {
            setTheme(R.style.AppTheme_Blue);
        }
        setContentView(R.layout.activity_water);

        arrows1 = (TextView) findViewById(R.id.arrows1);
        final TextView arrows2 = (TextView) findViewById(R.id.arrows2);
        final TextView arrows3 = (TextView) findViewById(R.id.arrows3);
        final TextView arrows4 = (TextView) findViewById(R.id.arrows4);

        RelativeLayout voiceButton = (RelativeLayout) findViewById(R.id.voice);
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back);
        search = (EditText) findViewById(R.id.name);
        final TextView switchButton = (TextView) findViewById(R.id.switchButton);
        filterButton1 = (RelativeLayout) findViewById(R.id.filterButton1);
        final RelativeLayout filterButton2 = (RelativeLayout) findViewById(R.id.filterButton2);
        filterButton3 = (RelativeLayout) findViewById(R.id.filterButton3);
        filterButton4 = (RelativeLayout) findViewById(R.id.filterButton4);
        filterText1 = (TextView) findViewById(R.id.filter1);
        filterText2 = (TextView) findViewById(R.id.filter2);
        filterText3 = (TextView) findViewById(R.id.filter3);
        title = (TextView) findViewById(R.id.title);
        final TextView showAll = (TextView) findViewById(R.id.showAll);
        final TextView showMe = (TextView) findViewById(R.id.showMe);
        ImageButton refresh = (ImageButton) findViewById(R.id.refresh);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);//窗口使用半透明格式
        //下面是fragment的初始化和弹出菜单的初始化
        final int blue = getResources().getColor(R.color.theme_blue);
        // Both fragments are created up front; the map fragment is attached later, already hidden.
        final WaterListFragment listFragment = new WaterListFragment();
        final WaterMapFragment mapFragment = new WaterMapFragment();
        final FragmentManager manager = getFragmentManager();
        //接下来是加载中的progressdialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在加载");

        // Created without a content view; the last argument makes each popup focusable, so it
        // takes touches and the back key while shown.
        mPopWindow1 = new PopupWindow(null, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        mPopWindow2 = new PopupWindow(null, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        mPopWindow3 = new PopupWindow(null, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        mPopWindow4 = new PopupWindow(null, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);

        // On older Android versions a popup only dismisses on an outside touch when it has a
        // background, so an empty drawable is set.
        mPopWindow1.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow2.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow3.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow4.setBackgroundDrawable(new BitmapDrawable());

        //允许响应弹窗外部的触摸
        mPopWindow1.setOutsideTouchable(true);
        mPopWindow2.setOutsideTouchable(true);
        mPopWindow3.setOutsideTouchable(true);
        mPopWindow4.setOutsideTouchable(true);

        initPopupWindow1();
        initPopupWindow2();
        initPopupWindow3();
        initPopupWindow4();

        //语音输入
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        // Must run after createRecognizer because setParam writes to mIat.
        setParam();
        //语音产生的对话框
        final RecognizerDialog mIatDialog = new RecognizerDialog(this, mInitListener);
        mIatDialog.setListener(mRecognizerDialogListener);
        //这里来切换列表
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowMap) {
                    // Uses hide and show rather than replace, so both fragments stay attached and
                    // keep their state across toggles.
                    manager.beginTransaction().hide(mapFragment).show(listFragment).commit();
                    switchButton.setText("地图");
                    isShowMap = false;
                } else {
                    manager.beginTransaction().hide(listFragment).show(mapFragment).commit();
                    switchButton.setText("列表");
                    isShowMap = true;
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WaterActivity.this.finish();
            }
        });

        filterButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening flips the arrow to -180 degrees, and the popup's dismiss listener turns
                // it back, so each arrow follows its own popup.
                mPopWindow1.showAsDropDown(filterButton1);
                rotateyAnim2(arrows1);
            }
        });

        filterButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow2.showAsDropDown(filterButton2);
                rotateyAnim2(arrows2);
            }
        });

        filterButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow3.showAsDropDown(filterButton3);
                rotateyAnim2(arrows3);
            }
        });

        filterButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow4.showAsDropDown(filterButton4);
                rotateyAnim2(arrows4);
            }
        });

        mPopWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateyAnim1(arrows1);
            }
        });

        mPopWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateyAnim1(arrows2);
            }
        });

        mPopWindow3.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateyAnim1(arrows3);
            }
        });
        mPopWindow4.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateyAnim1(arrows4);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lowercased but not trimmed before it reaches search.
                String inputText = charSequence.toString().toLowerCase();
                search(inputText);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIatDialog.show();
            }
        });


        showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowAll)
                    return;
                isShowAll = true;
                // Runs before the tab visuals are updated; the selected tab gets white background
                // styling with blue text.
                showAllData(true);
                showAll.setTextColor(blue);
                showAll.setBackgroundResource(R.drawable.tabswitch_left_normal);
                showMe.setTextColor(Color.WHITE);
                showMe.setBackgroundResource(R.drawable.tabswitch_right_focus);
            }
        });

        showMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isShowAll)
                    return;
                isShowAll = false;
                showAllData(false);
                showAll.setTextColor(Color.WHITE);
                showAll.setBackgroundResource(R.drawable.tabswitch_left_focus);
                showMe.setTextColor(blue);
                showMe.setBackgroundResource(R.drawable.tabswitch_right_normal);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData();
            }
        });
        // The list fragment is added first so that it appears immediately.
        manager.beginTransaction().add(R.id.contentLayout, listFragment).commit();
        //延迟添加并隐藏地图fragment
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                manager.beginTransaction().hide(listFragment).add(R.id.contentLayout, mapFragment).hide(mapFragment).show(listFragment).commitAllowingStateLoss();
            }
        }, 300);
    }

    /**
     * 语音识别对象
     */
    private SpeechRecognizer mIat;
    /**
     * 初始化监听器。
     */
    private final InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // Any code other than ErrorCode.SUCCESS is shown in a toast, so the user sees the
            // numeric code.
            if (code != ErrorCode.SUCCESS) {
                Toast.makeText(getApplicationContext(), "初始化失败，请检查录音权限，" +
                        "错误码：" + code, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs the delayed map-fragment add; onDestroy clears it.
     */
    protected final Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending map-fragment add so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();
        // 退出时释放识别对象
        mIat.cancel();
        // cancel stops any recognition in progress before destroy releases the recognizer.
        mIat.destroy();
    }

    /**
     * 语音听写UI
     */
    private final RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // This can be called several times per utterance, with isLast false and then true, and
            // each chunk is appended; asr_ptt "0" keeps punctuation out of the chunks.
            setText(results.getResultString());
        }

        @Override
        public void onError(SpeechError error) {
            Toast.makeText(getApplicationContext(), error.getPlainDescription(true) + "." +
                    "请检查录音权限", Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * 参数设置
     */
    private void setParam() {
        // 设置返回结果格式
        mIat.setParameter("result_type", "plain");
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", "mandarin");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "0");
    }

    /**
     * A null argument is ignored; anything else is posted on the default EventBus to its
     * registered subscribers.
     */
    protected void setData(Serializable o) {
        if (o == null)
            return;
        EventBus.getDefault().post(o);
    }

    /**
     * Appends rather than replaces, so spoken text follows what is already typed; the setText call
     * triggers the search TextWatcher.
     */
    private void setText(String str) {
        String curString = search.getText().toString();
        search.setText(curString + str);
    }

    /**
     * 让箭头转回去
     */
    private void rotateyAnim1(View view) {
        // Returns the arrow from -180 to 0 degrees over 500 ms, the reverse of rotateyAnim2.
        ObjectAnimator.ofFloat(view, "rotation", -180, 0).setDuration(500).start();
    }

    /**
     * 让箭头翻转
     */
    private void rotateyAnim2(View view) {
        ObjectAnimator.ofFloat(view, "rotation", 0, -180).setDuration(500).start();
    }

    /**
     * Shared success listener: it always dismisses the progress dialog first. A null, empty,
     * "error" or "null" body gives a server-error toast, and any other body goes to handleData.
     */
    final Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismiss();
            Log.d("TAG", s);
            if (s == null || s.length() <= 0 || s.equals("error") || s.equals("null")) {
                Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                return;
            }
            handleData(s);
        }
    };

    /**
     * Shared failure listener: it dismisses the dialog, tells the user to retry and logs the error
     * with its stack trace.
     */
    final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "获取数据异常，请退出重试", Toast.LENGTH_SHORT).show();
            Log.e("TAG", volleyError.getMessage(), volleyError);
        }
    };

    /**
     * Receives lowercased search text on every text change, including spoken text appended by
     * setText; empty here.
     */
    protected void search(String name) {
    }


    /**
     * Called by the refresh button; empty here.
     */
    protected void requestData() {
    }

    /**
     * Called once in onCreate after the popup's background and outside-touch settings are applied;
     * empty here, as are the other three popup methods.
     */
    protected void initPopupWindow1() {
    }

    protected void initPopupWindow2() {
    }

    protected void initPopupWindow3() {
    }

    protected void initPopupWindow4() {
    }

    /**
     * Receives only response bodies that passed responseListener's checks; empty here.
     */
    protected void handleData(String s) {
    }

    /**
     * Receives true when switching to the all tab and false for the mine tab, only on a real
     * change; empty here.
     */
    protected void showAllData(boolean flag) {
    }

}

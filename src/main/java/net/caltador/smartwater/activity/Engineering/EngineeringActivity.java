/*
 * Hosts a searchable engineering-records screen with a list and a map fragment, voice input into
 * the search box and three drop-down filter popups, and leaves loading, filtering and searching to
 * subclasses through the empty hook methods. onCreate shows a progress dialog, adds the list
 * fragment at once and the map fragment 300 ms later. Each Event received bumps a counter, and the
 * second one calls loadData. Results travel through setData, which closes the dialog and posts
 * them on the default EventBus. Network replies go through responseListener, which passes them to
 * handleData and caches them in a private file named after the concrete subclass.
 */
package net.caltador.smartwater.activity.Engineering;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.BaseActivity;
import net.caltador.smartwater.core.Event;
import net.caltador.smartwater.fragment.EngineeringListFragment;
import net.caltador.smartwater.fragment.EngineeringMapFragment;
import net.caltador.smartwater.util.SharedPreferencesUtil;

public class EngineeringActivity extends BaseActivity {

    /**
     * Counts Event posts received; loadData runs only when it reaches exactly 2.
     */
    private int fragmentCompleteNumber;

    /**
     * True while the map fragment is the visible one; drives the toggle button's text and which
     * fragment is shown next.
     */
    private boolean isShowMap = false;

    private SpeechRecognizer mIat;

    private EditText search;
    /**
     * Package-private so subclasses can relabel the title and filters and grey out the first
     * filter.
     */
    TextView arrows1, title, filter1, filter2, filter3;
    RelativeLayout filterButton1, filterButton3;
    PopupWindow mPopWindow1, mPopWindow2, mPopWindow3;
    /**
     * Hold the grid positions currently selected in each popup; subclasses toggle entries and read
     * them when filtering.
     */
    List<Integer> filterList1, filterList2, filterList3;

    private ProgressDialog progressDialog;

    //语音配置
    private final InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                Toast.makeText(getApplicationContext(), "初始化失败，请检查录音权限，" + "错误码：" + code, Toast.LENGTH_SHORT).show();
            }
        }
    };
    //听写监听器
    private final RecognizerDialogListener mRecognizerDialogListener
            = new RecognizerDialogListener() {

        // 识别结果。
        public void onResult(RecognizerResult results, boolean isLast) {
            // The recognised text is appended to the search box, which fires the TextWatcher and
            // so runs search with the combined text.
            String text = results.getResultString();
            setText(text);
        }

        //识别回调错误.
        public void onError(SpeechError error) {
            Toast.makeText(getApplicationContext(), error.getPlainDescription(true) + ".请检查录音权限", Toast.LENGTH_SHORT).show();
        }
    };

    private final Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 300 ms map-fragment transaction so it cannot run against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();

        EventBus.getDefault().unregister(this);
        mIat.cancel();
        mIat.destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any fragment is added so the Event posts that count toward loadData
        // are not missed.
        EventBus.getDefault().register(this);

        // The theme must be chosen before setContentView, otherwise the inflated views keep the
        // default theme.
        if (SharedPreferencesUtil.isFloodSeason()) {
            setTheme(R.style.AppTheme_Orange);
        } else {
            setTheme(R.style.AppTheme_Blue);
        }
        setContentView(R.layout.activity_engineering);

        arrows1      = (TextView) findViewById(R.id.arrows1);
        TextView arrows2 = (TextView) findViewById(R.id.arrows2);
        TextView arrows3 = (TextView) findViewById(R.id.arrows3);

        RelativeLayout voice    = (RelativeLayout) findViewById(R.id.voice);
        RelativeLayout back     = (RelativeLayout) findViewById(R.id.back);
        search                  = (EditText) findViewById(R.id.name);
        final TextView iconMap  = (TextView) findViewById(R.id.switchButton);

        filterButton1 = (RelativeLayout) findViewById(R.id.filterButton1);
        RelativeLayout filterButton2 = (RelativeLayout) findViewById(R.id.filterButton2);
        filterButton3 = (RelativeLayout) findViewById(R.id.filterButton3);

        filter1 = (TextView) findViewById(R.id.filter1);
        filter2 = (TextView) findViewById(R.id.filter2);
        filter3 = (TextView) findViewById(R.id.filter3);

        title = (TextView) findViewById(R.id.title);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Created before the initPopupWindow hooks run below, so subclass overrides can capture
        // and use these lists.
        filterList1 = new ArrayList<>();
        filterList2 = new ArrayList<>();
        filterList3 = new ArrayList<>();

        final Fragment listFragment = new EngineeringListFragment();
        final Fragment mapFragment  = new EngineeringMapFragment();

        FragmentManager manager = getFragmentManager();

        progressDialog = new ProgressDialog(EngineeringActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在加载");
        // Stays up until setData or a response listener dismisses it.
        progressDialog.show();

        //筛选窗口
        mPopWindow1 = new PopupWindow(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow2 = new PopupWindow(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow3 = new PopupWindow(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // dismiss it, which in turn fires the dismiss listeners that rotate the arrows back.
        mPopWindow1.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow2.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow3.setBackgroundDrawable(new BitmapDrawable());

        mPopWindow1.setOutsideTouchable(true);
        mPopWindow2.setOutsideTouchable(true);
        mPopWindow3.setOutsideTouchable(true);

        //重写方法
        initPopupWindow1();
        initPopupWindow2();
        initPopupWindow3();

        //语音模块初始化
        mIat = SpeechRecognizer.createRecognizer(EngineeringActivity.this, mInitListener);
        setParam();
        final RecognizerDialog dialog = new RecognizerDialog(EngineeringActivity.this, mInitListener);
        dialog.setListener(mRecognizerDialogListener);

        //切换列表、地图
        iconMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fragments stay added; switching only hides one and shows the other, so each
                // keeps its state.
                if (isShowMap) {
                    manager.beginTransaction().hide(mapFragment).show(listFragment).commit();
                    iconMap.setText("地图");
                    isShowMap = false;
                } else {
                    manager.beginTransaction().hide(listFragment).show(mapFragment).commit();
                    iconMap.setText("列表");
                    isShowMap = true;
                }
            }
        });

        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //语音输入
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        //筛选行政区划
        filterButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow1.showAsDropDown(filterButton1);
                rotateyAnim2(arrows1);
            }
        });

        //筛选孔宽
        filterButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow2.showAsDropDown(filterButton2);
                rotateyAnim2(arrows2);
            }
        });

        //筛选流量
        filterButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow3.showAsDropDown(filterButton3);
                rotateyAnim2(arrows3);
            }
        });

        //动画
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

        //重写搜索
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke triggers a full search over the subclass's current data, using
                // the lowercased text.
                String tag = s.toString().toLowerCase();
                search(tag);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        FragmentTransaction ft = manager.beginTransaction();
        // Only the list fragment is added at first; the map follows after a delay.
        ft.add(R.id.contentLayout, listFragment).commit();
        //延时添加地图页
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The map is added hidden and the list is re-shown. commitAllowingStateLoss avoids
                // an exception if the state was already saved when the delayed task runs.
                manager.beginTransaction().hide(listFragment).add(R.id.contentLayout, mapFragment).hide(mapFragment)
                        .show(listFragment).commitAllowingStateLoss();
            }
        }, 300);

    }

    //参数设置
    private void setParam() {
        // Configures the recognizer for plain-text Mandarin Chinese results.
        mIat.setParameter("result_type", "plain");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");
        mIat.setParameter("asr_ptt", "0");
    }

    //分发数据
    public void setData(Serializable data) {
        // The first data delivered closes the loading spinner; later calls, such as searches and
        // filter changes, just post again.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Whatever list the caller passes is posted on the default EventBus for its subscribers.
        EventBus.getDefault().post(data);
    }

    //语音输入框
    private void setText(String input) {
        String text = search.getText().toString();
        search.setText(text + input);
    }

    //保存基础数据
    public void saveData(String name, String data) {
        try {
            // Overwrites name + ".txt" in app-private storage. Failures are only printed, so a
            // missing cache just means the next load goes to the network.
            FileOutputStream nos = openFileOutput(name + ".txt", Context.MODE_PRIVATE);
            nos.write(data.getBytes());
            nos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取保存数据
    public String readData(String name) {
        FileInputStream is;
        String readString = null;
        try {
            is = openFileInput(name + ".txt");
            // Reads the whole file in one call, sized by available(). Returns null when the file
            // is absent or any error occurs, and callers treat that as "not cached".
            byte[] data = new byte[is.available()];
            is.read(data);
            readString = new String(data, "UTF-8");

            try{
                is.close();
            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return readString;
    }

    @Subscribe
    public void onEvent(Event event) {
        // Only the second Event triggers loadData; a third or later one is counted but ignored.
        fragmentCompleteNumber++;
        if (fragmentCompleteNumber == 2) {
            loadData();
        }
    }

    //旋转效果
    private void rotateyAnim1(View view) {
        // Turns an arrow back from -180° to 0° over 500 ms when its popup closes.
        ObjectAnimator.ofFloat(view, "rotation", -180f, 0f).setDuration(500).start();
    }

    private void rotateyAnim2(View view) {
        // Turns an arrow from 0° to -180° over 500 ms when its popup opens.
        ObjectAnimator.ofFloat(view, "rotation", 0f, -180f).setDuration(500).start();
    }

    /**
     * Empty hooks that subclasses override to fill popups, fetch data, parse it and search it.
     */
    public void initPopupWindow1() {

    }

    public void initPopupWindow2() {

    }

    public void initPopupWindow3() {

    }

    public void loadData() {

    }

    public void search(String tag) {

    }

    public void handleData(String data) {

    }

    final Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Dismissed even for an empty reply; an empty or null reply is neither parsed nor
            // cached.
            progressDialog.dismiss();
            Log.d("TAG", response);

            if (response == null || response.length() <= 0) {
                return;
            }

            // Parsed before caching, so the cached text is the same text the screen was built
            // from.
            handleData(response);

            // The cache file name follows the concrete subclass, e.g. a GateActivity reply lands
            // in "gate.txt", which GateActivity.loadData reads back.
            if (EngineeringActivity.this instanceof  ReservoirActivity) {
                saveData("reservoir", response);
            } else if (EngineeringActivity.this instanceof GateActivity) {
                saveData("gate", response);
            } else if (EngineeringActivity.this instanceof PumpActivity) {
                saveData("pump", response);
            } else if (EngineeringActivity.this instanceof IntakeActivity) {
                saveData("intake", response);
            } else if (EngineeringActivity.this instanceof DikeActivity) {
                saveData("dike", response);
            }
        }
    };

    final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The spinner is closed and the user told to retry; nothing is cached, so the next
            // load tries the network again.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "获取数据异常，请退出重试", Toast.LENGTH_SHORT).show();
            Log.e("TAG", error.getMessage(), error);
        }
    };

}

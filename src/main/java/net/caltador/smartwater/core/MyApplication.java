/*
 * Keeps process-wide state in static fields that onCreate fills once at app start: the preferences
 * file, one Volley request queue, screen metrics, the package version and the server addresses
 * read from string resources. Pages register and unregister themselves in a static list so
 * finishAll can close all of them at once. Other code reads these statics directly, so their
 * values exist only after this onCreate has run.
 */
package net.caltador.smartwater.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import net.caltador.smartwater.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局状态：偏好设置、请求队列、屏幕尺寸、版本、服务器地址与打开的页面
 */
public class MyApplication extends Application {

    public static SharedPreferences sp;
    public static RequestQueue mQueue;

    public static int widthPixels;
    public static int heightPixels;
    public static float density;
    public static int width;//屏幕宽度(dp)

    public static String versionName;
    public static int versionCode;

    public static int CONSTANS_WATER_TYPE;//1河道 2潮位 3水库 4雨量
    public static int CONSTANS_TYPE_RAIN;//0今天 1昨天 2前天 3三天 4七天
    public static int CONSTANS_ENGINEERING_TYPE;//0水库 1水闸 2泵站 3堤防 4取水口

    //服务器地址，见 res/values/config.xml
    public static String ServerIP;
    public static String NewUpdateServerIP;
    public static String CompanyServerIP;
    public static String typhoonUrl;
    public static String VideoUrl;
    public static String IsoUrl;
    public static String ContourServerIP;
    public static String FlashFloodUrl;

    /**
     * Holds every page registered by BaseActivity until its onDestroy removes it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        sp = getSharedPreferences("smartwater", Context.MODE_PRIVATE);
        mQueue = Volley.newRequestQueue(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        density = metrics.density;
        // E.g. 1080 px at density 3.0 gives 360 dp; the cast drops any fraction.
        width = (int) (widthPixels / density);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, versionName stays null and versionCode stays 0.
            e.printStackTrace();
        }

        ServerIP = getString(R.string.server_ip);
        NewUpdateServerIP = getString(R.string.new_update_server_ip);
        CompanyServerIP = getString(R.string.company_server_ip);
        typhoonUrl = getString(R.string.typhoon_url);
        VideoUrl = getString(R.string.video_url);
        IsoUrl = getString(R.string.iso_url);
        ContourServerIP = getString(R.string.contour_server_ip);
        FlashFloodUrl = getString(R.string.flash_flood_url);
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Looping over a copy keeps the loop valid even if the list changes during it; pages
        // already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing drops the references at once; the later removeActivity calls from onDestroy
        // then find nothing to remove.
        activities.clear();
    }
}

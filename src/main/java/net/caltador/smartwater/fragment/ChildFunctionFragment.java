/*
 * Shows a grid of function tiles for one menu group and routes each tap to a screen. getInstance
 * stores the group key in the arguments, and onCreateView reads it back and asks DataUtil for the
 * tile labels. FunctionAdapter turns each label into a sized tile whose click picks an activity by
 * its label text. The video tile instead runs a two-step login: videoLogin posts to the video web
 * service, then loginVideoMonitor logs into the returned server on a worker thread, saves the
 * server info and opens VideoActivity. The reply handlers check getActivity() before touching the
 * UI, because the fragment may be detached by then.
 */
package net.caltador.smartwater.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;

import java.util.List;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.Engineering.DikeActivity;
import net.caltador.smartwater.activity.Engineering.GateActivity;
import net.caltador.smartwater.activity.Engineering.IntakeActivity;
import net.caltador.smartwater.activity.Engineering.PumpActivity;
import net.caltador.smartwater.activity.Engineering.ReservoirActivity;
import net.caltador.smartwater.activity.FlowActivity;
import net.caltador.smartwater.activity.RainAndWater.AreaRainfallActivity;
import net.caltador.smartwater.activity.RainAndWater.RainActivity;
import net.caltador.smartwater.activity.RainAndWater.ResWaterActivity;
import net.caltador.smartwater.activity.RainAndWater.RiverWaterActivity;
import net.caltador.smartwater.activity.RainAndWater.TideActivity;
import net.caltador.smartwater.activity.RainAndWater.TimeRainActivity;
import net.caltador.smartwater.activity.WebViewActivity;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.MacUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;
import net.caltador.smartwater.video.VideoActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("ValidFragment")
public class ChildFunctionFragment extends Fragment {
    /**
     * Group key from the arguments. It stays null if the fragment was created without arguments,
     * and is passed as is to DataUtil.getFunctionList.
     */
    private String index;

    /**
     * Factory that puts the key in the arguments bundle, which the system restores when it
     * recreates the fragment; a constructor argument would not survive that.
     */
    public static Fragment getInstance(String index) {
        Fragment fragment = new ChildFunctionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_child_function, null);
        GridView gridView = view.findViewById(R.id.gridView);
        Bundle arguments = getArguments();
        if (arguments != null) {
            index = arguments.getString("index");
        }
        // The adapter keeps this list for the life of the view; each label serves as both display
        // text and click key.
        gridView.setAdapter(new FunctionAdapter(DataUtil.getFunctionList(index)));
        return view;
    }

    /**
     * Builds mobile_id from the telephony device id, or from the secure ANDROID_ID when that id is
     * null. An exception here leaves deviceId at its initial value, and the request is still sent.
     */
    @SuppressLint("MissingPermission")
    private void videoLogin() {
        String deviceId = "";
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (telephonyManager.getDeviceId() != null) {
                deviceId = telephonyManager.getDeviceId();
            } else {
                deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Form POST to the "login" endpoint under MyApplication.VideoUrl. The reply is JSON with
        // success and msg, plus a data object when success is true.
        RequestParams params = new RequestParams(MyApplication.VideoUrl + "login");
        params.addBodyParameter("username", "<VIDEO_USERNAME>");
        params.addBodyParameter("password", "<VIDEO_PASSWORD>");
        params.addBodyParameter("isRSA", "1");
        params.addBodyParameter("mobile_id", deviceId);
        params.addBodyParameter("mobile", "true");

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The screen may be gone by the time the reply comes.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    // msg is read before success is checked, so a reply without msg goes to the
                    // catch block even when success is true.
                    final String msg = jsonObject.getString("msg");

                    if (success) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String server_str = data.getString("serverStr");
                        String sever_port = data.getString("serverPort");
                        // Joined here as "host:port" and split back at the last colon in
                        // loginVideoMonitor.
                        String server_address = server_str + ":" + sever_port;
                        String username = data.getString("userName");
                        String password = data.getString("passWord");
                        loginVideoMonitor(server_address, username, password);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "视频服务器异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean b) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "视频服务器异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void loginVideoMonitor(final String address, final String userName, final String password) {
        final ServInfo servInfo = new ServInfo();
        final String macAddress = MacUtil.getMac(getActivity());
        final String addressWithoutPort = address.substring(0, address.lastIndexOf(":"));
        // The SDK login call runs off the main thread. Its result is posted back to the main
        // looper because Toast and startActivity must run there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // last argument is the host without the scheme prefix
                final boolean resultBoolean = VMSNetSDK.getInstance().login(addressWithoutPort, userName, password,
                        macAddress, servInfo, addressWithoutPort.substring(addressWithoutPort.indexOf("//") + 2));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment can be detached while the login runs, and getActivity()
                        // then returns null.
                        if (getActivity() == null) return;
                        if (resultBoolean) {
                            // servInfo, which was passed to the login call, is stored as JSON
                            // through SharedPreferencesUtil before VideoActivity is started.
                            SharedPreferencesUtil.setServInfoNow(new Gson().toJson(servInfo));
                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "视频监测获取失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the update server for the version record of a fixed app id, then opens the "apkfile" it
     * names with ACTION_VIEW, leaving the download to whatever app handles that URL.
     */
    private void getPlugin() {
        String url = MyApplication.NewUpdateServerIP + "htmarket/getAppVersion!public?appid=zhsl_phone_video_new";

        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Log.d("TAG", result);
                        // A null or empty body does nothing.
                        if (null != result && result.length() > 0) {
                            String apkfile = null;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                apkfile = jsonObject.getString("apkfile");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Returning here means no link is opened when the JSON is
                                // malformed or lacks apkfile.
                                return;
                            }
                            Uri uri = Uri.parse(MyApplication.NewUpdateServerIP + "htmarket_files/apk/" + apkfile);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                    }
                });
        // The request runs only once it is added to the shared Volley queue held in MyApplication.
        MyApplication.mQueue.add(request);
    }

    /**
     * Scans the installed packages in order for one fixed package name. A package whose
     * versionName is null is passed over even if its name matches.
     */
    private boolean hasApp() {
        PackageManager pm = getActivity().getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            PackageInfo p = pinfo.get(i);
            if (p.versionName != null) {
                String app = p.packageName;
                if ("net.caltador.phone.swvideo".equals(app)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adapter over the label list. Only getCount and getView carry data; getItem and getItemId
     * return fixed values.
     */
    class FunctionAdapter extends BaseAdapter {
        private final List<String> list;

        private FunctionAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new tile is inflated on every call and the recycled view is ignored, so each call
            // builds a fresh click listener bound to position i.
            View inflate = View.inflate(getActivity(), R.layout.griditem_function, null);
            RelativeLayout layout = inflate.findViewById(R.id.layout);
            TextView textView = inflate.findViewById(R.id.textView);
            ImageView imageView = inflate.findViewById(R.id.imageView);
            // Fits three tiles per row, with height at 0.8 of width; for example, widthPixels 1080
            // gives 360 by 288 pixels.
            int width = MyApplication.widthPixels / 3;
            inflate.setLayoutParams(new AbsListView.LayoutParams(width, (int) (width * 0.8)));
            textView.setText(list.get(i));
            // DataUtil.getIconId maps the label to a drawable resource.
            imageView.setBackgroundResource(DataUtil.getIconId(list.get(i)));

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty label makes its tile ignore taps.
                    if (list.get(i).equals("")) return;
                    // intent stays null for the video and not-yet-open cases, so only the
                    // remaining labels start an activity below.
                    Intent intent = null;
                    switch (list.get(i)) {
                        case "水库":
                            intent = new Intent(getActivity(), ReservoirActivity.class);
                            break;
                        case "水闸":
                            intent = new Intent(getActivity(), GateActivity.class);
                            break;
                        case "泵站":
                            intent = new Intent(getActivity(), PumpActivity.class);
                            break;
                        case "堤防":
                            intent = new Intent(getActivity(), DikeActivity.class);
                            break;
                        case "取水口":
                            intent = new Intent(getActivity(), IntakeActivity.class);
                            break;
                        case "河道水情":
                            intent = new Intent(getActivity(), RiverWaterActivity.class);
                            break;

                        case "实时潮位":
                            intent = new Intent(getActivity(), TideActivity.class);
                            break;
                        case "水库水情":
                            intent = new Intent(getActivity(), ResWaterActivity.class);
                            break;
                        case "点雨量":
                            intent = new Intent(getActivity(), RainActivity.class);
                            break;
                        case "时雨量":
                            intent = new Intent(getActivity(), TimeRainActivity.class);
                            break;
                        case "流量流速":
                            intent = new Intent(getActivity(), FlowActivity.class);
                            break;
                        case "面雨量":
                            intent = new Intent(getActivity(), AreaRainfallActivity.class);
                            break;

                        // Starts the asynchronous login chain; VideoActivity opens later from
                        // loginVideoMonitor if the login succeeds.
                        case "视频监控":
                            videoLogin();
                            break;
                        case "收文":
                        case "发文":
                        case "公文库":
                        case "日程安排":
                        case "通知公告":
                        case "公务箱":
                            // These labels only show a notice that the function is not open yet.
                            Toast.makeText(getActivity().getApplicationContext(), "功能暂未开放", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            // Any other label opens the web view screen, with the label passed as
                            // the "name" extra.
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("name", list.get(i));
                            break;
                    }
                    if (intent != null) {
                        // A failure to start the activity is printed instead of crashing the tap.
                        try {
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
            return inflate;
        }
    }
}

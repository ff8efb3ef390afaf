/*
 * A settings screen built as a plain list, where the tapped position selects an action. The
 * actions are a device info dialog, a feedback dialog that posts to the server, an update check
 * sent over EventBus, a QR code dialog for the app download, and the password reset screen.
 * Creating the fragment posts UpdateEvent(true), while the menu item posts UpdateEvent(false);
 * whichever subscriber receives UpdateEvent performs the check. Network calls go through the
 * shared Volley queue in MyApplication and report back by toast or dialog.
 */
package net.caltador.smartwater.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.caltador.smartwater.activity.User.ResetActivity;
import net.caltador.smartwater.bean.UpdateEvent;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 设置：设备信息、意见反馈、检查更新、二维码分享、修改密码
 */
public class SettingFragment extends Fragment {

    /**
     * Factory without arguments; it is equivalent to the constructor.
     */
    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //启动时静默检查更新
        EventBus.getDefault().post(new UpdateEvent(true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        // The case numbers in the switch below must match the order of DataUtil.getSettingList().
        // A position with no case does nothing.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, DataUtil.getSettingList()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        showDeviceInfo();
                        break;
                    case 1:
                        showFeedback();
                        break;
                    case 2:
                        // Posts false, unlike the true posted from onCreate, so the subscriber can
                        // tell a menu request from the startup check.
                        EventBus.getDefault().post(new UpdateEvent(false));
                        break;
                    case 3:
                        shareQRCode();
                        break;
                    case 4:
                        startActivity(new Intent(getActivity(), ResetActivity.class));
                        break;
                }
            }
        });
        return listView;
    }

    private void showDeviceInfo() {
        // Read-only dialog. The OK button has no listener and only closes it.
        new AlertDialog.Builder(getActivity())
                .setTitle("设备信息")
                .setMessage("设备型号：" + Build.MODEL + "\n安卓版本：" + Build.VERSION.RELEASE
                        + "\n应用版本：" + MyApplication.versionName)
                .setPositiveButton("确定", null)
                .show();
    }

    private void showFeedback() {
        // Declared final so the positive button's listener can read the text typed into it.
        final EditText editText = new EditText(getActivity());
        editText.setHint("请输入您的意见");
        new AlertDialog.Builder(getActivity())
                .setTitle("意见反馈")
                .setView(editText)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes whitespace-only input count as empty. For example, "   "
                        // becomes "", shows the toast, and sends no request.
                        String content = editText.getText().toString().trim();
                        if (content.equals("")) {
                            Toast.makeText(getActivity().getApplicationContext(), "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            sendFeedback(content);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * POST whose form body comes from getParams. Any successful response shows the thank-you
     * toast, whatever its body; a Volley error shows the network toast.
     */
    private void sendFeedback(final String content) {
        String url = MyApplication.ServerIP + "SmartWaterServices/Feedback!USER";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(getActivity().getApplicationContext(), "反馈成功，谢谢", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity().getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("phoneno", SharedPreferencesUtil.getPhone());
                params.put("content", content);
                return params;
            }
        };
        MyApplication.mQueue.add(request);
    }

    //二维码内容为应用的下载地址
    private void shareQRCode() {
        // Fetches the app version record. Its "apkfile" value is appended to the files path to
        // form the address that goes into the QR code.
        String url = MyApplication.NewUpdateServerIP + "htmarket/getAppVersion!public?appid=zhsl_phone_new";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String apkfile = new JSONObject(response).getString("apkfile");
                    String address = MyApplication.NewUpdateServerIP + "htmarket_files/apk/" + apkfile;
                    ImageView imageView = new ImageView(getActivity());
                    // The bitmap side is 240 scaled by MyApplication.density. For example, density
                    // 2.0 gives a 480 by 480 pixel image.
                    imageView.setImageBitmap(createQRCode(address, (int) (240 * MyApplication.density)));
                    // The address is stored as the content description so accessibility services
                    // can read what the code encodes.
                    imageView.setContentDescription(address);
                    new AlertDialog.Builder(getActivity()).setTitle("扫码下载").setView(imageView)
                            .setPositiveButton("确定", null).show();
                } catch (JSONException | WriterException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity().getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.mQueue.add(request);
    }

    /**
     * Encodes content into a size by size BitMatrix, then copies it into an ARGB pixel array row
     * by row.
     */
    private static Bitmap createQRCode(String content, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Row-major index: pixel (x, y) lands at y * size + x. For example, with size 480,
                // (3, 2) goes to 963. Set modules become black and all others white.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}

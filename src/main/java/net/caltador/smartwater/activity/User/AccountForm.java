/*
 * Builds the whole screen in code for the given activity: a title, a phone field, two password
 * fields and a submit button. The click handler trims the inputs, checks that phone and password
 * are filled and that both passwords match, and only then submits. Submitting posts phoneno and
 * psd as form parameters to "SmartWaterServices/<action>!USER" on the shared Volley queue. The
 * reply's JSON status picks a toast, and status "1" also closes the activity. Callers only need to
 * construct it after super.onCreate.
 */
package net.caltador.smartwater.activity.User;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import net.caltador.smartwater.core.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册与重置密码共用的表单：手机号、密码、确认密码，提交到 ServerIP 的 USER 接口
 */
class AccountForm {
    private final Activity activity;
    /**
     * Package-private so code in the same package can read the fields directly.
     */
    final EditText phone, password, password2;

    AccountForm(Activity activity, String title, String buttonText, final String action) {
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels, e.g. 48 px at density 3.0.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(20);
        layout.addView(titleView);
        phone = addField(layout, "手机号", InputType.TYPE_CLASS_PHONE);
        password = addField(layout, "密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password2 = addField(layout, "确认密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button submit = new Button(activity);
        submit.setText(buttonText);
        layout.addView(submit);
        activity.setContentView(layout);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneS = phone.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                // The checks run in order, so an empty field is reported before a mismatch; the
                // confirm field is trimmed as well, so surrounding spaces never count as a
                // difference.
                if (phoneS.equals("") || pwd.equals("")) {
                    toast("手机号或密码不能为空");
                } else if (!pwd.equals(password2.getText().toString().trim())) {
                    toast("两次输入的密码不一致");
                } else {
                    submit(action, phoneS, pwd);
                }
            }
        });
    }

    private EditText addField(LinearLayout layout, String hint, int inputType) {
        EditText editText = new EditText(activity);
        editText.setHint(hint);
        editText.setInputType(inputType);
        layout.addView(editText);
        return editText;
    }

    private void toast(String text) {
        Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    //status：1成功，0手机号或密码为空，-1用户不存在，6用户已存在
    private void submit(String action, final String phoneS, final String pwd) {
        String url = MyApplication.ServerIP + "SmartWaterServices/" + action + "!USER";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String status;
                try {
                    // A reply that isn't JSON or lacks "status" becomes "4", which falls through
                    // to the unknown-error toast.
                    status = new JSONObject(response).getString("status");
                } catch (JSONException e) {
                    status = "4";
                }
                switch (status) {
                    case "1":
                        toast("提交成功");
                        // Only success closes the form; every other status leaves the entered
                        // values for another try.
                        activity.finish();
                        break;
                    case "0":
                        toast("用户名或密码为空");
                        break;
                    case "-1":
                        toast("用户不存在");
                        break;
                    case "6":
                        toast("用户已存在");
                        break;
                    default:
                        toast("未知错误");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toast("网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("phoneno", phoneS);
                params.put("psd", pwd);
                return params;
            }
        };
        MyApplication.mQueue.add(request);
    }
}

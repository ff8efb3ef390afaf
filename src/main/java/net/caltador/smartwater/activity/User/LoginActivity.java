/*
 * Login screen that checks the phone number and password are filled in, posts them with the device
 * ID through the shared Volley queue and acts on the status code the server returns. On success it
 * saves the user name, phone, password, auto-login flag, app type and district through
 * SharedPreferencesUtil, opens NewMainActivity and finishes. Other codes only show a toast. The
 * activity adds itself to MyApplication's list on create and removes itself on destroy, and it
 * reports resume and pause to Umeng analytics.
 */
package net.caltador.smartwater.activity.User;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.NewMainActivity;
import net.caltador.smartwater.core.MyApplication;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private EditText account;//手机号
    private EditText password;//密码
    /**
     * Stays null when the device ID cannot be read, and is then sent as the text null.
     */
    private String deviceID;//手机ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        account = (EditText) findViewById(R.id.account);
        password = (EditText) findViewById(R.id.password);
        TextView login = (TextView) findViewById(R.id.login);
        TextView register = (TextView) findViewById(R.id.register);
        TextView reset = (TextView) findViewById(R.id.reset);

        //4.4以及以上版本支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A translucent status bar plus a tint view lets the login colour show behind the
            // status bar; the API level check keeps older systems on the default bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //设置状态栏颜色
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            // 使用颜色资源
            tintManager.setStatusBarTintResource(R.color.login_blue);
        }

        //获取手机设备号
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can throw, for example a SecurityException when phone-state permission is
        // missing; the exception is only logged, so the screen still opens.
        try {
            deviceID = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //登陆按钮点击事件
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountS = account.getText().toString().trim();
                String passwordS = password.getText().toString().trim();

                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // sends no request.
                if (accountS.equals("") || passwordS.equals(""))
                    Toast.makeText(getApplicationContext(), "手机号或密码不能为空", Toast.LENGTH_SHORT).show();
                else {//提交登陆
                    login(accountS, passwordS);
                }
            }
        });

        //注册按钮点击事件
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
            }
        });

        //重置按钮
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, ResetActivity.class);
                startActivity(i);
            }
        });

        // Paired with removeActivity in onDestroy.
        MyApplication.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so that Umeng can time the session on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeActivity(this);
        super.onDestroy();
    }

    //登陆
    private void login(final String phone, final String pwd) {
        // Sends phoneno, psd, isRSA and mobile_id as POST form fields. Volley delivers both
        // callbacks on the main thread, so they can show toasts and start activities directly.
        String url = MyApplication.ServerIP + "SmartWaterServices/Login!USER";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String phoneno = null, status = null, appType = null,judge=null;
                        // All four keys must be present. A missing key or a body that is not JSON
                        // throws, and the catch then forces status 4 even if status itself was
                        // read, so the user sees the unknown-error toast.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            status = jsonObject.getString("status");
                            phoneno = jsonObject.getString("phoneno");
                            appType=jsonObject.getString("apptype");
                            judge=jsonObject.getString("district");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            status = "4";
                        }

                        // A status not listed here, such as 6, falls through with no toast and no
                        // action.
                        switch (status) {
                            case "-1"://用户不存在
                                Toast.makeText(getApplicationContext(), "用户不存在", Toast.LENGTH_SHORT).show();
                                break;
                            case "0"://用户名或密码为空
                                Toast.makeText(getApplicationContext(), "用户名或密码为空", Toast.LENGTH_SHORT).show();
                                break;
                            case "1"://登陆成功
                                Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();

                                //获取用户名
                                SharedPreferencesUtil.setUserName(phoneno);
                                //把手机号，密码，自动登录的情况，以及应用的状态存储下来
                                SharedPreferencesUtil.setPhone(phone);
                                SharedPreferencesUtil.setPassword(pwd);
                                SharedPreferencesUtil.setAutoLogin(true);
                                // Only the exact value zhsl is kept; any other apptype, including
                                // an empty one, is stored as zhfx.
                                if (appType.equals("zhsl"))
                                SharedPreferencesUtil.setAppType("zhsl");/*干旱预警 */
                                else
                                SharedPreferencesUtil.setAppType("zhfx");/*防汛防台 */
                                SharedPreferencesUtil.setDistrict(judge);

                                // Calling finish() after startActivity takes the login screen off
                                // the back stack, so pressing back on the main screen does not
                                // return here.
                                Intent i = new Intent(LoginActivity.this, NewMainActivity.class);
                                startActivity(i);
                                finish();
                                break;
                            case "2"://密码错误
                                Toast.makeText(getApplicationContext(), "密码错误", Toast.LENGTH_SHORT).show();
                                break;
                            case "3"://用户被禁用
                                Toast.makeText(getApplicationContext(), "用户已被禁用", Toast.LENGTH_SHORT).show();
                                break;
                            case "4"://未知异常
                                Toast.makeText(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
                                break;
                            case "5"://审核未通过
                                Toast.makeText(getApplicationContext(), "用户审核未通过", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, whether a timeout, no connection or an HTTP error status,
                // ends here with the same network toast.
                error.printStackTrace();

                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("phoneno", phone);
                params.put("psd", pwd);
                params.put("isRSA", "1");
                // Concatenating with an empty string turns a null device ID into the text null
                // instead of putting a null value in the map.
                params.put("mobile_id", deviceID + "");
                return params;
            }
        };

        //设置超时时间
        request.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Before joining the shared queue, the request gets a policy of 20000 ms per attempt with
        // Volley's default retry count and backoff multiplier.
        MyApplication.mQueue.add(request);
    }

    //退出程序
    @Override
    public void onBackPressed() {
        // super finishes this activity, then MyApplication.finishAll runs, so pressing back on the
        // login screen exits the app.
        super.onBackPressed();
        MyApplication.finishAll();
    }

    /**
     * Fetches a comma-separated list from the data field, keeps only entries exactly 11 characters
     * long and writes them comma-joined to a private file. For example, data
     * 12345678901,abc,10987654321 is saved as 12345678901,10987654321.
     */
    private void test(){
        StringRequest request = new StringRequest("http://water-server.example:8080/SmartWaterServices/findAllSimplePsd!USER", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    String s = jsonObject.getString("data");
                    String[] phones = s.split(",");
                    String write = "";
                    for (int i=0;i<phones.length;i++){
                        if (phones[i].length()==11){
                            write += phones[i];
                            write += ",";
                        }
                    }
                    // Every kept entry is followed by a comma, so only the last one is stripped;
                    // an empty result stays empty.
                    if (write.endsWith(","))
                        write = write.substring(0,write.length()-1);

                    try {
                        FileOutputStream fOut = LoginActivity.this.openFileOutput("findAllSimple.txt" , Context.MODE_PRIVATE);
                        fOut.write(write.getBytes());
                        fOut.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Request failures are ignored, and nothing is written.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MyApplication.mQueue.add(request);
    }

}

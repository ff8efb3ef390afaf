/*
 * Builds a titled list and queues a Volley GET for flow data on the shared request queue. On reply
 * it parses a JSON array of FlowBean into one two-line row per station. A reply that fails to
 * parse shows a server-error toast and leaves the rows as they were; a network error shows a retry
 * toast.
 */
package net.caltador.smartwater.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

import net.caltador.smartwater.bean.FlowBean;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.JsonUtil;

import java.util.List;

/**
 * 流量流速：各测站的时间、水位、流量
 */
public class FlowActivity extends BaseActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = setListScreen("流量流速");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);

        String url = MyApplication.ServerIP + "SmartWaterServices/QueryFlow!SYQ";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<FlowBean> list;
                try {
                    // Any RuntimeException from parsing is caught here, so malformed JSON only
                    // produces a toast.
                    list = JsonUtil.fromJson(response, new TypeToken<List<FlowBean>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clearing first makes each reply replace earlier rows.
                adapter.clear();
                for (FlowBean bean : list) {
                    // Name and time on the first line, level in m and flow in m³/s on the second.
                    adapter.add(bean.getSTNM() + "  " + bean.getTm() + "\n水位 " + bean.getZ() + "m  流量 " + bean.getQ() + "m³/s");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "获取数据异常，请退出重试", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.mQueue.add(request);
    }
}

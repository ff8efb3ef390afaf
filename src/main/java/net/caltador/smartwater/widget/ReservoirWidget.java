/*
 * Shows a one-line reservoir summary in a home widget: the constructor builds the text view and
 * issues a GET at once, and refresh repeats the same request. The reply is parsed as a list of
 * ResWaterBean, and a reservoir counts as over the flood limit when its stsw parses to a larger
 * number than its kzsw.
 */
package net.caltador.smartwater.widget;

import android.content.Context;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import net.caltador.smartwater.bean.ResWaterBean;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.JsonUtil;

import java.util.List;

/**
 * 水库工情：水库总数与超汛限（stsw > kzsw）的个数
 */
public class ReservoirWidget extends Widget {
    private final TextView textView;

    public ReservoirWidget(Context context) {
        super(context, "reservoir");
        textView = newTextContent();
        contentView = textView;
        request();
    }

    private void request() {
        String url = MyApplication.ServerIP + "SmartWaterServices/QueryRsvSq!SYQ";
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<ResWaterBean> list;
                try {
                    // If parsing throws, the stack trace is printed and the text keeps whatever it
                    // showed before.
                    list = JsonUtil.fromJson(response, new TypeToken<List<ResWaterBean>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
                int over = 0;
                for (ResWaterBean bean : list) {
                    try {
                        // The test is strictly greater: stsw "12.5" against kzsw "12.0" counts,
                        // but "12.0" against "12.0" does not. A null or non-numeric value throws,
                        // which skips only that entry, and the entry still counts toward the
                        // total.
                        if (Double.parseDouble(bean.getStsw()) > Double.parseDouble(bean.getKzsw())) over++;
                    } catch (RuntimeException e) {
                        //没有水位或汛限的水库不计
                    }
                }
                textView.setText("水库 " + list.size() + " 座，超汛限 " + over + " 座");
            }
        });
    }

    @Override
    protected void refresh() {
        request();
    }
}

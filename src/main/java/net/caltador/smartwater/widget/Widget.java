/*
 * Base of each home-screen widget: a subclass supplies contentView and refresh, and getView wraps
 * that content under a header row with a title and refresh, pin and delete actions. The frame is
 * built once and cached, so contentView must be assigned before the first getView call, and later
 * reassignments are not picked up. Pin and delete leave the layout alone and only post an event on
 * the default EventBus that carries the widget key.
 */
package net.caltador.smartwater.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import net.caltador.smartwater.R;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.activity.WebViewActivity;
import net.caltador.smartwater.util.DataUtil;

import de.greenrobot.event.EventBus;

/**
 * 首页微件：标题栏（刷新、置顶、删除）加内容视图。置顶发出 {"0", key}，删除发出 {"1", key}
 */
public abstract class Widget {
    private final Context context;
    private final String key;
    protected View contentView;
    /**
     * Cached frame returned by getView; it stays null until the first call.
     */
    private View view;

    public Widget(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    protected abstract void refresh();

    //GET 请求，出错只打印
    protected static void get(String url, Response.Listener<String> listener) {
        // Volley's three-argument StringRequest issues a GET and delivers the listener's result on
        // the main thread, so subclasses may update views inside it.
        MyApplication.mQueue.add(new StringRequest(url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }));
    }

    //文字内容视图
    protected TextView newTextContent() {
        TextView textView = new TextView(context);
        // Padding in pixels from a 10 dp value, for example 20 px at density 2.0.
        int padding = (int) (10 * MyApplication.density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(context.getResources().getColor(R.color.text_black));
        return textView;
    }

    public View getView() {
        if (view != null) return view;
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(context.getResources().getColor(R.color.light_smoke));

        TextView title = addText(header, DataUtil.getWidgetChineseName(key), 1);
        title.setTextColor(context.getResources().getColor(R.color.text_black));
        // Only WebWidget subclasses get a clickable title; its intent carries the display name,
        // the URL from DataUtil for this key and an isWidget flag.
        if (this instanceof WebWidget) {
            //页面微件点标题打开整页
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("name", DataUtil.getWidgetChineseName(key));
                    intent.putExtra("url", DataUtil.getURL(key));
                    intent.putExtra("isWidget", true);
                    context.startActivity(intent);
                }
            });
        }
        addText(header, "刷新", 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        addText(header, "置顶", 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new String[]{"0", key});
            }
        });
        addText(header, "删除", 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new String[]{"1", key});
            }
        });

        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setBackgroundColor(Color.WHITE);
        frame.addView(header);
        frame.addView(contentView);
        view = frame;
        return view;
    }

    private TextView addText(LinearLayout parent, String text, float weight) {
        TextView textView = new TextView(context);
        // Unlike newTextContent, this reads density from the display metrics; 8 dp gives 16 px at
        // density 2.0.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        textView.setTextColor(context.getResources().getColor(R.color.theme_blue));
        // A positive weight sets the width to 0 so the view takes the leftover space. The title
        // (weight 1) fills the row, and the three actions (weight 0) wrap their text at the right
        // end.
        parent.addView(textView, new LinearLayout.LayoutParams(weight > 0 ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return textView;
    }
}

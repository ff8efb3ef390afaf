/*
 * Shows station counts as a stacked bar chart, plus a server-supplied summary in a WebView, both
 * filled from one QueryWaterStatics response. initView configures the WebView and the chart and
 * then calls request. The response loads summary2 into the WebView and passes the whole JSON
 * object to handleData, which turns five "[a,b]" strings into StackedBarBean values and builds the
 * bars through getBarData. JavaScript alerts raised by the loaded summary are intercepted and
 * turned into navigation to WebWaterDetailActivity. refresh repeats the request.
 */
package net.caltador.smartwater.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;

import java.util.ArrayList;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.RainAndWater.WebWaterDetailActivity;
import net.caltador.smartwater.bean.StackedBarBean;
import net.caltador.smartwater.core.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引用QueryWaterStatics接口数据
 */
public class WaterWidget extends Widget {
    private final Context context;
    private BarChart chart;
    private WebView webView;

    public WaterWidget(Context context){
        super(context,"water");
        this.context = context;
        initView();
    }

    private void initView(){
        contentView = View.inflate(context, R.layout.layout_widget_water,null);
        chart = (BarChart) contentView.findViewById(R.id.chart);
        webView = (WebView) contentView.findViewById(R.id.webView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF -8");
        // Alerts from the summary page act as a click channel, not as dialogs.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The message is split on dashes. Parts 1 and 2 are used as station name and code,
                // and the last part picks the type: M1, M2 or BM gives 3, TIDE gives 2, RIVER
                // gives 1, and anything else leaves 0. For example, "x-Name-123-RIVER" gives name
                // Name, code 123 and type 1.
                String str[] = message.split("-");
                String detailURL = "";
                int type = 0;
                switch (str[str.length - 1]) {

                    case "M1":
                    case "M2":
                    case "BM":
                        type = 3;
                        detailURL = "file:///android_asset/SmartWaterPages/resWaterDetail.html?stnm=" + str[1] + "&stcd=" + str[2];
                        break;
                    case "TIDE":
                        type = 2;
                        detailURL = "file:///android_asset/SmartWaterPages/realTimeTideDetail.html?stnm=" + str[1] + "&stcd=" + str[2];
                        break;
                    case "RIVER":
                        type = 1;
                        detailURL = "file:///android_asset/SmartWaterPages/riverWaterDetail.html?stnm=" + str[1] + "&stcd=" + str[2];
                        break;
                }
                // The detail activity receives the station name, code and type as extras.
                Intent intent = new Intent(context, WebWaterDetailActivity.class);
                intent.putExtra("name", str[1]);
                intent.putExtra("stcd", str[2]);
                intent.putExtra("type", type);
                context.startActivity(intent);
                // Confirming and returning true consumes the alert, so no dialog is shown and the
                // page's script continues.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        // The chart is styled before any data exists; request fills it asynchronously afterwards.
        setBarChart();
        request();
    }

    /**
     * 获取数据
     */
    private void request() {
        String url = MyApplication.ServerIP + "SmartWaterServices/QueryWaterStatics!SYQ";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If parsing fails, obj stays null but is still passed to handleData, whose catch
                // block absorbs the resulting error.
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    String summary = obj.getString("summary2");
                    webView.loadData("<h5>" + summary + "</>", "text/html; charset=UTF-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handleData(obj);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // 20-second timeout, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(20*1000, 1, 1.0f));
        MyApplication.mQueue.add(request);
    }

    /**
     * 对获取的数据进行封装并显示
     */
    private void handleData(JSONObject obj) {
        // The broad catch covers JSON errors, bad numbers, short arrays and a null object; in each
        // case the chart keeps its previous data.
        try {
            //将新接口获取的数据  转换为之前的对象
            String mlString = obj.getString("bigmid2");
            // Each field holds text like "[12,3]". The brackets are stripped and the rest is split
            // on commas, then element 1 is passed before element 0, so here 3 comes before 12.
            // Integer.valueOf does not trim, so a space after the comma would throw.
            String mlValue[] = mlString.replace("[", "").replace("]", "").split(",");
            StackedBarBean bwll = new StackedBarBean("大中型", Integer.valueOf(mlValue[1]), Integer.valueOf(mlValue[0]));

            String ytString = obj.getString("s12");
            String ytValue[] = ytString.replace("[", "").replace("]", "").split(",");
            StackedBarBean dxx = new StackedBarBean("小一型", Integer.valueOf(ytValue[1]), Integer.valueOf(ytValue[0]));

            String y2String = obj.getString("s22");
            String y2Value[] = y2String.replace("[", "").replace("]", "").split(",");
            StackedBarBean dxy = new StackedBarBean("小二型", Integer.valueOf(y2Value[1]), Integer.valueOf(y2Value[0]));

            String riverString = obj.getString("river2");
            String riverValue[] = riverString.replace("[", "").replace("]", "").split(",");
            StackedBarBean hd = new StackedBarBean("河道", Integer.valueOf(riverValue[1]), Integer.valueOf(riverValue[0]));

            String tWString = obj.getString("tide2");
            String tWValue[] = tWString.replace("[", "").replace("]", "").split(",");
            StackedBarBean cw = new StackedBarBean("潮位", Integer.valueOf(tWValue[1]), Integer.valueOf(tWValue[0]));

            // Array order fixes the bar order from left to right.
            StackedBarBean beans[] = {bwll, dxx, dxy, hd, cw};

            BarData d = getBarData(beans);
            chart.setData(d);
            chart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBarChart(){
        chart.setDescription("");
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setDrawVerticalGrid(false);
        chart.setDrawHorizontalGrid(false);
        // Touch is disabled, so the chart cannot be panned or highlighted.
        chart.setTouchEnabled(false);
        chart.setDrawYLabels(false); //设置y轴不显示
        // Cuts everything from the decimal point onward, which truncates rather than rounds: 12.0
        // shows as "12" and 7.9 shows as "7".
        ValueFormatter formatter=new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                String s=String.valueOf(v);
                int index=s.indexOf(".");
                s=s.substring(0,index);
                return s;
            }
        };
        chart.setValueFormatter(formatter);
        chart.animateY(2500);  //设置动画
        XLabels xLabels=chart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);  //设置X轴标签  BOTTOM显示在下面
        xLabels.setCenterXLabelText(true);  //居中显示
    }

    /**
     * chart的数据封装
     */
    private BarData getBarData(StackedBarBean[] list) throws Exception {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        // Each non-null bean adds one label and one stacked entry at x index i.
        for (int i = 0; i < list.length; i++) {
            try {
                StackedBarBean b = list[i];
                if (b != null) {
                    xVals.add(b.getXval());
                    float normaltf = b.getNormalnum();
                    float overalarm = b.getGuardnum();
                    // The stack order (normal count, then guard count) matches the stack labels 总数
                    // and 超警个数 and the green and red colours below.
                    float[] fs = {normaltf, overalarm};  //保存一个bar柱上的数据
                    yVals.add(new BarEntry(fs, i));
                }
            } catch (NumberFormatException e) {
                // Rethrown as a checked Exception, which is caught in handleData.
                throw new Exception(e);
            }
        }
        BarDataSet set1 = new BarDataSet(yVals, "");
        set1.setColors(new int[]{Color.parseColor("#00c10e"),Color.rgb(255, 0, 0) }); //绿色，红色
        set1.setStackLabels(new String[]{"总数", "超警个数"});

        set1.setBarSpacePercent(50); //bar之间的距离
        BarData data = new BarData(xVals, set1);
        return data;
    }

    /**
     * Re-requests the statistics; both the WebView summary and the chart are redrawn.
     */
    @Override
    protected void refresh() {
        request();
    }
}

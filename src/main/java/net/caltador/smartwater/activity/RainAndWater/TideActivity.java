/*
 * Shows real-time tide-level stations, fetched from the server by district and alert flag, with a
 * fixed set of main stations moved to the front. District and alert choices (popups 1 and 2)
 * rebuild the request parameters in refreshData and fetch again. handleData parses the response,
 * reorders it and shows it, and search and showAllData then work over that reordered list. The
 * third filter button opens a web page instead of a popup, and the fourth is hidden.
 */
package net.caltador.smartwater.activity.RainAndWater;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caltador.smartwater.R;
import net.caltador.smartwater.bean.TideBean;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.core.SlideAdapter;
import net.caltador.smartwater.activity.WebViewActivity;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.JsonUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

public class TideActivity extends WaterActivity {
    /**
     * The last parsed response after reordering; search and showAllData read from it.
     */
    private List<TideBean> dataList;
    private int district = -1; // 市区
    private int alert = -1; // 超警戒

    private String districtString = ""; // 市区
    private String alertString = "0"; // 超警戒

    /**
     * Only membership counts: the order in which these codes are added does not set their order in
     * the list.
     */
    private List<String> mainSites = new ArrayList<>(); // 主要站点，排在列表前面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared static flag: 2 here, 1 in RiverWaterActivity.
        MyApplication.CONSTANS_WATER_TYPE = 2;
        dataList = new ArrayList<>();
        mainSites.add("1820");
        mainSites.add("1785");
        mainSites.add("7914");
        mainSites.add("2016");
        mainSites.add("1860");
        mainSites.add("1110");
        mainSites.add("2047");

        title.setText("实时潮位");
        filterButton4.setVisibility(View.GONE);
        filterText3.setText("潮位预报");
        // The third filter button gets its own click handler, which opens WebViewActivity with
        // name "tide".
        filterButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TideActivity.this,
                        WebViewActivity.class);
                intent.putExtra("name", "tide");
                startActivity(intent);
            }
        });

        // Unless the stored district is "nb", the district popup is disabled and the district is
        // fixed from preferences.
        if (!SharedPreferencesUtil.getDistrict().equals("nb")) {
            filterText1.setTextColor(getResources().getColor(R.color.text_gray));
            arrows1.setTextColor(getResources().getColor(R.color.text_gray));
            filterButton1.setClickable(false);
            districtString = SharedPreferencesUtil.getDistrict();
            district = DataUtil.getCityIndex2(districtString);
        }

        // The first request is posted to run 300 ms after onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData();
            }
        }, 300);
    }

    @Override
    protected void initPopupWindow1() {
        View parent = View.inflate(TideActivity.this, R.layout.dialog_filter,
                null);
        GridView gridView = (GridView) parent.findViewById(R.id.gridView);
        final SlideAdapter adapter = new SlideAdapter(TideActivity.this,
                new String[]{"市区", "镇海区", "北仑区", "鄞州区", "余姚市",
                        "慈溪市", "宁海县", "奉化区", "象山县", "海曙区"});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping the chosen district again clears it to -1; any other tap replaces it.
                if (district == position) {
                    district = -1;
                } else {
                    district = position;
                }
                adapter.setSingleSelect(district);
                refreshData();
                mPopWindow1.dismiss();
            }
        });
        mPopWindow1.setContentView(parent);
    }

    @Override
    protected void initPopupWindow2() {
        View parent = View.inflate(TideActivity.this, R.layout.dialog_filter,
                null);
        GridView gridView = (GridView) parent.findViewById(R.id.gridView);
        final SlideAdapter adapter = new SlideAdapter(TideActivity.this,
                new String[]{"超警戒"});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (alert == position) {
                    alert = -1;
                } else {
                    alert = position;
                }
                adapter.setSingleSelect(alert);
                refreshData();
                mPopWindow2.dismiss();
            }
        });
        mPopWindow2.setContentView(parent);
    }

    @Override
    protected void requestData() {
        // A progress dialog is shown for each request; the listeners come from the base class.
        progressDialog.show();
        String url = MyApplication.ServerIP + "SmartWaterServices/QueryRealTimeCW!SYQ";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("alert", alertString);
                params.put("district", districtString + "");
                return params;
            }
        };
        MyApplication.mQueue.add(stringRequest);
    }

    private void refreshData() {
        // The old list is dropped and 0 is posted to EventBus subscribers before the new request.
        dataList.clear();
        EventBus.getDefault().post(0);

        // Maps the grid position to the server's district code, and -1 sends an empty string. A
        // value with no case keeps the previous districtString.
        switch (district) {
            case -1:
                districtString = "";
                break;
            case 0:
                districtString = "sq";
                break;
            case 1:
                districtString = "zh";
                break;
            case 2:
                districtString = "bl";
                break;
            case 3:
                districtString = "yz";
                break;
            case 4:
                districtString = "yy";
                break;
            case 5:
                districtString = "cx";
                break;
            case 6:
                districtString = "nh";
                break;
            case 7:
                districtString = "fh";
                break;
            case 8:
                districtString = "xs";
                break;
            case 9:
                districtString = "hs";
                break;
            case 10:
                districtString = "jd";
                break;
            case 11:
                districtString = "jb";
                break;
        }

        // Any selection of the single alert option sends "1"; none sends "0".
        if (alert == -1) {
            alertString = "0";
        } else {
            alertString = "1";
        }

        requestData();
    }

    @Override
    protected void handleData(String string) {
        dataList = JsonUtil.fromJson(string, new TypeToken<List<TideBean>>() {
        }.getType());

        // Reordering happens before setData, so the first display already has main stations at the
        // top.
        dataList = handleMainSite(dataList);
        setData((Serializable) dataList);

        // Sends the coordinates for the current district to EventBus subscribers after the list is
        // shown.
        double[] location = DataUtil.getLocation2(district);
        EventBus.getDefault().post(location);
    }

    /**
     * Stable split: main stations keep the server's order among themselves and are followed by the
     * rest in their order. Example: server order [A, "1785", B, "1820"] gives ["1785", "1820", A,
     * B].
     */
    private List<TideBean> handleMainSite(List<TideBean> data) {
        List<TideBean> mainSiteData = new ArrayList<>();
        List<TideBean> otherData = new ArrayList<>();
        for (TideBean bean : data) {
            if (mainSites.contains(bean.getStcd())) {
                mainSiteData.add(bean);
            } else {
                otherData.add(bean);
            }
        }
        mainSiteData.addAll(otherData);
        return mainSiteData;
    }

    @Override
    protected void search(String keyword) {
        // Searches the reordered dataList, so matching main stations stay first; only the
        // server-side district and alert filters apply.
        List<TideBean> list = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            TideBean bean = dataList.get(i);
            String name = bean.getStnm();
            String shortName = bean.getGcmc();
            if (name.contains(keyword) || shortName.contains(keyword)) {
                list.add(bean);
            }
        }
        setData((Serializable) list);
    }

    @Override
    protected void showAllData(boolean isAll) {
        if (isAll) {
            setData((Serializable) dataList);
        } else {
            List<TideBean> mData = new ArrayList<>();
            // Favorites come from a comma-separated preference string. A bean is added once for
            // each matching code, so a code stored twice adds that station twice. The order
            // follows dataList.
            String[] mFavoritesList = SharedPreferencesUtil.getTideFavoritesList().split(",");
            for (TideBean bean : dataList) {
                for (String stcd : mFavoritesList) {
                    if (stcd.equals(bean.getStcd())) {
                        mData.add(bean);
                    }
                }
            }
            setData((Serializable) mData);
        }
    }
}

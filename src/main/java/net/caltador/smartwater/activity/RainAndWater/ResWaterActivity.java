/*
 * Fills the hooks of WaterActivity to list reservoir water levels with three filters, a local text
 * search and a favorites view. Each filter popup stores its choice as an index, where -1 means
 * none and tapping the same entry again clears it. refreshData then turns the indices into the
 * string codes that requestData's getParams posts, and sends the request again. Users whose stored
 * district is not "nb" have the district filter locked to their own district. After the first
 * request, which is delayed by 300 ms, each reply replaces dataList; search and the favorites view
 * then filter that list locally.
 */
package net.caltador.smartwater.activity.RainAndWater;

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
import net.caltador.smartwater.bean.ResWaterBean;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.core.SlideAdapter;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.JsonUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

/**
 * 水库水情查询列表
 */
public class ResWaterActivity extends WaterActivity {

    /**
     * Holds the full last reply; search and showAllData filter from it, so they only see what the
     * last request returned.
     */
    private List<ResWaterBean> dataList;//接受数据的对象集合

    //筛选条件的值
    private int district = -1;//地点
    /**
     * The alert popup has a single entry, so this only ever holds -1 or 0.
     */
    private int alert = -1;//超汛限
    private int type = -1;//类型

    /**
     * districtString and typeString stay empty (no filter) until refreshData runs or the branch in
     * onCreate sets districtString.
     */
    private String districtString = "";
    /**
     * "0" means no over-limit filter; refreshData sets "1" whenever alert is not -1.
     */
    private String alertString = "0";
    private String typeString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.CONSTANS_WATER_TYPE = 3;

        dataList = new ArrayList<>();

        title.setText("水库水情");
        // Only the first three filters are backed by popups here, so the fourth button is hidden.
        filterButton4.setVisibility(View.GONE);

        //根据所属地市限制查询条件
        if (!SharedPreferencesUtil.getDistrict().equals("nb")) {//非宁波市
            filterText1.setTextColor(getResources().getColor(R.color.text_gray));
            arrows1.setTextColor(getResources().getColor(R.color.text_gray));
            filterButton1.setClickable(false);
            districtString = SharedPreferencesUtil.getDistrict();
            // The index is set as well because refreshData rebuilds districtString from it; if it
            // stayed -1, a later alert or type change would reset districtString to "" and drop
            // the lock.
            district = DataUtil.getCityIndex2(districtString);
        }

        //延迟请求数据
        Runnable runnable = new Runnable() {
            public void run() {
                requestData();
            }
        };
        // requestData runs through the handler 300 ms later instead of directly inside onCreate.
        handler.postDelayed(runnable, 300);
    }

    @Override
    protected void initPopupWindow1() {
        View popupView = View.inflate(this, R.layout.dialog_filter, null);
        GridView gridView = (GridView) popupView.findViewById(R.id.gridView);
        // The label order must match the switch in refreshData, e.g. position 0 "市区" sends "sq"
        // and position 9 "海曙区" sends "hs".
        final SlideAdapter adapter = new SlideAdapter(this, new String[]{"市区", "镇海区", "北仑区", "鄞州区", "余姚市", "慈溪市", "宁海县", "奉化区", "象山县", "海曙区"});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected entry again deselects it, e.g. tapping position 2 twice
                // gives 2 and then -1.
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
        mPopWindow1.setContentView(popupView);
    }

    @Override
    protected void initPopupWindow2() {
        View popupView = View.inflate(this, R.layout.dialog_filter, null);
        GridView gridView = (GridView) popupView.findViewById(R.id.gridView);
        // With one entry, selecting it sends alert "1" and deselecting it sends "0".
        final SlideAdapter adapter = new SlideAdapter(this, new String[]{"超汛限"});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
        mPopWindow2.setContentView(popupView);
    }

    @Override
    protected void initPopupWindow3() {
        View popupView = View.inflate(this, R.layout.dialog_filter, null);
        GridView gridView = (GridView) popupView.findViewById(R.id.gridView);
        // Positions 0, 1 and 2 become "BM", "M1" and "M2" in refreshData.
        final SlideAdapter adapter = new SlideAdapter(this, new String[]{"大中型", "小一型", "小二型"});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == position) {
                    type = -1;
                } else {
                    type = position;
                }
                adapter.setSingleSelect(type);
                refreshData();
                mPopWindow3.dismiss();
            }
        });
        mPopWindow3.setContentView(popupView);
    }

    @Override
    protected void requestData() {
        progressDialog.show();
        String path = MyApplication.ServerIP + "SmartWaterServices/QueryRsvSq!SYQ";
        // getParams is called by Volley when it builds the body, so it reads the filter strings as
        // they are at send time rather than when the request is created.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, path, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("alert", alertString + "");
                map.put("district", districtString + "");
                map.put("type", typeString + "");
                return map;
            }
        };
        MyApplication.mQueue.add(stringRequest);
    }


    private void refreshData() {
        // Emptying the list first means search and the favorites view find nothing stale while the
        // new request is pending.
        dataList.clear();
        EventBus.getDefault().post(0);
        // An index of -1 sends an empty district, which applies no district filter.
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
        if (alert == -1) {
            alertString = "0";
        } else {
            alertString = "1";
        }
        // An index of -1 sends an empty type, which applies no type filter.
        switch (type) {
            case -1:
                typeString = "";
                break;
            case 0:
                typeString = "BM";
                break;
            case 1:
                typeString = "M1";
                break;
            case 2:
                typeString = "M2";
                break;
        }
        requestData();
    }


    @Override
    protected void handleData(String s) {
        // The parsed list replaces dataList instead of being merged into it, so each reply fully
        // determines what search and favorites work on.
        dataList = JsonUtil.fromJson(s, new TypeToken<List<ResWaterBean>>() {
        }.getType());
        setData((Serializable) dataList);
        // The location posted is derived from the current district index, so it follows the
        // district filter.
        EventBus.getDefault().post(DataUtil.getLocation2(district));
    }


    @Override
    protected void search(String s) {
        //本地匹配
        List<ResWaterBean> list = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            ResWaterBean bean = dataList.get(i);
            // Matches a case-sensitive substring of either the station name or the project name;
            // an empty search text matches every row.
            if (bean.getStnm().contains(s) || bean.getGcmc().contains(s)) {
                list.add(bean);
            }
        }
        setData((Serializable) list);
    }

    @Override
    protected void showAllData(boolean show) {
        if (show) {
            // Passing true restores the full last reply with no filtering.
            setData((Serializable) dataList);
        } else {
            //根据收藏列表筛选
            List<ResWaterBean> list = new ArrayList<>();
            String code = SharedPreferencesUtil.getResWaterFavoritesList();
            // Favorites are stored as comma-separated station codes, and each code is compared to
            // stcd for exact equality, e.g. "A,B" keeps the stations with codes A or B. A code
            // repeated in the stored string adds its station once per repeat.
            String[] s = code.split(",");
            for (ResWaterBean data : dataList) {
                for (String s1 : s) {
                    if (s1.equals(data.getStcd())) {
                        list.add(data);
                    }
                }
            }
            setData((Serializable) list);
        }
    }

}

/*
 * Lists point-rainfall stations, building on the filter bar, popups, progress dialog and handler
 * from WaterActivity. The three popups set district, col and line, and each choice calls
 * refreshData. refreshData turns them into districtString, colString and lineString and calls
 * requestData, which posts them to the dot-rain service. handleData parses the reply into
 * dataList, shows it and posts a location on the default EventBus. search and showAllData only
 * filter the cached dataList locally without a new request. The static CONSTANS_WATER_TYPE and
 * CONSTANS_TYPE_RAIN fields in MyApplication are updated as shared state.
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
import net.caltador.smartwater.bean.RainBean;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.core.SlideAdapter;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.JsonUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

public class RainActivity extends WaterActivity {

    /**
     * Last full server result; search and the favourites view filter this list instead of
     * refetching.
     */
    private List<RainBean> dataList;

    private GridView gridView;

    /**
     * -1 means no filter for district and line; col has no such value and always names one time
     * choice.
     */
    private int district = -1;
    private int col = 0;
    private int line = -1;

    /**
     * Request parameter forms of district, col and line; an empty string is sent when there is no
     * filter.
     */
    private String
            districtString,
            colString,
            lineString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes the screen type and the current time choice through static fields, where any
        // other code can read them.
        MyApplication.CONSTANS_WATER_TYPE = 4;
        MyApplication.CONSTANS_TYPE_RAIN = col;
        dataList = new ArrayList<>();
        title.setText("点雨量");
        filterButton4.setVisibility(View.GONE);
        filterText2.setText("时间");
        filterText3.setText("等级");

        int position = getIntent().getIntExtra("position", -1);
        if (position == -1) {
            lineString = "";
            colString = "0";
        } else {
            line = position / 4;
            col = position % 4;
            lineString = line + "";
            colString = col + "";
            MyApplication.CONSTANS_TYPE_RAIN = col;
        }

        districtString = getIntent().getStringExtra("district");
        // With a district passed in, the 300 ms delayed run simulates a tap on that district's
        // grid cell. The tap goes through onItemClick, so it selects the cell, runs refreshData
        // and sends the request. It needs gridView, which only initPopupWindow1 assigns.
        if (districtString != null && !districtString.equals("")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.performItemClick(null, DataUtil.getCityIndex2(districtString), 0);
                }
            }, 300);
        } else {
            districtString = "";
            // Any stored district other than "nb" locks the district filter to that district: its
            // button is greyed out and made unclickable.
            if (!SharedPreferencesUtil.getDistrict().equals("nb")) {
                filterText1.setTextColor(getResources().getColor(R.color.text_gray));
                arrows1.setTextColor(getResources().getColor(R.color.text_gray));
                filterButton1.setClickable(false);
                districtString = SharedPreferencesUtil.getDistrict();
                district = DataUtil.getCityIndex2(districtString);
            }
            // Requests with the current strings after the same 300 ms delay used by the other
            // branch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            }, 300);
        }

    }

    @Override
    protected void initPopupWindow1() {

        View view = View.inflate(this, R.layout.dialog_filter, null);

        gridView = (GridView) view.findViewById(R.id.gridView);

        // Grid positions 0 to 9 correspond to the district codes that refreshData assigns for
        // cases 0 to 9.
        String[] array = new String[]{"市区", "镇海区", "北仑区", "鄞州区", "余姚市", "慈溪市", "宁海县", "奉化区", "象山县", "海曙区"};

        final SlideAdapter adapter = new SlideAdapter(this, array);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected district again clears it back to -1, so this grid toggles.
                if (district == position) {
                    district = -1;
                } else {
                    district = position;
                }
                // The selection is updated and the data refreshed before the popup closes.
                adapter.setSingleSelect(district);
                refreshData();
                mPopWindow1.dismiss();
            }
        });

        mPopWindow1.setContentView(view);

    }

    @Override
    protected void initPopupWindow2() {
        View view = View.inflate(this, R.layout.dialog_filter, null);

        final GridView popupGridView = (GridView) view.findViewById(R.id.gridView);

        // Time choices occupy positions 0 to 4; unlike the other two grids, tapping the selected
        // item keeps it selected instead of clearing it.
        String[] array = new String[]{"今天", "昨天", "前天", "三天", "七天"};

        final SlideAdapter adapter = new SlideAdapter(this, array, 0);
        popupGridView.setAdapter(adapter);
        popupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                col = position;
                adapter.setSingleSelect(col);
                refreshData();
                // The static time choice is updated only after refreshData has already built and
                // queued the request.
                MyApplication.CONSTANS_TYPE_RAIN = position;
                mPopWindow2.dismiss();
            }
        });

        mPopWindow2.setContentView(view);
    }

    @Override
    protected void initPopupWindow3() {
        View view = View.inflate(this, R.layout.dialog_filter, null);
        GridView popupGridView = (GridView) view.findViewById(R.id.gridView);

        // Grade ranges are indexed 0 to 4 and toggle off on a second tap, like the district grid.
        String[] array = new String[]{"200以上", "100~200", "50~100", "30~50", "0~30"};

        final SlideAdapter adapter = new SlideAdapter(this, array);
        popupGridView.setAdapter(adapter);
        popupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (line == position) {
                    line = -1;
                } else {
                    line = position;
                }
                adapter.setSingleSelect(line);
                refreshData();
                mPopWindow3.dismiss();
            }
        });
        mPopWindow3.setContentView(view);
    }

    @Override
    protected void requestData() {
        progressDialog.show();
        String url = MyApplication.ServerIP + "SmartWaterServices/QueryDotRain!SYQ";
        // getParams reads the three strings when the request body is built, so they reflect the
        // last refreshData.
        StringRequest request = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("col", colString);
                params.put("line", lineString);
                params.put("district", districtString);
                return params;
            }
        };
        MyApplication.mQueue.add(request);
    }

    private void refreshData() {
        // Empties the cached list and posts the integer 0 on the default bus before the new
        // request goes out.
        dataList.clear();

        EventBus.getDefault().post(0);
        // Maps the district index to its code; an index with no case leaves the previous
        // districtString unchanged.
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


        colString = col + "";
        // Mirrors the district rule: -1 sends an empty line parameter.
        if (line == -1) {
            lineString = "";
        } else {
            lineString = line + "";
        }

        requestData();
    }

    @Override
    protected void handleData(String response) {

        // Replaces dataList with the parsed reply, shows it, then posts the location that
        // DataUtil.getLocation2 returns for the current district index.
        dataList = JsonUtil.fromJson(response, new TypeToken<List<RainBean>>() {
        }.getType());
        setData((Serializable) dataList);

        EventBus.getDefault().post(DataUtil.getLocation2(district));
    }

    @Override
    protected void search(String str) {
        List<RainBean> list = new ArrayList<>();

        // Keeps stations whose name or gcmc contains str. The match is case-sensitive, and an
        // empty str keeps every station.
        for (int i = 0; i < dataList.size(); i++) {
            RainBean rainBean = dataList.get(i);
            if (rainBean.getName().contains(str) ||
                    rainBean.getGcmc().contains(str)) {
                list.add(rainBean);
            }
        }

        setData((Serializable) list);
    }

    @Override
    protected void showAllData(boolean isShowAll) {

        if (isShowAll) {
            setData((Serializable) dataList);
        } else {
            List<RainBean> list = new ArrayList<>();
            // Favourites are a comma-separated list of station codes. Because each code is checked
            // against every entry, a code listed twice adds its station twice.
            String favoritesList = SharedPreferencesUtil.getRainFavoritesList();
            String[] strings = favoritesList.split(",");

            for (RainBean rainBean : dataList) {
                for (String s : strings) {
                    if (s.equals(rainBean.getStcd())) {
                        list.add(rainBean);
                    }
                }
            }

            setData((Serializable) list);
        }


    }


}

/*
 * Shows river water-level stations. It posts the chosen district and alert flag to the server,
 * parses the returned JSON list, then narrows that list on the device by station type and by river
 * before display. District and alert choices (popups 1 and 2) send a new request through
 * refreshData. Station-type and river choices (popups 3 and 4) only rerun filterData over the last
 * response. Every list shown goes through filterRiver last, which also stores its input in
 * allData, so the city checkbox can switch between the restricted and the full view without
 * fetching again. The first request runs 300 ms after onCreate, and each response arrives in
 * handleData.
 */
package net.caltador.smartwater.activity.RainAndWater;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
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
import net.caltador.smartwater.bean.RiverWaterBean;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.core.SlideAdapter;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.JsonUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

public class RiverWaterActivity extends WaterActivity {
    /**
     * The last server response before any local filter; it is emptied when a new request starts
     * and replaced in handleData.
     */
    private List<RiverWaterBean> dataList;
    /**
     * Station codes that isCity counts as station type 0; it is filled lazily on the first call.
     */
    private List<String> filterList;
    /**
     * Grid position chosen in popup 1, or -1 for none; refreshData turns it into districtString.
     */
    private int district = -1; // 市区
    /**
     * -1 when the single popup 2 option is off and 0 when it is on; it is sent as alertString "0"
     * or "1".
     */
    private int alert = -1; // 超警戒

    private String districtString = ""; // 市区
    private String alertString = "0"; // 超警戒

    /**
     * Result of both local filters before the city restriction; search runs over this list.
     */
    private List<RiverWaterBean> filteredDataList; // 筛选后的数据
    /**
     * Positions chosen in popup 3 (0, 1 or 2), in any number; an empty list means no type filter.
     */
    private List<Integer> filterList1; // 测站类型
    private List<Integer> filterList2 = new ArrayList<>(); // 姚江、甬江
    /**
     * Codes kept by filterRiver while isShowCity is true. It is a different set from the isCity
     * list: "1820" is here but not there, while "9505" is in both.
     */
    private List<String> cityRiver = new ArrayList<>(); // 城市内河测站
    /**
     * Starts true, so the first display is already restricted to the cityRiver codes.
     */
    private boolean isShowCity = true;
    /**
     * Set by filterRiver to the list it was last given, before restriction, so the checkbox can
     * rebuild either view from it.
     */
    private List<RiverWaterBean> allData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared static flag: 1 here, 2 in TideActivity.
        MyApplication.CONSTANS_WATER_TYPE = 1;
        if (checkBox != null) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Ignores callbacks that don't change the state, so the list isn't
                            // rebuilt for nothing.
                            if (isShowCity == isChecked) {
                                return;
                            }
                            isShowCity = isChecked;
                            if (isChecked) {
                                // filterRiver assigns allData to itself here, so repeated toggles
                                // keep the same full source list.
                                setData((Serializable) filterRiver(allData));
                            } else {
                                setData((Serializable) allData);
                            }
                        }
                    });
        }

        dataList = new ArrayList<>();
        filteredDataList = new ArrayList<>();
        filterList = new ArrayList<>();
        filterList1 = new ArrayList<>();

        cityRiver.add("2016");
        cityRiver.add("1860");
        cityRiver.add("2039");
        cityRiver.add("2038");
        cityRiver.add("9672");
        cityRiver.add("1820");
        cityRiver.add("1785");
        cityRiver.add("3940");
        cityRiver.add("1818");
        cityRiver.add("1906");
        cityRiver.add("1786");
        cityRiver.add("7756");
        cityRiver.add("1895");
        cityRiver.add("15669");
        cityRiver.add("1856");
        cityRiver.add("8529");
        cityRiver.add("2003");
        cityRiver.add("9504");
        cityRiver.add("1923");
        cityRiver.add("1872");
        cityRiver.add("9500");
        cityRiver.add("9505");
        cityRiver.add("1797");
        cityRiver.add("6838");
        cityRiver.add("2080");
        cityRiver.add("6045");

        // Unless the stored district is "nb", the district popup is greyed out and not clickable.
        // The district is then fixed from preferences, so every request carries it.
        if (!SharedPreferencesUtil.getDistrict().equals("nb")) {
            filterText1.setTextColor(getResources().getColor(R.color.text_gray));
            arrows1.setTextColor(getResources().getColor(R.color.text_gray));
            filterButton1.setClickable(false);
            districtString = SharedPreferencesUtil.getDistrict();
            district = DataUtil.getCityIndex2(districtString);
        }

        // The first request is posted to run 300 ms later instead of inside onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData();
            }
        }, 300);
    }

    @Override
    protected void initPopupWindow1() {
        View parent = View.inflate(RiverWaterActivity.this,
                R.layout.dialog_filter, null);
        GridView gridView = (GridView) parent.findViewById(R.id.gridView);
        final SlideAdapter adapter = new SlideAdapter(RiverWaterActivity.this,
                new String[]{"市区", "镇海区", "北仑区", "鄞州区", "余姚市",
                        "慈溪市", "宁海县", "奉化区", "象山县", "海曙区"});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping the chosen district again clears it to -1; tapping another one replaces
                // it.
                if (district == position) {
                    district = -1;
                } else {
                    district = position;
                }
                adapter.setSingleSelect(district);
                // A district change needs new server data, so it goes through refreshData and not
                // through the local filters.
                refreshData();
                mPopWindow1.dismiss();
            }
        });
        mPopWindow1.setContentView(parent);
    }

    @Override
    protected void initPopupWindow2() {
        View parent = View.inflate(RiverWaterActivity.this,
                R.layout.dialog_filter, null);
        GridView gridView = (GridView) parent.findViewById(R.id.gridView);
        final SlideAdapter adapter = new SlideAdapter(RiverWaterActivity.this,
                new String[]{"超警戒"});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same toggle as popup 1: the one option flips alert between 0 and -1.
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
    protected void initPopupWindow3() {
        View parent = View.inflate(RiverWaterActivity.this,
                R.layout.dialog_filter, null);
        GridView gridView = (GridView) parent.findViewById(R.id.gridView);
        final SlideAdapter adapter = new SlideAdapter(RiverWaterActivity.this,
                new String[]{"城市内河", "主要控制站", "其他控制站"});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The index is looked up first because passing the int position to remove would
                // delete by index, not by value.
                if (filterList1.contains(position)) {
                    filterList1.remove(filterList1.indexOf(position));
                } else {
                    filterList1.add(position);
                }
                adapter.setSelect(filterList1);
                // Type filters act only on data already loaded, so no request is sent.
                filterData();
                mPopWindow3.dismiss();
            }
        });
        mPopWindow3.setContentView(parent);
    }

    @Override
    protected void initPopupWindow4() {
        View parent = View.inflate(RiverWaterActivity.this,
                R.layout.dialog_filter, null);
        GridView gridView = (GridView) parent.findViewById(R.id.gridView);
        final SlideAdapter adapter = new SlideAdapter(RiverWaterActivity.this,
                new String[]{"姚江", "甬江"});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Toggles a river the same way as popup 3; 0 and 1 are the two river labels in
                // grid order.
                if (filterList2.contains(position)) {
                    filterList2.remove(filterList2.indexOf(position));
                } else {
                    filterList2.add(position);
                }
                adapter.setSelect(filterList2);
                filterData();
                mPopWindow4.dismiss();
            }
        });
        mPopWindow4.setContentView(parent);
    }

    @Override
    protected void requestData() {
        // A progress dialog is shown for each request; responseListener and errorListener come
        // from the base class.
        progressDialog.show();
        String url = MyApplication.ServerIP + "SmartWaterServices/QueryRiverSq!SYQ";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so the values are read when
                // the request is sent, not when it is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("alert", alertString);
                params.put("district", districtString + "");
                return params;
            }
        };
        MyApplication.mQueue.add(stringRequest);
    }

    private void refreshData() {
        // The old response is dropped at once, so local filters see no data until handleData
        // replaces dataList.
        dataList.clear();
        // Posts the Integer 0 to EventBus subscribers before the new request.
        EventBus.getDefault().post(0);

        // Maps the grid position to the district code the server expects, and -1 sends an empty
        // string. For example, position 2 sends "bl". A value with no case keeps the previous
        // districtString.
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

        // Only one alert option exists, so any selection sends "1" and none sends "0".
        if (alert == -1) {
            alertString = "0";
        } else {
            alertString = "1";
        }

        requestData();
    }

    /**
     * Applies the popup 3 type filter and then the popup 4 river filter to dataList. An empty
     * selection in either stage lets everything through.
     */
    private void filterData() {
        List<RiverWaterBean> filterData1 = new ArrayList<>();
        if (filterList1.isEmpty()) {
            filterData1.addAll(dataList);
        } else {
            for (RiverWaterBean bean : dataList) {
                // Each station falls into exactly one type: isCity is checked first, then
                // isrcontrol chooses between types 1 and 2. Example: with filterList1 = [1],
                // station "9505" is dropped even if it is a control station, because isCity
                // matches it first.
                if (isCity(bean.getStcd())) {
                    if (filterList1.contains(0)) {
                        filterData1.add(bean);
                    }
                } else {
                    if (bean.isrcontrol()) {
                        if (filterList1.contains(1)) {
                            filterData1.add(bean);
                        }
                    } else {
                        if (filterList1.contains(2)) {
                            filterData1.add(bean);
                        }
                    }
                }
            }
        }

        List<RiverWaterBean> filterData2 = new ArrayList<>();
        if (filterList2.isEmpty()) {
            filterData2.addAll(filterData1);
        } else {
            // Once any river is chosen, stations on other rivers are dropped. Example: filterList2
            // = [1] keeps only beans whose river is "甬江".
            for (RiverWaterBean bean : filterData1) {
                String rcrossriver2 = bean.getRiver();
                if (rcrossriver2.equals("姚江") && filterList2.contains(0)) {
                    filterData2.add(bean);
                } else if (rcrossriver2.equals("甬江") && filterList2.contains(1)) {
                    filterData2.add(bean);
                }
            }
        }

        // filteredDataList keeps the list before the city restriction, so search can apply
        // filterRiver again itself.
        setData((Serializable) filterRiver(filterData2));
        filteredDataList = filterData2;
    }

    private boolean isCity(String stcd) {
        // Filled on first use and never cleared, so later calls are only a membership test.
        if (filterList.isEmpty()) {
            // 城区河道测站
            filterList.add("01");
            filterList.add("1871");
            filterList.add("1904");
            filterList.add("1872");
            filterList.add("8008");
            filterList.add("1923");
            filterList.add("5886");
            filterList.add("9506");
            filterList.add("9505");
            filterList.add("9504");
            filterList.add("9503");
            filterList.add("9502");
            filterList.add("9501");
            filterList.add("9500");
            filterList.add("9499");
            filterList.add("9498");
            filterList.add("9497");
            filterList.add("9496");
        }
        return filterList.contains(stcd);
    }

    @Override
    protected void handleData(String string) {
        // The whole list is replaced by the parsed response and then passed through the current
        // local filters.
        dataList = JsonUtil.fromJson(string, new TypeToken<List<RiverWaterBean>>() {
        }.getType());
        filterData();

        // Sends the coordinates for the current district to EventBus subscribers after the list is
        // shown.
        double[] location = DataUtil.getLocation2(district);
        EventBus.getDefault().post(location);
    }

    /**
     * Returns the input unchanged when isShowCity is false. Otherwise it returns a new list
     * holding only the cityRiver codes, in the same order. In both cases allData is set to the
     * input.
     */
    private List<RiverWaterBean> filterRiver(List<RiverWaterBean> dataList1) {
        allData = dataList1;
        if (isShowCity == false) {
            return dataList1;
        } else {
            List<RiverWaterBean> cityRiverList = new ArrayList<>();
            for (RiverWaterBean bean : dataList1) {
                String stcd = bean.getStcd();
                if (cityRiver.contains(stcd)) {
                    cityRiverList.add(bean);
                }
            }
            return cityRiverList;
        }
    }

    @Override
    protected void search(String keyword) {
        // Matches the keyword as a substring of either name field over filteredDataList, so the
        // popup 3 and 4 filters still apply. The result also becomes allData through filterRiver.
        List<RiverWaterBean> list = new ArrayList<>();
        for (int i = 0; i < filteredDataList.size(); i++) {
            RiverWaterBean bean = filteredDataList.get(i);
            String name = bean.getStnm();
            String shortName = bean.getGcmc();
            if (name.contains(keyword) || shortName.contains(keyword)) {
                list.add(bean);
            }
        }
        setData((Serializable) filterRiver(list));
    }

    @Override
    protected void showAllData(boolean isAll) {
        if (isAll) {
            // The full view starts from dataList, so the popup 3 and 4 filters are not applied
            // here.
            setData((Serializable) filterRiver(dataList));
        } else {
            List<RiverWaterBean> mData = new ArrayList<>();
            // Favorites are a comma-separated code list from preferences. A bean is added once for
            // each matching code, so a code stored twice adds that station twice. The order
            // follows dataList.
            String[] mFavoritesList = SharedPreferencesUtil.getRiverWaterFavoritesList().split(",");
            for (RiverWaterBean bean : dataList) {
                for (String stcd : mFavoritesList) {
                    if (stcd.equals(bean.getStcd())) {
                        mData.add(bean);
                    }
                }
            }
            setData((Serializable) filterRiver(mData));
        }
    }
}

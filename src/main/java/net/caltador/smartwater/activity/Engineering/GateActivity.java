/*
 * Shows sluice gates by filling the base engineering screen's hooks. It loads gate JSON from the
 * "gate" cache file or the server, derives each gate's design flow from a type-specific field, and
 * narrows the list by district, hole width and flow. Outside the "nb" district the district filter
 * is locked to the user's own city and applied as soon as data arrives. filterData chains three
 * stages, each passing everything through when nothing is selected. Its result becomes
 * filteredDataList, which search then narrows by name.
 */
package net.caltador.smartwater.activity.Engineering;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.caltador.smartwater.R;
import net.caltador.smartwater.bean.GateBean;
import net.caltador.smartwater.core.Constants;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.core.SlideAdapter;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.JsonUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GateActivity extends EngineeringActivity {

    /**
     * dataList holds every parsed gate; filteredDataList holds the latest filter result, which
     * search scans.
     */
    private List<GateBean> dataList, filteredDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets a shared application-wide value; its meaning is defined outside this class.
        MyApplication.CONSTANS_ENGINEERING_TYPE = 1;

        dataList = new ArrayList<>();
        filteredDataList = new ArrayList<>();

        title.setText("水闸");
        filter2.setText("规模闸宽\n(m)");
        filter3.setText("设计流量\n(m³/s)");

        //非 nb 区划时锁定行政区划筛选
        if (!SharedPreferencesUtil.getDistrict().equals("nb")) {
            filter1.setTextColor(getResources().getColor(R.color.text_gray));
            arrows1.setTextColor(getResources().getColor(R.color.text_gray));
            filterButton1.setClickable(false);

            filterList1.add(DataUtil.getCityIndex(SharedPreferencesUtil.getDistrict()));
        }
    }

    @Override
    public void initPopupWindow1() {
        View view1 = View.inflate(this, R.layout.dialog_filter, null);
        GridView gridView1 = (GridView) view1.findViewById(R.id.gridView);
        final SlideAdapter adapter1 = new SlideAdapter(this, Constants.districts);
        gridView1.setAdapter(adapter1);

        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                // The index is converted to a position with indexOf because remove(int) on a
                // List<Integer> removes by position, not by value. Tapping a selected cell
                // deselects it, and tapping an unselected one selects it.
                if (filterList1.contains(index)) {
                    filterList1.remove(filterList1.indexOf(index));
                } else {
                    filterList1.add(index);
                }

                adapter1.setSelect(filterList1);
                filterData();
            }
        });

        mPopWindow1.setContentView(view1);
    }

    @Override
    public void initPopupWindow2() {
        View view2 = View.inflate(this, R.layout.dialog_filter, null);
        GridView gridView2 = (GridView) view2.findViewById(R.id.gridView);
        // Hole-width bands; the position of each label matches a case in filterData's width stage.
        final String data2[] = {"<2", "2~10", "10~100", "100~200", "200~500"};
        final SlideAdapter adapter2 = new SlideAdapter(this, data2);
        gridView2.setAdapter(adapter2);

        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                if (filterList2.contains(index)) {
                    filterList2.remove(filterList2.indexOf(index));
                } else {
                    filterList2.add(index);
                }

                adapter2.setSelect(filterList2);
                filterData();
            }
        });

        mPopWindow2.setContentView(view2);
    }

    @Override
    public void initPopupWindow3() {
        View view3 = View.inflate(this, R.layout.dialog_filter, null);
        GridView gridView3 = (GridView) view3.findViewById(R.id.gridView);
        // Flow bands listed from highest to lowest; position 0 means q ≥ 5000 and position 4 means
        // q < 20, as in filterData's flow stage.
        final String data3[] = {">=5000", "5000~1000", "1000~100", "100~20", "<20"};
        final SlideAdapter adapter3 = new SlideAdapter(this, data3);
        gridView3.setAdapter(adapter3);

        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                if (filterList3.contains(index)) {
                    filterList3.remove(filterList3.indexOf(index));
                } else {
                    filterList3.add(index);
                }

                adapter3.setSelect(filterList3);
                filterData();
            }
        });

        mPopWindow3.setContentView(view3);
    }

    @Override
    public void loadData() {

        String data = readData("gate");

        // A null or empty cache falls back to the network; the reply then comes back through
        // responseListener, which parses it and writes "gate.txt".
        if (data != null && !data.equals("")) {
            handleData(data);
        } else {
            StringRequest stringRequest = new StringRequest(MyApplication.ServerIP + "SmartWaterServices/QuerySlgcGateInfo!SLGC",
                    responseListener, errorListener);
            MyApplication.mQueue.add(stringRequest);
        }

    }

    /**
     * Runs the stages in order district → hole width → flow. Each stage's output feeds the next,
     * and an empty selection copies the list unchanged.
     */
    private void filterData() {
        List<GateBean> list1 = new ArrayList<>();

        if (filterList1.isEmpty()) {
            list1.addAll(dataList);
        } else {

            // A gate is kept when the first two characters of its city are among the district
            // codes for the selected positions.
            List<String> citys = DataUtil.transformDistrictList(filterList1);

            for (int i = 0; i < dataList.size(); i++) {
                GateBean gateBean = dataList.get(i);
                if (citys.contains(gateBean.getCity().substring(0, 2))) {
                    list1.add(gateBean);
                }
            }

        }

        List<GateBean> list2 = new ArrayList<>();

        if (filterList2.isEmpty()) {
            list2.addAll(list1);
        } else {
            // Each gate is tested against every selected band. The bands do not overlap, so a gate
            // is added at most once; e.g. width 12 with bands {1,2} matches only band 2. A width
            // of 500 or more matches no band.
            for(GateBean gateBean : list1) {
                double hole_width = gateBean.getHole_width();
                String gatetp = gateBean.getGatetp();

                for(int index : filterList2) {
                    switch (index) {
                        // Band 0 also leaves out gates whose type is the rubber-dam type.
                        case 0: if ((hole_width < 2 && !gatetp.equals("橡胶坝"))) {
                            list2.add(gateBean);
                        }
                            break;
                        case 1: if ((hole_width >= 2 && hole_width < 10)) {
                            list2.add(gateBean);
                        }
                            break;
                        case 2: if ((hole_width >= 10 && hole_width < 100)) {
                            list2.add(gateBean);
                        }
                            break;
                        case 3: if ((hole_width >= 100 && hole_width < 200)) {
                            list2.add(gateBean);
                        }
                            break;
                        case 4: if ((hole_width >= 200 && hole_width < 500)) {
                            list2.add(gateBean);
                        }
                            break;
                    }
                }

            }
        }

        List<GateBean> list3 = new ArrayList<>();

        if (filterList3.isEmpty()) {
            list3.addAll(list2);
        } else {
            for(GateBean gateBean : list2) {
                double q = gateBean.getQ();

                for(int index : filterList3) {
                    switch (index) {
                        case 0: if ((q >= 5000)) {
                            list3.add(gateBean);
                        }
                            break;
                        case 1: if ((q >= 1000 && q < 5000)) {
                            list3.add(gateBean);
                        }
                            break;
                        case 2: if ((q >= 100 && q < 1000)) {
                            list3.add(gateBean);
                        }
                            break;
                        case 3: if ((q >= 20 && q < 100)) {
                            list3.add(gateBean);
                        }
                            break;
                        case 4: if ((q < 20)) {
                            list3.add(gateBean);
                        }
                            break;
                    }
                }

            }
        }

        // The filtered list is shown even if a search is active, so changing a filter replaces any
        // search result on screen.
        setData((Serializable) list3);

        filteredDataList = list3;

        // With exactly one district selected, the location DataUtil gives for that index is posted
        // too.
        if (filterList1.size() == 1) {
            EventBus.getDefault().post(DataUtil.getLocation(filterList1.get(0)));
        }
    }

    @Override
    public void handleData(String data) {
        // Gson builds the beans first. The raw JSON is then walked again by the same index, which
        // relies on both lists having the same order and length.
        dataList = JsonUtil.fromJson(data, new TypeToken<List<GateBean>>(){}.getType());

        //按闸类型设定流量
        try {
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The flow stored with setQ is read from a field chosen by the gate type; e.g. a
                // tidal-barrier gate reads "tidal_gate_q".
                String gateType = jsonObject.optString("gatetp");
                // Types not listed below, and gates missing their flow field, get a flow of 0.
                double value = 0;

                switch (gateType) {
                    case "挡潮闸":
                        value = jsonObject.optDouble("tidal_gate_q", 0);
                        break;
                    case "节制闸":
                        value = jsonObject.optDouble("ctrl_gate_q", 0);
                        break;
                    case "排(退)水闸":
                        value = jsonObject.optDouble("out_gate_q", 0);
                        break;
                    case "引(进)水闸":
                        value = jsonObject.optDouble("in_gate_q", 0);
                        break;
                    case "分(泄)洪闸":
                        value = jsonObject.optDouble("flood_gate_q", 0);
                        break;
                }

                dataList.get(i).setQ(value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Outside "nb" the locked city filter applies immediately; in "nb" every gate is shown and
        // searched.
        if (!SharedPreferencesUtil.getDistrict().equals("nb")) {
            filterData();
        } else {
            filteredDataList = dataList;
            setData((Serializable) dataList);
        }

    }

    @Override
    public void search(String tag) {

        // Searches only filteredDataList, so results stay within the current filters. An empty tag
        // matches every gate because contains("") is true.
        List<GateBean> list = new ArrayList<>();

        for (int i = 0; i < filteredDataList.size(); i++) {
            GateBean gateBean = filteredDataList.get(i);

            // Matches when either of the two name fields contains the lowercased tag; the fields
            // themselves are compared as stored.
            if (gateBean.getEnnm().contains(tag) || gateBean.getGcmc().contains(tag)) {
                list.add(gateBean);
            }
        }

        setData((Serializable) list);
    }

}

/*
 * Shows a pump station list screen. Records come from cached text when present, otherwise from a
 * server request, and are parsed into dataList. filterData narrows them in three chained stages:
 * district, flow band and power band. Every pop-up grid toggles an index in its own filter list
 * and reruns filterData at once. search matches names only within the last filtered result. A
 * stored district other than "nb" fixes the district filter to that district.
 */
package net.caltador.smartwater.activity.Engineering;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.caltador.smartwater.R;
import net.caltador.smartwater.bean.PumpBean;
import net.caltador.smartwater.core.Constants;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.core.SlideAdapter;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.JsonUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

public class PumpActivity extends EngineeringActivity {

	/**
	 * dataList is the full parsed set and filteredDataList is the latest filter result. Keyword
	 * search reads filteredDataList, so it must be updated every time the filters change.
	 */
	private List<PumpBean> dataList, filteredDataList;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.CONSTANS_ENGINEERING_TYPE = 2;
		dataList = new ArrayList<PumpBean>();
		filteredDataList = new ArrayList<PumpBean>();
		title.setText("泵站");
		filter2.setText("装机流量\n（m³/s）");
		filter3.setText("装机功率\n（10³kw）");
		
		// For districts other than "nb", the district button is greyed out and made unclickable,
		// and that district's index is preselected. This makes handleData route these users
		// through filterData.
		if (!SharedPreferencesUtil.getDistrict().equals("nb")) {
			filter1.setTextColor(this.getResources().getColor(R.color.text_gray));
			arrows1.setTextColor(this.getResources().getColor(R.color.text_gray));
			filterButton1.setClickable(false);
			filterList1.add(DataUtil.getCityIndex(SharedPreferencesUtil.getDistrict()));
		}
	}
	
	@Override
	public void initPopupWindow1() {
		View view = View.inflate(this, R.layout.dialog_filter, null);		
		GridView gridView = (GridView)view.findViewById(R.id.gridView);
		final SlideAdapter adapter = new SlideAdapter(this, Constants.districts);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the tapped position. indexOf turns the position value into the index of
				// its entry, so the matching entry is removed rather than whatever sits at index
				// position.
				if (filterList1.contains(position)) {
					filterList1.remove(filterList1.indexOf(position));
				} else {
					filterList1.add(position);
				}
				adapter.setSelect(filterList1);
				filterData();
			}
		});	
		mPopWindow1.setContentView(view);		
	}

	@Override
	public void initPopupWindow2() {
		View view = View.inflate(this, R.layout.dialog_filter, null);		
		GridView gridView = (GridView)view.findViewById(R.id.gridView);
		// Labels for the flow bands. Their order matches the switch on filterList2 in filterData,
		// where index 0 is q >= 200 and index 4 is q < 2.
		final String[] q_levels = new String[]{">=200","200~50","50~10","10~2","<2"};
		final SlideAdapter adapter = new SlideAdapter(this, q_levels);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (filterList2.contains(position)) {
					filterList2.remove(filterList2.indexOf(position));
				} else {
					filterList2.add(position);
				}
				adapter.setSelect(filterList2);
				filterData();
			}
		});	
		mPopWindow2.setContentView(view);		
	}
	
	@Override
	public void initPopupWindow3() {
		View view = View.inflate(this, R.layout.dialog_filter, null);		
		GridView gridView = (GridView)view.findViewById(R.id.gridView);
		// Labels for the power bands in thousands of kw. Their order matches the switch on
		// filterList3, where index 0 is k >= 30 and index 4 is k < 0.1.
		final String[] p_levels = new String[]{">=30","30~10","10~1","1~0.1","<0.1"};
		final SlideAdapter adapter = new SlideAdapter(this, p_levels);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (filterList3.contains(position)) {
					filterList3.remove(filterList3.indexOf(position));
				} else {
					filterList3.add(position);
				}
				adapter.setSelect(filterList3);
				filterData();
			}
		});	
		mPopWindow3.setContentView(view);		
	}

	@Override
	public void loadData() {
		String data = readData("pump");
		// Reuses non-empty cached text. Otherwise a Volley GET is queued, and its reply reaches
		// the inherited responseListener or errorListener.
		if (data != null && !data.equals("")) {		
			handleData(data);
        } else {
			StringRequest sr = new StringRequest(
					MyApplication.ServerIP + "SmartWaterServices/QuerySlgcPumpInfo!SLGC",
					responseListener, errorListener);
			MyApplication.mQueue.add(sr);
        }
	}
	
	/**
	 * Each stage starts from the previous stage's output, and an empty selection passes its input
	 * through unchanged. Several choices in one stage are OR-ed, while stages are AND-ed. Example:
	 * districts {A}, flow {1} and power {} keep every pump in A with 50 <= q < 200.
	 */
	private void filterData() {
		
		//根据城市筛选
		List<PumpBean> districtList = new ArrayList<PumpBean>();
		if (filterList1.isEmpty()) {		
			districtList.addAll(dataList);
		} else {
			List<String> districtList1 = DataUtil.transformDistrictList(filterList1);
			for (int i = 0; i < dataList.size(); i++) {
				PumpBean b = dataList.get(i);						
				// Only the first two characters of the city are compared with the district names
				// from transformDistrictList. A city shorter than two characters makes substring
				// throw.
				String district = b.getCity().substring(0, 2);			
				if (districtList1.contains(district)) {
					districtList.add(b);
				}	
			}
		}
		
		//根据流量筛选
		List<PumpBean> dataList2 = new ArrayList<PumpBean>();
		if (filterList2.isEmpty()) {
			dataList2.addAll(districtList);
		} else {
			for (PumpBean b : districtList) {
				double q = b.getQ();
				// The bands are half-open and do not overlap, so each pump is added at most once
				// even when several bands are selected. Example: q = 50 falls in band 1, because
				// band 2 stops just below 50.
				for (int index : filterList2) {
					switch (index) {
					case 0: 
						if (q >= 200) {
							dataList2.add(b);
						}
						break;
					case 1:
						if (q >= 50 && q < 200) {
							dataList2.add(b);
						}
						break;
					case 2:
						if (q >= 10 && q < 50) {
							dataList2.add(b);
						}
						break;
					case 3:
						if (q >= 2 && q < 10) {
							dataList2.add(b);
						}
						break;
					case 4:
						if (q < 2) {
							dataList2.add(b);
						}
						break;
					}
				}
			}
		}
		
		//根据功率筛选
		List<PumpBean> dataList3 = new ArrayList<PumpBean>();
		if (filterList3.isEmpty()) {
			dataList3.addAll(dataList2);
		} else {
			for (PumpBean b : dataList2) {
				// kw is divided by 1000 to match the power labels. Example: kw 2500 gives k = 2.5,
				// which lands in band 2 (1 <= k < 10). kw 100 gives exactly 0.1, which lands in
				// band 3.
				double k = b.getKw()/1000.0;
				for (int index : filterList3) {
					switch (index) {
					case 0: 
						if (k >= 30) {
							dataList3.add(b);
						}
						break;
					case 1:
						if (k >= 10 && k < 30) {
							dataList3.add(b);
						}
						break;
					case 2:
						if (k >= 1 && k < 10) {
							dataList3.add(b);
						}
						break;
					case 3:
						if (k >= 0.1 && k < 1) {
							dataList3.add(b);
						}
						break;
					case 4:
						if (k < 0.1) {
							dataList3.add(b);
						}
						break;
					}
				}
			}
		}
		
		setData((Serializable)dataList3);
		// Saved as the base for search, so keyword results respect all three filters.
		filteredDataList = dataList3;
		//定位
		if (filterList1.size() == 1) {
			EventBus.getDefault().post(DataUtil.getLocation(filterList1.get(0)));
		}
	}
	
	@Override
	public void handleData(String data) {
		Type type = new TypeToken<List<PumpBean>>() {}.getType();
		dataList = JsonUtil.fromJson(data, type);
		// For "nb", every pump is shown unfiltered and the list is shared as the search base. For
		// other districts, filterData applies the preset district.
		if (SharedPreferencesUtil.getDistrict().equals("nb")) {
			filteredDataList = dataList;
			setData((Serializable)dataList);
		} else {
			filterData();
		}
		
	}

	@Override
	public void search(String keyWord) {
		List<PumpBean> dataList2 = new ArrayList<PumpBean>();
		// The keyword must be a substring of ennm or gcmc. An empty keyword matches everything. A
		// null name field would throw, so both must be non-null.
		for (int i = 0; i < filteredDataList.size(); i++) {
			PumpBean b = filteredDataList.get(i);
			String ennm = b.getEnnm();
			String gcmc = b.getGcmc();
			if (ennm.contains(keyWord) || gcmc.contains(keyWord)) {
				dataList2.add(b);
			}
		}
		setData((Serializable)dataList2);
	}

}

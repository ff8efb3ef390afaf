/*
 * Shows a reservoir list screen. Records come from cached text when present, otherwise from a
 * server request, and are parsed into dataList. filterData narrows them by district, then by
 * capacity band, and shows the result. Each pop-up grid toggles an index in its filter list and
 * refilters at once. search matches names only within the last filtered set. A stored district
 * other than "nb" fixes the district filter to that district.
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
import net.caltador.smartwater.bean.ReservoirBean;
import net.caltador.smartwater.core.Constants;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.core.SlideAdapter;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.JsonUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

public class ReservoirActivity extends EngineeringActivity {

	/**
	 * dataList keeps all parsed reservoirs. filteredDataList keeps the current filter result so
	 * that search can narrow it further.
	 */
	private List<ReservoirBean> dataList, filteredDataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.CONSTANS_ENGINEERING_TYPE = 0;
		dataList = new ArrayList<ReservoirBean>();
		filteredDataList = new ArrayList<ReservoirBean>();
		filterButton3.setVisibility(View.GONE);
		// Any district other than "nb" disables the district button and preselects its index. This
		// guarantees filterList1 is non-empty, so handleData filters on load.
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
				// The tapped position is toggled. Removal goes through indexOf so that the entry
				// equal to position is removed, not the element at that index. The grid selection
				// and the list are then refreshed.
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
		// These three labels must stay in the order used by the switch on filterList2: index 0 for
		// 1000 and up, index 1 for 100 to under 1000, and index 2 for under 100.
		final String[] s_levels = new String[]{"大中型","小一型","小二型"};
		final SlideAdapter adapter = new SlideAdapter(this, s_levels);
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
	public void loadData() {
		String data = readData("reservoir");
		// Cached text is parsed when non-empty. Otherwise a Volley GET is queued for the inherited
		// listeners.
		if (data != null && !data.equals("")) {		
			handleData(data);
        } else {
			StringRequest sr = new StringRequest(
					MyApplication.ServerIP + "SmartWaterServices/QuerySlgcRsvInfo!SLGC",
					responseListener, errorListener);
			MyApplication.mQueue.add(sr);
        }
	}

	/**
	 * District filtering runs first, then capacity filtering. An empty selection lets every record
	 * through that stage. Choices within a stage are OR-ed.
	 */
	private void filterData() {
		
		//根据城市筛选
		List<ReservoirBean> districtList = new ArrayList<ReservoirBean>();
		if (filterList1.isEmpty()) {		
			districtList.addAll(dataList);
		} else {
			List<String> districtList1 = DataUtil.transformDistrictList(filterList1);
			for (int i = 0; i < dataList.size(); i++) {
				ReservoirBean b = dataList.get(i);						
				// Only the first two characters of the city are compared, so each city must be at
				// least two characters long or substring throws.
				String district = b.getCity().substring(0, 2);			
				if (districtList1.contains(district)) {
					districtList.add(b);
				}	
			}
		}
		
		//根据库容筛选
		List<ReservoirBean> dataList2 = new ArrayList<ReservoirBean>();
		if (filterList2.isEmpty()) {
			dataList2.addAll(districtList);
		} else {
			for (ReservoirBean b : districtList) {
				double total_s = b.getTotal_s();
				// The three capacity bands do not overlap, so a reservoir is added at most once.
				// Example: total_s 100 fits only index 1, and 99.9 fits only index 2.
				for (int index : filterList2) {
					switch (index) {
					case 0: 
						if (total_s >= 1000) {
							dataList2.add(b);
						}
						break;
					case 1:
						if (total_s >= 100 && total_s < 1000) {
							dataList2.add(b);
						}
						break;
					case 2:
						if (total_s < 100) {
							dataList2.add(b);
						}
						break;
					}
				}
			}
		}
		
		setData((Serializable)dataList2);
		// Stored so that later searches only see reservoirs that pass the current filters.
		filteredDataList = dataList2;
		//定位
		if (filterList1.size() == 1) {
			EventBus.getDefault().post(DataUtil.getLocation(filterList1.get(0)));
		}
	}
	
	@Override
	public void handleData(String data) {
		Type type = new TypeToken<List<ReservoirBean>>() {}.getType();
		dataList = JsonUtil.fromJson(data, type);
		if (SharedPreferencesUtil.getDistrict().equals("nb")) {
			filteredDataList = dataList;
			setData((Serializable)dataList);
		} else {
			filterData();
		}
	}

	@Override
	public void search(String keyWord) {
		List<ReservoirBean> dataList2 = new ArrayList<ReservoirBean>();
		// Keeps records whose ennm or gcmc contains keyWord, scanning filteredDataList. An empty
		// keyword keeps all of them, and both name fields must be non-null.
		for (int i = 0; i < filteredDataList.size(); i++) {
			ReservoirBean b = filteredDataList.get(i);
			String ennm = b.getEnnm();
			String gcmc = b.getGcmc();
			if (ennm.contains(keyWord) || gcmc.contains(keyWord)) {
				dataList2.add(b);
			}
		}
		setData((Serializable)dataList2);
	}	

}

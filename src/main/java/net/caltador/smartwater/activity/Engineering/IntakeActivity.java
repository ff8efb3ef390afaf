/*
 * Shows an intake list screen. Records come from cached text when present, otherwise from a server
 * request, and are parsed into dataList. filterData then narrows them by the selected districts
 * and by use and hands the result to setData. Each pop-up grid toggles an index in its filter list
 * and reruns filterData at once. search only scans the last filtered result. For any stored
 * district other than "nb", the district filter is fixed to that district.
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
import net.caltador.smartwater.bean.IntakeBean;
import net.caltador.smartwater.core.Constants;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.core.SlideAdapter;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.JsonUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

public class IntakeActivity extends EngineeringActivity {

	/**
	 * dataList holds every parsed record. filteredDataList holds the output of the latest filter
	 * pass, which search uses as its base. After an "nb" load, both fields refer to the same list.
	 */
	private List<IntakeBean> dataList, filteredDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.CONSTANS_ENGINEERING_TYPE = 4;
		dataList = new ArrayList<IntakeBean>();
		filteredDataList = new ArrayList<IntakeBean>();
		title.setText("取水口");
		filter2.setText("取水用途");
		filterButton3.setVisibility(View.GONE);
		// This greys out and disables the district button and preselects the stored district's
		// index. As a result filterList1 is non-empty for these users, and handleData always sends
		// them through filterData.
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
				// A click toggles the position. indexOf finds the entry equal to position, so that
				// entry is removed rather than the element at index position. The adapter then
				// gets the new selection and the list is refiltered immediately.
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
		// The label order must match the switch in filterData. Grid position 0 is compared against
		// the first label and position 4 against the last.
		final String[] q_levels = new String[]{"城乡供水","生态环境","一般工业","农业","火（核）电"};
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
	public void loadData() {
		String data = readData("intake");
		// Non-empty cached text is parsed directly. A null or empty cache queues a Volley GET, and
		// its reply goes to the inherited responseListener or errorListener.
		if (data != null && !data.equals("")) {		
			handleData(data);
        } else {
			StringRequest sr = new StringRequest(
					MyApplication.ServerIP + "SmartWaterServices/QuerySlgcIntakeInfo!SLGC",
					responseListener, errorListener);
			MyApplication.mQueue.add(sr);
        }
	}
	
	/**
	 * The two stages run district first, then use, and each builds a fresh list from the previous
	 * stage's output. An empty filter list passes everything through. Choices within a stage are
	 * OR-ed, and the two stages are AND-ed.
	 */
	private void filterData() {		
		//根据城市筛选
		List<IntakeBean> districtList = new ArrayList<IntakeBean>();
		if (filterList1.isEmpty()) {		
			districtList.addAll(dataList);
		} else {
			List<String> districtList1 = DataUtil.transformDistrictList(filterList1);
			for (int i = 0; i < dataList.size(); i++) {
				IntakeBean b = dataList.get(i);						
				// Only the first two characters of the city are compared with the names from
				// transformDistrictList. Every city must be at least two characters long, or
				// substring throws.
				String district = b.getCity().substring(0, 2);			
				if (districtList1.contains(district)) {
					districtList.add(b);
				}	
			}
		}
		
		//根据用途筛选
		List<IntakeBean> dataList2 = new ArrayList<IntakeBean>();
		if (filterList2.isEmpty()) {
			dataList2.addAll(districtList);
		} else {
			for (IntakeBean b : districtList) {
				String main_tw_use = b.getMain_tw_use();
				// A record is added at most once here, because main_tw_use can equal only one of
				// the five labels. Example: selections {0, 3} keep a record whose use is the
				// fourth label and drop one whose use is the second.
				for (int index : filterList2) {
					switch (index) {
					case 0: 
						if (main_tw_use.equals("城乡供水")) {
							dataList2.add(b);
						}
						break;
					case 1:
						if (main_tw_use.equals("生态环境")) {
							dataList2.add(b);
						}
						break;
					case 2:
						if (main_tw_use.equals("一般工业")) {
							dataList2.add(b);
						}
						break;
					case 3:
						if (main_tw_use.equals("农业")) {
							dataList2.add(b);
						}
						break;
					case 4:
						if (main_tw_use.equals("火（核）电")) {
							dataList2.add(b);
						}
						break;
					}
				}
			}
		}
		
		setData((Serializable)dataList2);
		// This is saved so that a later search narrows the filtered records rather than all of
		// them.
		filteredDataList = dataList2;
		//定位
		if (filterList1.size() == 1) {
			EventBus.getDefault().post(DataUtil.getLocation(filterList1.get(0)));
		}
	}
	
	@Override
	public void handleData(String data) {
		Type type = new TypeToken<List<IntakeBean>>() {}.getType();
		dataList = JsonUtil.fromJson(data, type);	
		// For "nb", the whole parsed list is shown and becomes the search base. Otherwise
		// filterData applies the district preselected in onCreate, plus any current use choices.
		if (SharedPreferencesUtil.getDistrict().equals("nb")) {
			filteredDataList = dataList;
			setData((Serializable)dataList);
		} else {
			filterData();
		}
	}

	@Override
	public void search(String keyWord) {
		List<IntakeBean> dataList2 = new ArrayList<IntakeBean>();
		// A record matches when keyWord is a substring of either ennm or gcmc. An empty keyword
		// keeps every record, and both fields must be non-null. The result is shown but not
		// stored, so the next search starts again from filteredDataList.
		for (int i = 0; i < filteredDataList.size(); i++) {
			IntakeBean b = filteredDataList.get(i);
			String ennm = b.getEnnm();
			String gcmc = b.getGcmc();
			if (ennm.contains(keyWord) || gcmc.contains(keyWord)) {
				dataList2.add(b);
			}
		}
		setData((Serializable)dataList2);
	}

}

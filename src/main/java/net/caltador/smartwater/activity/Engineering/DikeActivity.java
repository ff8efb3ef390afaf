/*
 * Lists dikes on top of EngineeringActivity, supplying three filter pop-ups (district, dike grade,
 * flood return period) plus loading, filtering and search. loadData uses text from
 * readData("dike") when present, otherwise it queries the server. handleData parses the text into
 * dataList, adds elevation text to each bean, then either filters the list or shows all of it. A
 * tap in a pop-up toggles an index in filterList1, 2 or 3 and reruns filterData, which narrows
 * dataList in three stages and stores the result in filteredDataList. search only looks within
 * that filtered list.
 */
package net.caltador.smartwater.activity.Engineering;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.caltador.smartwater.R;
import net.caltador.smartwater.bean.DikeBean;
import net.caltador.smartwater.core.Constants;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.core.SlideAdapter;
import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.JsonUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DikeActivity extends EngineeringActivity {
	private List<DikeBean> dataList;
	private List<DikeBean> filteredDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.CONSTANS_ENGINEERING_TYPE = 3;

		dataList = new ArrayList<DikeBean>();
		filteredDataList = new ArrayList<DikeBean>();

		title.setText("堤防");
		filter2.setText("堤防级别");
		filter3.setText("防洪重现期");

		// For any district other than "nb", the district filter is locked to the user's own
		// district: its button is greyed and made unclickable and that district's index is
		// preselected, so the first filterData call already narrows to it.
		if (!SharedPreferencesUtil.getDistrict().equals("nb")) {
			filter1.setTextColor(getResources().getColor(R.color.text_gray));
			arrows1.setTextColor(getResources().getColor(R.color.text_gray));
			filterButton1.setClickable(false);

			filterList1.add(DataUtil.getCityIndex(SharedPreferencesUtil.getDistrict()));
		}
	}

	@Override
	public void initPopupWindow1() {
		View contentView = View.inflate(DikeActivity.this, R.layout.dialog_filter, null);

		GridView gridView = (GridView) contentView.findViewById(R.id.gridView);

		final SlideAdapter adapter = new SlideAdapter(DikeActivity.this, Constants.districts);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping toggles the index. indexOf turns the position value into its list index,
				// because remove with an int argument removes by index, not by value.
				if (filterList1.contains(position)) {
					filterList1.remove(filterList1.indexOf(position));
				} else {
					filterList1.add(position);
				}
				adapter.setSelect(filterList1);
				filterData();
			}
		});

		mPopWindow1.setContentView(contentView);
	}

	@Override
	public void initPopupWindow2() {
		View contentView = View.inflate(DikeActivity.this, R.layout.dialog_filter, null);

		GridView gridView = (GridView) contentView.findViewById(R.id.gridView);

		// Positions 0–4 match the grade strings "1级" to "5级" in filterData's second stage.
		final SlideAdapter adapter = new SlideAdapter(DikeActivity.this, new String[] { "1级", "2级", "3级", "4级", "5级" });
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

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

		mPopWindow2.setContentView(contentView);
	}

	@Override
	public void initPopupWindow3() {
		View contentView = View.inflate(DikeActivity.this, R.layout.dialog_filter, null);

		GridView gridView = (GridView) contentView.findViewById(R.id.gridView);

		// Positions 0–5 match flood standards of 5, 10, 20, 50, 100 and 200 in filterData's third
		// stage.
		final SlideAdapter adapter = new SlideAdapter(DikeActivity.this, new String[] { "5年", "10年", "20年", "50年", "100年", "200年" });
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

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

		mPopWindow3.setContentView(contentView);
	}

	@Override
	public void loadData() {
		String resultStr = readData("dike");
		// Non-empty text from readData skips the network. Otherwise the inherited responseListener
		// and errorListener handle the server reply.
		if (resultStr != null && !resultStr.equals("")) {
			handleData(resultStr);
		} else {
			StringRequest stringRequest = new StringRequest(MyApplication.ServerIP + "SmartWaterServices/QuerySlgcDikeInfo!SLGC", responseListener, errorListener);
			MyApplication.mQueue.add(stringRequest);
		}
	}

	/**
	 * Each stage passes everything through when its selection is empty. Within a stage a bean is
	 * kept if it matches any selected option, and the stages combine as AND. For example, grades
	 * {0,2} with period {4} keep 1级 or 3级 dikes whose flood standard is 100.
	 */
	private void filterData() {
		List<DikeBean> dataList1 = new ArrayList<DikeBean>();
		if (filterList1.isEmpty()) {
			dataList1.addAll(dataList);
		} else {
			List<String> districts = DataUtil.transformDistrictList(filterList1);
			DikeBean bean = null;
			for (int i = 0; i < dataList.size(); i++) {
				bean = dataList.get(i);
				// Matches on the first two characters of the start district against the names that
				// DataUtil.transformDistrictList gives for the selected indices.
				if (districts.contains(bean.getStart_city().substring(0, 2)))
					dataList1.add(bean);
			}
		}

		List<DikeBean> dataList2 = new ArrayList<DikeBean>();
		if (filterList2.isEmpty()) {
			dataList2.addAll(dataList1);
		} else {
			for (DikeBean bean2 : dataList1) {
				String str_grade = bean2.getGrade();
				for (int i2 : filterList2) {
					switch (i2) {
					case 0:
						if (str_grade.equals("1级")) {
							dataList2.add(bean2);
						}
						break;
					case 1:
						if (str_grade.equals("2级")) {
							dataList2.add(bean2);
						}
						break;
					case 2:
						if (str_grade.equals("3级")) {
							dataList2.add(bean2);
						}
						break;
					case 3:
						if (str_grade.equals("4级")) {
							dataList2.add(bean2);
						}
						break;
					case 4:
						if (str_grade.equals("5级")) {
							dataList2.add(bean2);
						}
						break;
					default:
						break;
					}
				}
			}
		}

		List<DikeBean> dataList3 = new ArrayList<DikeBean>();
		if (filterList3.isEmpty()) {
			dataList3.addAll(dataList2);
		} else {
			for (DikeBean bean3 : dataList2) {
				// The flood standard is cast to int before comparing, so 50.0 matches 50 but 49.9
				// becomes 49 and matches no option.
				int i3_flood_stan = (int) bean3.getFlood_stan();
				for (int i3 : filterList3) {
					switch (i3) {
					case 0:
						if (i3_flood_stan == 5) {
							dataList3.add(bean3);
						}
						break;
					case 1:
						if (i3_flood_stan == 10) {
							dataList3.add(bean3);
						}
						break;
					case 2:
						if (i3_flood_stan == 20) {
							dataList3.add(bean3);
						}
						break;
					case 3:
						if (i3_flood_stan == 50) {
							dataList3.add(bean3);
						}
						break;
					case 4:
						if (i3_flood_stan == 100) {
							dataList3.add(bean3);
						}
						break;
					case 5:
						if (i3_flood_stan == 200) {
							dataList3.add(bean3);
						}
						break;
					default:
						break;
					}
				}
			}
		}

		// The result is both shown and kept, so later searches run only within the current filter.
		setData((Serializable) dataList3);
		filteredDataList = dataList3;
	}

	@Override
	public void handleData(String resultStr) {
		dataList = JsonUtil.fromJson(resultStr, new TypeToken<List<DikeBean>>() {
		}.getType());

		try {
			// The raw text is parsed again by position, assuming the JSON order lines up index for
			// index with the Gson list. Unequal start and end elevations give "start~end", for
			// example 3.5 and 4.0 give "3.5~4.0", while equal ones give just "3.5". A
			// JSONException ends the loop, leaving later beans without elevation text.
			JSONArray jsonArray = new JSONArray(resultStr);
			JSONObject tempObject;
			DikeBean tempBean;
			for (int i = 0; i < jsonArray.length(); i++) {
				tempObject = jsonArray.getJSONObject(i);
				tempBean = dataList.get(i);
				if (tempObject.getDouble("start_elev") != tempObject.getDouble("end_elev")) {
					tempBean.setElev(tempObject.getDouble("start_elev") + "~" + tempObject.getDouble("end_elev"));
				} else {
					tempBean.setElev(tempObject.getDouble("start_elev") + "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Outside "nb", onCreate has preselected a district, so the data must go through
		// filterData; for "nb" the whole list is shown and becomes the search base.
		if (!SharedPreferencesUtil.getDistrict().equals("nb")) {
			filterData();
		} else {
			filteredDataList = dataList;
			setData((Serializable) dataList);
		}
	}

	@Override
	public void search(String key) {
		// This local list hides the field of the same name. A bean matches when key is a substring
		// of getEnnm or getGcmc, so an empty key shows the whole filtered list. filteredDataList
		// is left unchanged, so the next search starts from it again.
		List<DikeBean> dataList = new ArrayList<DikeBean>();

		for (int i = 0; i < filteredDataList.size(); i++) {
			DikeBean bean = filteredDataList.get(i);
			if (bean.getEnnm().contains(key) || bean.getGcmc().contains(key)) {
				dataList.add(bean);
			}
		}
		setData((Serializable) dataList);
	}
}

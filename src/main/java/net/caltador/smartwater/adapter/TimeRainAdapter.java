/*
 * Lists rainfall stations from a JSON array in descending order of their "drp" value. setData
 * passes the array through handle, which copies the objects into a list, sorts them with
 * MyComparator and builds a new JSONArray, and then notifies the list view. getView binds station
 * name, rainfall and city into a recycled row and stripes alternate rows.
 */
package net.caltador.smartwater.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.caltador.smartwater.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeRainAdapter extends BaseAdapter {
	/**
	 * Starts as an empty array, so getCount returns 0 until setData is first called.
	 */
	private JSONArray jsonArray = new JSONArray();
	private Context context;
	
	public TimeRainAdapter(Context context){
		this.context = context;
	}
	
	public void setData(JSONArray jsonArray){
		this.jsonArray = handle(jsonArray);
		notifyDataSetChanged();
	}
	
	
	
	/**
	 * 根据降雨量值由大到小排序
	 * @param jsonArray
	 */
	public JSONArray handle(JSONArray jsonArray) {
		
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			// A non-object element makes getJSONObject throw; because the catch sits outside the
			// loop, that element and every one after it are dropped while the earlier ones are
			// kept.
			for(int i=0;i<jsonArray.length();i++){
				list.add(jsonArray.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		// Order 0 sorts the largest value first: drp values 12, 5.2 and a missing one come out as
		// 12, 5.2, then the missing entry.
		Collections.sort(list, new MyComparator(0));
		
		JSONArray array = new JSONArray();
		for(JSONObject obj:list){
			array.put(obj);
		}	
		return array;
	}
	
	/**
	 * 排序方法，order=0时由大到小排列；否则相反
	 *
	 */
	class MyComparator implements Comparator<JSONObject>{
		/**
		 * 0 means descending; any other value means ascending.
		 */
		private final int order;
		public MyComparator(int order) {
			this.order = order;
		}
		
		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			// Entries without a numeric "drp" sort as zero rainfall.
			double float1 = lhs.optDouble("drp", 0);
			double float2 = rhs.optDouble("drp", 0);
			if(order==0){//由大到小排序
				if(float1>float2){
					return -1;
				}else if(float1 == float2){
					return 0;
				}else{
					return 1;
				}
			}else{//由小到大排序
				if(float1>float2){
					return 1;
				}else if(float1 == float2){
					return 0;
				}else{
					return -1;
				}
			}
		}
		
	}
	
	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View view;
		// Rows are reused through the Holder tag, so the three TextViews are looked up only when a
		// row is first inflated.
		if (convertView == null) {
			holder = new Holder();
			view = View.inflate(context, R.layout.listitem_time_rain, null);
			holder.tv1 = (TextView) view.findViewById(R.id.tv1);
			holder.tv2 = (TextView) view.findViewById(R.id.tv2);
			holder.tv3 = (TextView) view.findViewById(R.id.tv3);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		// A missing key shows as empty text, so a recycled row keeps none of its earlier text.
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(position);
			holder.tv1.setText(jsonObject.optString("stnm"));
			holder.tv2.setText(jsonObject.optString("drp"));
			holder.tv3.setText(jsonObject.optString("city"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
		// Odd positions get light_smoke and even ones white (position 3 gives 3 & 1 = 1); both
		// branches set a color, so a reused row never keeps the previous row's stripe.
		if ((position & 1)!=0 ) {
			view.setBackgroundColor(context.getResources().getColor(R.color.light_smoke));
		}else{
			view.setBackgroundColor(Color.WHITE);
		}
		return view;
	}
	class Holder {
		TextView tv1,tv2,tv3;
	}
}

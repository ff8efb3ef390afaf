/*
 * Shows a reservoir's rain-gauge stations as a list of rainfall figures and opens a detail page
 * for a tapped station. onCreate picks the theme by flood season, maps the reservoir name from the
 * "name" extra to a district code, and posts that code to the server through the shared Volley
 * queue. The JSON array in the reply is handed to the inner adapter, which draws one row per
 * object. The spinner shown before the request is dismissed on reply, on error, and again in
 * onDestroy.
 */
package net.caltador.smartwater.activity.RainAndWater;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.BaseActivity;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水库雨情列表，点击具体站点进入该站点的雨情详情页面
 */
public class ResRainActivity extends BaseActivity {

	private ProgressDialog progressDialog;
	private  MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTheme runs before setContentView so the chosen theme applies to the inflated layout.
		if (SharedPreferencesUtil.isFloodSeason()) {
			setTheme(R.style.AppTheme_Orange);
		} else {
			setTheme(R.style.AppTheme_Blue);
		}
		setContentView(R.layout.activity_res_rain);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		ListView listView = (ListView) findViewById(R.id.listView);
		TextView title = (TextView) findViewById(R.id.title);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载");
		progressDialog.show();
        adapter = new MyAdapter();
		listView.setAdapter(adapter);
		//跳转网页进入水雨情详细页面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// If "name" is missing, the exception also skips reading "stcd", so both extras
				// are sent as null.
				JSONObject jsonObject = (JSONObject) adapter.getItem(position);
				String name = null;
				String stcd = null;
				try {
					name = jsonObject.getString("name");
					stcd = jsonObject.getString("stcd");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(ResRainActivity.this, WebRainDetailActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("stcd", stcd);
				startActivity(intent);
			}
		});

		Intent intent = getIntent();
		String tmpName = intent.getStringExtra("name");
		// Appending "" turns a missing extra into the text "null" instead of passing null to
		// setText.
		title.setText(tmpName + "");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Map<String, String> map = new HashMap<>();
		map.put("白溪水库", "bxsk");
		map.put("横山水库", "hssk");
		map.put("皎口水库", "jksk");
		map.put("亭下水库", "txsk");
		map.put("周公宅水库", "zgzsk");
		map.put("四明湖水库", "smhsk");
		// Only the six names above yield a code; any other title gives null. The value is final so
		// the anonymous getParams below can capture it.
		final String district = map.get(tmpName);

		String path = MyApplication.ServerIP + "SmartWaterServices/QuerySTRsvrRainInfo!SYQ";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, path, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// Dismissed before parsing so the spinner closes even when the reply is not a JSON
				// array; in that case the list stays empty.
				progressDialog.dismiss();
				try {
					JSONArray jsonArray = new JSONArray(s);
					adapter.setData(jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				progressDialog.dismiss();
				volleyError.printStackTrace();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("district", district);
				return params;
			}
		};
		MyApplication.mQueue.add(stringRequest);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity when the user leaves before
		// the reply arrives.
		progressDialog.dismiss();
	}


	class MyAdapter extends BaseAdapter {

		/**
		 * Starts empty so getCount returns 0 and the list draws nothing until setData is called.
		 */
		private JSONArray array = new JSONArray();

		public void setData(JSONArray array) {
			// The new array replaces the old one outright, and notifyDataSetChanged makes the
			// ListView query count and rows again.
			this.array = array;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return array.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				return array.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener relies on position instead.
			return 0;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call because convertView is never reused.
			View view = View.inflate(ResRainActivity.this, R.layout.listitem_water, null);
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			TextView tv2 = (TextView) view.findViewById(R.id.tv2);
			TextView tv3 = (TextView) view.findViewById(R.id.tv3);
			TextView tv4 = (TextView) view.findViewById(R.id.tv4);
			TextView tv5 = (TextView) view.findViewById(R.id.tv5);
			TextView tv6 = (TextView) view.findViewById(R.id.tv6);
			// Rows alternate colours by position, e.g. position 3 is light smoke and position 4 is
			// white.
			if (position % 2 != 0) {
				view.setBackgroundColor(getResources().getColor(R.color.light_smoke));
			} else {
				view.setBackgroundColor(Color.WHITE);
			}
			try {
				// If a key is missing, the fields after it keep their layout defaults.
				JSONObject jsonObject = array.getJSONObject(position);
				tv1.setText(jsonObject.getString("name"));
				tv2.setText(jsonObject.getString("todayRain"));
				tv3.setText(jsonObject.getString("yestodayRain"));
				tv4.setText(jsonObject.getString("byestodayRain"));
				tv5.setText(jsonObject.getString("totalRain"));
				tv6.setText(jsonObject.getString("sum7"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}

}

/*
 * Shows a detail screen for one water-engineering record passed in the launching Intent under
 * "value", and offers driving directions to it. onCreate picks a theme, sizes the header image and
 * checks which bean type arrived. From that bean it builds parallel label and value arrays for the
 * inner list adapter, and fills the name and coordinate fields. Tapping the filter view calls
 * Navi, which creates a one-shot location client on first use. The listener then turns the first
 * fix into a route request to the AMap app, from the current position to the stored coordinates.
 * onDestroy releases that client if Navi created one.
 */
package net.caltador.smartwater.activity.Engineering;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.Serializable;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.BaseActivity;
import net.caltador.smartwater.bean.DikeBean;
import net.caltador.smartwater.bean.GateBean;
import net.caltador.smartwater.bean.IntakeBean;
import net.caltador.smartwater.bean.NewDikeBean;
import net.caltador.smartwater.bean.PumpBean;
import net.caltador.smartwater.bean.ReservoirBean;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.SharedPreferencesUtil;

public class DetailActivity extends BaseActivity {
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	private AMapLocationListener mLocationListener;

	/**
	 * Filled in onCreate from whichever bean arrived and read later by the location listener to
	 * build the route destination, so they are set before the filter view can trigger Navi.
	 */
	private String latd, lgtd, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be applied before setContentView so the inflated layout picks it up.
		if (SharedPreferencesUtil.isFloodSeason())
			setTheme(R.style.AppTheme_Orange);
		else
			setTheme(R.style.AppTheme_Blue);
		setContentView(R.layout.activity_detail);

		ListView lv = (ListView) findViewById(R.id.listView);
		Serializable obj = getIntent().getSerializableExtra("value");
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		TextView filter = (TextView) findViewById(R.id.filter);

		String[] nameArray = null, valueArray = null;
		LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// Gives the image a 16:9 height from the stored width, scaled by density; for example,
		// width 320 and density 2 give 320/16*9*2 = 360 pixels.
		parms.height = (int) (MyApplication.width / 16 * 9 * MyApplication.density);

		// High-accuracy mode with no address lookup, and a single fix per start, so each call to
		// Navi's startLocation yields one callback and so at most one route request.
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(false);
		mLocationOption.setOnceLocation(true);
		mLocationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation loc) {
				if (null != loc) {
					if (loc.getErrorCode() == 0) {
						try {
							// Source is the fresh fix and destination is the record's stored latd,
							// lgtd and name; the coordinates are inserted as plain text.
							String url = "androidamap://route?sourceApplication=SmartWater&slat=" + loc.getLatitude() + "&slon=" + loc.getLongitude() + "&sname=当前位置&dlat=" + latd + "&dlon=" + lgtd
							+ "&dname=" + name + "&dev=0&m=0&t=2";
							Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							// Pinning the Intent to the AMap package makes startActivity throw
							// when that app is missing, and the catch turns this into a prompt
							// that offers to open the AMap site.
							i1.setPackage("com.autonavi.minimap");
							startActivity(i1);
						} catch (Exception e) {
							AlertDialog.Builder alert = new AlertDialog.Builder(DetailActivity.this);
							alert.setMessage("本机尚未安装高德地图，是否现在安装？");
							alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Uri uri = Uri.parse("http://wap.amap.com/");
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							});
							alert.setNegativeButton("否", null);
							alert.show();
						}
					} else {
						// A non-zero error code means no usable fix: the error is logged and shown
						// as a toast, and no route is started.
						Log.e("AmapError", "location Error, ErrCode:" + loc.getErrorCode() + ", errInfo:" + loc.getErrorInfo());
						Toast.makeText(getApplicationContext(), "定位失败 " + loc.getErrorInfo(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		// Each branch builds labels and values in the same order, because the adapter pairs them
		// by index, so both arrays must keep equal length. Numeric getters are joined with "" to
		// turn them into strings.
		if (obj instanceof ReservoirBean) {
			ReservoirBean bean = (ReservoirBean) obj;

			nameArray = new String[] { "所属区县", "所属乡镇", "死水位（m）", "死库容（万立方米）", "坝长（m）", "正常蓄水位相应水面面积（平方公里）", "管理单位名称" };
			valueArray = new String[] { bean.getCity(), bean.getTown(), "" + bean.getDead_z(), "" + bean.getDead_s(), "" + bean.getDam_len(), "" + bean.getNormal_z_area(), bean.getMana_inst_nm() };

			name = bean.getEnnm();
			latd = bean.getLatd();
			lgtd = bean.getLgtd();
		} else if (obj instanceof GateBean) {
			GateBean bean = (GateBean) obj;

			nameArray = new String[] { "所属区县", "所属乡镇", "所在水资源三级区名称", "所在河流（湖泊、水库、渠道）名称", "所在灌区（引调水工程）名称", "主要建筑物级别", "管理单位名称" };
			valueArray = new String[] { bean.getCity(), bean.getTown(), bean.getWsnmcd(), bean.getRvnm(), bean.getIrrnm(), bean.getBuild_grade(), bean.getMana_inst_nm() };

			name = bean.getEnnm();
			latd = bean.getLatd();
			lgtd = bean.getLgtd();
		} else if (obj instanceof PumpBean) {
			PumpBean bean = (PumpBean) obj;

			nameArray = new String[] { "所属区县", "所属乡镇", "泵站类型", "工程任务", "工程等别", "主要建筑物级别", "所在水资源三级区名称", "所在河流（湖泊、水库、渠道）名称", "所在灌区（引调水工程）名称",
			"管理单位名称" };
			valueArray = new String[] { bean.getCity(), bean.getTown(), bean.getPumptp(), bean.getTask(), bean.getGrade(), bean.getBuild_grade(), bean.getWsnmcd(), bean.getRvnm(), bean.getIrrnm(),
			bean.getMana_inst_nm() };

			name = bean.getEnnm();
			latd = bean.getLatd();
			lgtd = bean.getLgtd();
		} else if (obj instanceof DikeBean) {
			DikeBean bean = (DikeBean) obj;

			nameArray = new String[] { "起点所属区县", "起点所属乡镇", "起点所在村", "终点所属区县", "终点所属乡镇", "终点所在村", "工程任务", "达到规划防洪（潮）标准的长度（m）", "堤防高度（m）：最大值",
			"堤防高度（m）：最小值", "堤顶宽度（m）：最大值", "堤顶宽度（m）：最小值", "管涵数量（个）", "泵站数量（处）", "倒虹吸数量（个）", "所在河流（湖泊、海岸）", "堤防类型", "堤防型式",
			"管理单位名称" };

			valueArray = new String[] { bean.getStart_city(), bean.getStart_town(), bean.getStart_village(), bean.getEnd_city(), bean.getEnd_town(), bean.getEnd_village(), bean.getTask(),
			"" + bean.getFlood_len(), "" + bean.getMax_hight(), "" + bean.getMin_hight(), "" + bean.getMax_width(), "" + bean.getMin_width(), "" + bean.getPipe_cnt(),
			"" + bean.getPump_cnt(), "" + bean.getSiphon_cnt(), bean.getRvnm(), bean.getDiketp(), bean.getDike_model(), bean.getMana_inst_nm() };

			name = bean.getEnnm();
			latd = bean.getLatd();
			lgtd = bean.getLgtd();
		} else if (obj instanceof IntakeBean) {
			IntakeBean bean = (IntakeBean) obj;

			nameArray = new String[] { "所属区县", "所属乡镇", "取水口位置", "所在水资源三级区名称", "水源类型", "管理单位名称" };

			valueArray = new String[] { bean.getCity(), bean.getTown(), bean.getTw_place(), bean.getWsnmcd(), bean.getWstp(), bean.getInstnm() };

			name = bean.getEnnm();
			latd = bean.getLatd();
			lgtd = bean.getLgtd();
		} else if (obj instanceof NewDikeBean) {
			NewDikeBean bean = (NewDikeBean) obj;

			nameArray = new String[] { "堤防编码", "堤防类型", "堤防级别", "规划防洪", "堤防长度" };
			valueArray = new String[] { bean.getCode(), bean.getType(), bean.getGrade(), bean.getFloodControl() + "", bean.getLength() + "" };

			name = bean.getName();
			// Takes the first point of the location list, reading element 1 as latitude and
			// element 0 as longitude.
			latd = bean.getLocationList().get(0)[1] + "";
			lgtd = bean.getLocationList().get(0)[0] + "";

		}

		MyAdapter adapter = new MyAdapter(DetailActivity.this, nameArray, valueArray);
		lv.setAdapter(adapter);

		title.setText(name);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navi();
			}
		});

		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * List adapter with one row per label. getItem and getItemId return fixed placeholders, so
	 * only getView's index pairing of nameArray and valueArray matters.
	 */
	class MyAdapter extends BaseAdapter {
		private final String[] nameArray, valueArray;
		private final Context context;

		public MyAdapter(Context context, String[] nameArray, String[] valueArray) {
			this.context = context;
			this.nameArray = nameArray;
			this.valueArray = valueArray;
		}

		@Override
		public int getCount() {
			return nameArray.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView, which is what the
			// ViewHolder lint suppression covers.
			View listItem = View.inflate(context, R.layout.listitem_detail, null);
			TextView name = (TextView) listItem.findViewById(R.id.name);
			TextView value = (TextView) listItem.findViewById(R.id.value);

			name.setText(nameArray[position]);
			value.setText(valueArray[position]);

			return listItem;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁定位客户端，同时销毁本地定位服务。
		if (null != mLocationClient) {
			mLocationClient.onDestroy();
			mLocationClient = null;
			mLocationOption = null;
			mLocationListener = null;
		}
	}

	private void Navi() {
		// The client is built once and bound to the option and listener from onCreate; later taps
		// reuse it and just request another single fix.
		if (null == mLocationClient) {
			mLocationClient = new AMapLocationClient(this);
			mLocationClient.setLocationOption(mLocationOption);
			mLocationClient.setLocationListener(mLocationListener);
		}
		mLocationClient.startLocation();
	}
}

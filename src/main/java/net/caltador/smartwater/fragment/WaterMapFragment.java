/*
 * Shows water-monitoring stations on an AMap map inside a Fragment, and opens a detail page when a
 * station marker is tapped. Station lists arrive as EventBus events. Each one replaces list and is
 * drawn as icon markers. When the global water type is 4 it also gets ranked rainfall labels, and
 * once the camera is zoomed to 10.8 or more each visible station gets a name and value label.
 * Marker objects hold indices into list, so list, markerList and the labels are rebuilt together.
 * setUpMap must run after mapView.onCreate and before the location client is started, and district
 * outlines are drawn once from a bundled JSON asset.
 */
package net.caltador.smartwater.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.RainAndWater.WebRainDetailActivity;
import net.caltador.smartwater.activity.RainAndWater.WebWaterDetailActivity;
import net.caltador.smartwater.bean.RainBean;
import net.caltador.smartwater.bean.ResWaterBean;
import net.caltador.smartwater.bean.RiverWaterBean;
import net.caltador.smartwater.bean.TideBean;
import net.caltador.smartwater.bean.WaterBean;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.core.MyComparator;
import net.caltador.smartwater.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//地图
public class WaterMapFragment extends Fragment implements AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnCameraChangeListener {
    /**
     * The fragment forwards each of its lifecycle callbacks to this view, as the AMap MapView
     * requires.
     */
    private MapView mapView;
    /**
     * Set in setUpMap from mapView; every drawing method and listener here depends on it.
     */
    private AMap aMap;
    /**
     * Starts empty rather than null, so marker clicks and the Integer event work before any data
     * arrives; each list event replaces it wholesale, never merging.
     */
    private List<WaterBean> list = new ArrayList<>();   /*数据源*/
    /**
     * Position k holds the marker for list element k; drawMarker removes these from the map before
     * clearing.
     */
    private List<Marker> markerList;//maker集合
    /**
     * Holds labels drawn by drawLable, only for stations inside the visible region; emptied when
     * zoom drops below the label threshold.
     */
    private List<Text> textList; //文字标签集合
    /**
     * Kept apart from textList so zoom-driven label clearing leaves these in place; only
     * drawBiggestPoint rebuilds them.
     */
    private List<Text> bigestTextList;//最大的三个雨量
    /**
     * Created in setUpMap and released and nulled in onDestroy.
     */
    private AMapLocationClient mlocationClient;
    /**
     * Set by onCameraChangeFinish; list events redraw labels only while this is true, so new data
     * does not show labels at low zoom.
     */
    private boolean isShowLables = false; //是否显示标签

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, tying the subscription to the fragment's
        // whole life rather than to its view.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_map, null);
        mapView = (MapView) view.findViewById(R.id.map);
        ImageView setLayer = (ImageView) view.findViewById(R.id.setLayer);//切换图层
        RelativeLayout showChartLayout = (RelativeLayout) view.findViewById(R.id.showChartLayout);//底部图表区布局

        // Created per view; these lists must exist before any draw method runs.
        markerList = new ArrayList<>();
        textList = new ArrayList<>();
        bigestTextList = new ArrayList<>();

        // Must run before setUpMap, which reads the map from this view.
        mapView.onCreate(savedInstanceState);//创建地图
        setUpMap();                  //初始化地图

        //切换图层
        setLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between map types 2 and 3; setUpMap starts at 3, so the first tap
                // switches to 2.
                if (aMap.getMapType() == 2) {
                    aMap.setMapType(3);
                } else {
                    aMap.setMapType(2);
                }
            }
        });


        showChartLayout.setVisibility(View.GONE); //隐藏底部图表区
        LatLng latLng = new LatLng(29.757039, 121.486936);
        // The fixed starting zoom of 9.5 is above the minimum of 9 that onCameraChangeFinish
        // enforces and below the 10.8 label threshold, so the map opens without station labels.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 9.5f));//  移动到指定点

        // mlocationClient exists only after setUpMap, hence this order; with once-location set, a
        // single result follows in onLocationChanged.
        mlocationClient.startLocation();
        // Drawn once per view creation; the outlines are not kept in any field, so nothing removes
        // or redraws them.
        drawDistrictBoundary();//绘制县市边界线
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check covers the case where setUpMap never ran and no client was created.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    /**
     * 定位结束后调用的方法
     * 当有定位后会得到一个结果集
     *
     * @param aMapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 marks a fix; it becomes a centred marker with the location icon, kept out
        // of markerList so drawMarker never removes it.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f);
            aMap.addMarker(markerOptions.position(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker)));
        } else if (aMapLocation != null) {
            String errorText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            Log.e("AmapErr", errorText);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The object is the index drawMarker gave the marker, a position in list at drawing time.
        // Each new list is followed by drawMarker, so the indices stay in step with list. The
        // own-location marker has none.
        if (marker.getObject() == null) {
            return false;
        }
        int index = (int) marker.getObject();

        WaterBean bean = list.get(index);

        // Type 4 is the rainfall case: the cast assumes list holds RainBean objects, whose name
        // comes from getName, and the rain page gets no type extra.
        if (MyApplication.CONSTANS_WATER_TYPE == 4) {
            RainBean rainBean = (RainBean) bean;
            Intent intent = new Intent(getActivity(), WebRainDetailActivity.class);
            intent.putExtra("name", rainBean.getName());
            intent.putExtra("stcd", rainBean.getStcd());
            startActivity(intent);
            return true;
        }

        // Every other type goes to the water page, which also receives the current type as an
        // extra.
        Intent intent = new Intent(getActivity(), WebWaterDetailActivity.class);
        intent.putExtra("name", bean.getStnm());
        intent.putExtra("stcd", bean.getStcd());
        intent.putExtra("type", MyApplication.CONSTANS_WATER_TYPE);
        startActivity(intent);
        return true;
    }


    //EventBus 事件处理
    @Subscribe
    public void onEvent(Serializable serializable) {
        // A double[] is itself Serializable, so EventBus delivers a coordinate event here as well
        // as to onEvent(double[]); returning keeps it from being cast to a list.
        if (serializable instanceof double[]) {
            return;
        }
        list = (List<WaterBean>) serializable;
        // A null payload returns without drawing, so the previous markers and labels stay on the
        // map.
        if (list == null) {
            return;
        }
        // Markers are drawn first, then the ranked rainfall labels, then the visible labels only
        // if zoomed in far enough.
        drawMarker();
        drawBiggestPoint();
        if (isShowLables) {
            drawLable();
        }
    }

    @Subscribe
    public void onEvent(Integer index) {
        // Any Integer event empties the data, and its value is not read; redrawing with an empty
        // list removes all markers, the ranked labels for type 4 and the visible labels.
        list.clear();
        drawMarker();
        drawBiggestPoint();
        if (isShowLables) {
            drawLable();
        }
    }


    @Subscribe
    public void onEvent(double[] latlng) {
        // Index 0 is latitude and 1 longitude; they are used as given, without Util.delta, unlike
        // station coordinates.
        LatLng pos = new LatLng(latlng[0], latlng[1]);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 9.5f));//  移动到指定点
    }

    /**
     * 绘制标记
     */
    private void drawMarker() {
        // Old markers must be removed from the map, not just dropped from the list, or they would
        // stay visible with stale indices.
        for (Marker marker : markerList) {
            marker.remove();
        }
        markerList.clear();
        // One options object is reused; position and icon are set anew for every bean, so nothing
        // carries over.
        MarkerOptions markerOptions = new MarkerOptions();
        int i = 0;
        for (WaterBean bean : list) {
            double[] delta = Util.delta(bean.getLatitude(), bean.getLongitude());
            LatLng latLng = new LatLng(delta[0], delta[1]);
            Marker marker = aMap.addMarker(markerOptions.position(latLng).icon(getBitmap(bean)));
            // The index matches the bean's position in list, e.g. the third bean gets 2, which
            // onMarkerClick uses to look it up.
            marker.setObject(i++);
            markerList.add(marker);
        }
    }


    /**
     * 绘制标签
     */
    private void drawLable() {
        // Labels are rebuilt from scratch on every call, since the visible region changes with
        // each camera move.
        for (Text text : textList) {
            text.remove();
            text.destroy();
        }
        textList.clear();

        //在可视区域显示
        LatLngBounds latLngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng northeast = latLngBounds.northeast;//东北的点
        LatLng southwest = latLngBounds.southwest; //西南的点

        TextOptions textOptions = new TextOptions().fontSize(30).align(4, 8).backgroundColor(Color.TRANSPARENT).fontColor(Color.WHITE);
        for (WaterBean bean : list) {
            double latGD = bean.getLatitude();
            double lngGD = bean.getLongitude();
            double[] delta = Util.delta(latGD, lngGD);    //转成火星坐标系
            double lat = delta[0];
            double lng = delta[1];
            // The bounds test uses the converted coordinates, the same ones the markers use, so
            // labels and markers agree.
            if (lat < southwest.latitude || lat > northeast.latitude || lng < southwest.longitude || lng > northeast.longitude)//可视区域外
            {
                continue;
            }
            LatLng latLng = new LatLng(lat, lng);

            StringBuilder labelValue = new StringBuilder();
            if (bean instanceof RainBean) {
                RainBean rainBean = (RainBean) bean;
                labelValue.append(rainBean.getName());
                // CONSTANS_TYPE_RAIN picks the value: 0 today, 1 yesterday, 2 the day before, 3
                // and 4 the sums from getSum3 and getSum7; any other value leaves the label as
                // just the name.
                switch (MyApplication.CONSTANS_TYPE_RAIN) {
                    case 0:
                        labelValue.append(":" + rainBean.getTodayRain());
                        break;
                    case 1:
                        labelValue.append(":" + rainBean.getYestodayRain());
                        break;
                    case 2:
                        labelValue.append(":" + rainBean.getByestodayRain());
                        break;
                    case 3:
                        labelValue.append(":" + rainBean.getSum3());
                        break;
                    case 4:
                        labelValue.append(":" + rainBean.getSum7());
                        break;
                }
            } else if (bean instanceof ResWaterBean) {
                ResWaterBean resWaterBean = (ResWaterBean) bean;
                // An empty second value adds no slash, so the label reads name:value, and
                // otherwise name:value/second.
                String kzsw = resWaterBean.getKzsw();
                if (!kzsw.equals("")) {
                    kzsw = "/" + kzsw;
                }
                labelValue.append(Util.getHanziFromString(resWaterBean.getStnm()));
                labelValue.append(":" + resWaterBean.getStsw() + kzsw);
            } else if (bean instanceof RiverWaterBean) {
                RiverWaterBean riverWaterBean = (RiverWaterBean) bean;
                String swws = riverWaterBean.getSwws();
                if (!swws.equals("")) {
                    swws = "/" + swws;
                }
                labelValue.append(Util.getHanziFromString(riverWaterBean.getStnm()));
                labelValue.append(":" + riverWaterBean.getSw85() + swws);
            } else if (bean instanceof TideBean) {
                // Tide labels are built the same way as river ones, from getSw85 and getSwws.
                TideBean tideBean = (TideBean) bean;
                String swws = tideBean.getSwws();
                if (!swws.equals("")) {
                    swws = "/" + swws;
                }
                labelValue.append(Util.getHanziFromString(tideBean.getStnm()));
                labelValue.append(":" + tideBean.getSw85() + swws);
            }

            // A bean of none of these classes still gets a label, with empty text.
            Text text = aMap.addText(textOptions.position(latLng).text(labelValue.toString()));
            textList.add(text);
        }
    }

    private void drawBiggestPoint() {
        // Ranked labels apply only to type 4; for other types the method returns before touching
        // bigestTextList.
        if (MyApplication.CONSTANS_WATER_TYPE != 4)//不是雨量
        {
            return;
        }
        for (Text bigestText : bigestTextList) {
            bigestText.remove();
            bigestText.destroy();
        }
        bigestTextList.clear();

        // Old labels are cleared before this check, so an empty list leaves no ranked labels.
        if (list.size() == 0) {
            return;
        }
        // Sorting a copy keeps list in its original order, which the marker indices depend on.
        List<WaterBean> rainBeanList = new ArrayList<>();
        for (WaterBean bean : list) {
            rainBeanList.add(bean);
        }
        // MyComparator is given 0 and the current rain period; the first three entries in its
        // order are labelled.
        Collections.sort(rainBeanList, new MyComparator(0, MyApplication.CONSTANS_TYPE_RAIN));//排序
        TextOptions textOptions = new TextOptions().fontSize(30).align(4, 8).backgroundColor(Color.TRANSPARENT).fontColor(Color.WHITE);
        // At most three labels are drawn, fewer when the list is shorter, e.g. two stations give
        // two.
        for (int i = 0; i < 3 && i < rainBeanList.size(); i++) {
            // The cast assumes every element is a RainBean, as expected for type 4.
            RainBean bean = (RainBean) rainBeanList.get(i);
            double latGD = bean.getLatitude();
            double lngGD = bean.getLongitude();
            double[] delta = Util.delta(latGD, lngGD);    //转成火星坐标系
            double lat = delta[0];
            double lng = delta[1];
            LatLng latLng = new LatLng(lat, lng);
            StringBuilder labelValue = new StringBuilder();
            labelValue.append(bean.getName());
            switch (MyApplication.CONSTANS_TYPE_RAIN) {
                case 0:
                    labelValue.append(":" + bean.getTodayRain());
                    break;
                case 1:
                    labelValue.append(":" + bean.getYestodayRain());
                    break;
                case 2:
                    labelValue.append(":" + bean.getByestodayRain());
                    break;
                case 3:
                    labelValue.append(":" + bean.getSum3());
                    break;
                case 4:
                    labelValue.append(":" + bean.getSum7());
                    break;
            }
            Text text = aMap.addText(textOptions.position(latLng).text(labelValue.toString()));
            bigestTextList.add(text);
        }

    }

    /**
     * 根据类型和数据动态调整image，或者返回固定image
     *
     * @param waterBean
     * @return
     */
    private BitmapDescriptor getBitmap(WaterBean waterBean) {
        // Rain stations get an icon graded by the value for the selected period; the default _6 is
        // kept when CONSTANS_TYPE_RAIN is outside 0 to 4.
        if (waterBean instanceof RainBean) {
            int iconID = R.mipmap._6;
            switch (MyApplication.CONSTANS_TYPE_RAIN) {
                case 0:
                    iconID = getRainIconID(((RainBean) waterBean).getTodayRain());
                    break;
                case 1:
                    iconID = getRainIconID(((RainBean) waterBean).getYestodayRain());
                    break;
                case 2:
                    iconID = getRainIconID(((RainBean) waterBean).getByestodayRain());
                    break;
                case 3:
                    iconID = getRainIconID(((RainBean) waterBean).getSum3());
                    break;
                case 4:
                    iconID = getRainIconID(((RainBean) waterBean).getSum7());
                    break;
            }
            return BitmapDescriptorFactory.fromResource(iconID);
        }
        // Other stations pick between two icons by whether the station name contains the text
        // color.
        return BitmapDescriptorFactory.fromResource(
                waterBean.getStnm().contains("color") ? R.mipmap.cw_guard_icon : R.mipmap.cw_normal_icon);

    }

    //绘制市轮廓线
    private void drawCityBoundary() {
        // Uses the same asset and parsing as drawDistrictBoundary, but reads only the first
        // feature's first ring and draws it as one filled polygon.
        StringBuffer sb = new StringBuffer();    //放读取的数据的
        try {
            InputStream is = getActivity().getAssets().open("nb2.json");//打开文件的输入流
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "gbk"));  //设置一个字符输入流接口，参数为输入流及编码方式
            String str = "";
            while ((str = br.readLine()) != null) {
                sb.append(str);//读取内容生产字符串
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If reading failed, sb is empty or partial, so the JSON constructor throws and the catch
        // below means nothing is drawn.
        try {
            JSONObject jsonObject = new JSONObject(sb.toString());
            //获取features数组对象
            JSONArray featuresArr = jsonObject.getJSONArray("features");
            //获取features数组中的第一个对象
            JSONObject propertiesObject = featuresArr.getJSONObject(0);
            //找出geometry对象
            JSONObject geometryObject = propertiesObject.getJSONObject("geometry");
            //找出rings数组对象
            JSONArray ringsArray = geometryObject.getJSONArray("rings");
            //第一个环的经纬度集合数组
            JSONArray latLonArray = (JSONArray) ringsArray.get(0);

            List<JSONArray> latlngJSONList = new ArrayList<>();
            for (int i = 0; i < latLonArray.length(); i++) {
                latlngJSONList.add((JSONArray) latLonArray.get(i));
            }

            PolygonOptions polygonOptions = new PolygonOptions().strokeColor(Color.parseColor("#CD6904")).strokeWidth(8).fillColor(Color.parseColor("#66FFFFFF"));
            for (JSONArray array : latlngJSONList) {
                // Each point is stored as [longitude, latitude], so index 1 is read as latitude.
                Double lat = (Double) array.get(1);
                Double lng = (Double) array.get(0);
                double[] delta = Util.delta(lat, lng);
                polygonOptions.add(new LatLng(delta[0], delta[1]));
            }
            aMap.addPolygon(polygonOptions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //绘制县市边界线
    private void drawDistrictBoundary() {
        // Reads the whole asset, decoded as GBK, into one string; lines are joined without
        // separators, which JSON parsing tolerates, and both streams are closed by the try block.
        StringBuffer sb = new StringBuffer();    //放读取的数据的
        try (InputStream is = getActivity().getAssets().open("nb2.json");//打开文件的输入流
             BufferedReader br = new BufferedReader(new InputStreamReader(is, "gbk"))) {  //设置一个字符输入流接口，参数为输入流及编码方式
            String str = "";
            while ((str = br.readLine()) != null) {
                sb.append(str);//读取内容生产字符串
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // An IO failure above leaves sb empty or cut short, so parsing throws and is caught
            // below; no outline is drawn and no error reaches the caller.
            JSONObject jsonObject = new JSONObject(sb.toString());
            //获取features数组对象
            JSONArray featuresArr = jsonObject.getJSONArray("features");

            // Expected shape: features[i].geometry.rings[0] is an array of [lng, lat] pairs; only
            // the first ring of each feature is used.
            List<List<JSONArray>> latlngJSONArrays = new ArrayList<>();//所有县市的坐标点数组
            for (int i = 0; i < featuresArr.length(); i++) {
                //获取features数组中的一个对象
                JSONObject propertiesObject = featuresArr.getJSONObject(i);
                //找出geometry对象
                JSONObject geometryObject = propertiesObject.getJSONObject("geometry");
                //找出rings数组对象
                JSONArray ringsArray = geometryObject.getJSONArray("rings");
                //第一个环的经纬度集合数组
                JSONArray latLonArray = (JSONArray) ringsArray.get(0);

                List<JSONArray> latlngJSONList = new ArrayList<>();
                for (int j = 0; j < latLonArray.length(); j++) {
                    latlngJSONList.add((JSONArray) latLonArray.get(j));
                }
                latlngJSONArrays.add(latlngJSONList);
            }

            for (List<JSONArray> latlngJSONList : latlngJSONArrays) {
                // Each feature becomes its own dotted polyline with no fill.
                PolylineOptions polylineOptions = new PolylineOptions().color(Color.parseColor("#CD6908")).width(4);
                for (JSONArray array : latlngJSONList) {
                    // Point order is [longitude, latitude], so index 1 is the latitude.
                    double lat = (double) array.get(1);
                    double lng = (double) array.get(0);
                    double[] delta = Util.delta(lat, lng);
                    polylineOptions.add(new LatLng(delta[0], delta[1]));
                }
                aMap.addPolyline(polylineOptions).setDottedLine(true);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setUpMap() {
        // The map and location client set up here are used by everything else in the fragment.
        aMap = mapView.getMap();
        // Starts on type 3, the state the layer button toggles from.
        aMap.setMapType(3);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker));
        aMap.setMyLocationStyle(myLocationStyle);


        // Marker taps and camera moves are both reported back to this fragment.
        aMap.setOnMarkerClickListener(WaterMapFragment.this);//设置Marker监听
        aMap.setOnCameraChangeListener(this);//设置地图屏幕状态变化监听

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);  //定位按钮
        uiSettings.setCompassEnabled(false);//指南针
        uiSettings.setScaleControlsEnabled(true);//比例尺
        uiSettings.setZoomPosition(2);//缩放按钮位置
        uiSettings.setLogoBottomMargin(-200);//高德logo下边距


        //初始化定位
        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix only, so onLocationChanged adds a single marker per startLocation call.
        clientOption.setOnceLocation(true);
        // The client is created but not started here; onCreateView starts it.
        mlocationClient = new AMapLocationClient(getActivity());
        //设置定位参数和回调监听
        mlocationClient.setLocationOption(clientOption);
        mlocationClient.setLocationListener(this);

    }

    /**
     * Only the finished move matters, so nothing happens while the camera is moving.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        float zoom = cameraPosition.zoom;//缩放比例
        // Labels are redrawn after every finished move at zoom 10.8 or more so they follow the
        // visible region; e.g. panning at zoom 11 relabels the new area.
        if (zoom >= 10.8) {
            drawLable();
            isShowLables = true;
        } else {
            // Below 10.8 the labels are removed once and the flag is cleared, so later list events
            // stop drawing them.
            if (isShowLables) {
                for (Text text : textList) {
                    text.remove();
                    text.destroy();
                }
                textList.clear();
                isShowLables = false;
            }
        }
        // Zoom below 9 is pushed back to 9, e.g. a pinch out to 8.2 ends at 9; this runs after the
        // label handling, which has already cleared labels for 8.2.
        if (zoom < 9) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(9));
        }
    }

    /**
     * 根据降雨量动态显示icon
     *
     * @param rain 降雨量
     * @return
     */
    private int getRainIconID(float rain) {
        // Thresholds are inclusive upper bounds, e.g. 30 maps to _2, 45 to _3, 100 to _4, 150 to
        // _1 and 250 to _5; exactly 0 maps to _6, and negative values fall into the first range.
        if (rain == 0) {
            return R.mipmap._6;
        } else if (rain <= 30) {
            return R.mipmap._2;
        } else if (rain <= 50) {
            return R.mipmap._3;
        } else if (rain <= 100) {
            return R.mipmap._4;
        } else if (rain <= 200) {
            return R.mipmap._1;
        } else {
            return R.mipmap._5;
        }
    }


}

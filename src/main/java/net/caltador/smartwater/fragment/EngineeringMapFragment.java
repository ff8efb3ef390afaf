/*
 * Shows water-engineering sites on an AMap map inside a fragment. Engineering items arrive as a
 * List over the default EventBus and become icon markers. When
 * MyApplication.CONSTANS_ENGINEERING_TYPE is 3, dike lines are instead fetched over Volley, parsed
 * into NewDikeBean objects and drawn as polylines clipped to the visible region. Camera stops
 * drive redraws: name labels appear at or above showLableZoom, zoom is held at 9 or more, and
 * dikes are redrawn for the new view. Marker clicks open DetailActivity with the bean found by the
 * marker's index into list, and polyline clicks find theirs by the id's position in
 * polyLineIdlist.
 */
package net.caltador.smartwater.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.caltador.smartwater.R;
import net.caltador.smartwater.activity.Engineering.DetailActivity;
import net.caltador.smartwater.bean.DikeBean;
import net.caltador.smartwater.bean.EngineeringBean;
import net.caltador.smartwater.bean.GateBean;
import net.caltador.smartwater.bean.IntakeBean;
import net.caltador.smartwater.bean.NewDikeBean;
import net.caltador.smartwater.bean.PumpBean;
import net.caltador.smartwater.bean.ReservoirBean;
import net.caltador.smartwater.core.Event;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图界面
 */
public class EngineeringMapFragment extends Fragment implements AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnCameraChangeListener,AMap.OnPolylineClickListener{

    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient mlocationClient;
    /**
     * Current engineering items. Marker objects hold indexes into this list, so it is replaced
     * together with a marker redraw, as onEvent does.
     */
    private List<EngineeringBean> list = new ArrayList<>();
    /**
     * Markers drawn by drawMarker, in list order, so a marker's position here matches its item's
     * position in list; removed and cleared on each redraw.
     */
    private List<Marker> markerList,redCircleList=new ArrayList<>();
    /**
     * textLableList holds the name labels that drawLable rebuilds and that are removed once zoom
     * drops below showLableZoom.
     */
    private List<Text> textList,textLableList;
    /**
     * Detail level recorded by the last drawMarker and compared with getCurType in
     * onCameraChangeFinish; drawMarker always sets it to 3.
     */
    private int type;
    /**
     * True while name labels are on the map, so zooming out removes them once rather than on every
     * camera stop.
     */
    private boolean isShowLables=false;
    private ChartFragment chartFragment;
    /**
     * Dikes parsed by handleData, in response order; their indexes line up with polyLineIdlist.
     */
    private List<NewDikeBean> dikeList;
    /**
     * Corners of the visible region, refreshed by drawLable and drawDike right before they filter
     * points.
     */
    private LatLng northeast,southwest;
    /**
     * Labels are drawn at this zoom or above; onCreateView lowers it to 11.6 in mode 0.
     */
    private double showLableZoom=13;
    private List<Polyline>lineList;
    /**
     * One id per dike in dikeList order, with an empty string for a dike that has no visible
     * point, so onPolylineClick can map an id back to its dike by position.
     */
    private List<String>polyLineIdlist;
    private JSONArray features;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus registration spans onCreate to onDestroy, which is wider than the view's life;
        // the handlers rely on aMap and the lists built in onCreateView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_map, null);
        mapView = (MapView) view.findViewById(R.id.map);//获取地图控件引用
        ImageView setLayer,showChart;
        setLayer= (ImageView) view.findViewById(R.id.setLayer);
        showChart= (ImageView) view.findViewById(R.id.showChart);
        // The lists are created anew for each view, which drops references to the overlays of any
        // earlier view.
        markerList=new ArrayList<>();
        textList=new ArrayList<>();
        dikeList=new ArrayList<>();
        textLableList=new ArrayList<>();
        lineList=new ArrayList<>();
        polyLineIdlist=new ArrayList<>();

        // There is one chart dialog per view; onEvent feeds it the latest list through its
        // arguments.
        chartFragment=new ChartFragment();
        final FragmentManager fragmentManager=getActivity().getFragmentManager();

        // The MapView must receive onCreate before setUpMap calls getMap on it.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // Creates aMap and mlocationClient, and both are used further down in this method.
        setUpMap();
        // In mode 3, onEvent never stores engineering data, so the chart button is hidden.
        if(MyApplication.CONSTANS_ENGINEERING_TYPE==3){
            showChart.setVisibility(View.GONE);
        }

        if(MyApplication.CONSTANS_ENGINEERING_TYPE==0){
            showLableZoom=11.6d;
        }

        // 切换地图图层
        setLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between map types 2 and 3. setUpMap starts on 3, so the first tap gives 2.
                if (aMap.getMapType() == 2) {
                    aMap.setMapType(3);
                } else {
                    aMap.setMapType(2);
                }
            }
        });

        showChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //add fragment
                chartFragment.show(fragmentManager, "chartFragment");
            }
        });

        // Fixed starting view at zoom 9.5, which is above the minimum of 9 kept by
        // onCameraChangeFinish.
        final LatLng latlng = new LatLng(29.757039, 121.486936);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 9.5f));

        // Starts the single-shot location set up in setUpMap; the fix arrives in
        // onLocationChanged.
        mlocationClient.startLocation();//启动定位

        // Only mode 3 loads dikes. The response is handled in Volley's callback, after the map and
        // dikeList already exist.
        if(MyApplication.CONSTANS_ENGINEERING_TYPE == 3) {
            String url = MyApplication.NewUpdateServerIP + "SmartWaterServices/QueryDikeInfo!SYQ";
            StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An empty or null body leaves dikeList and the map untouched.
                    if (response == null || response.length() <= 0) {
                        return;
                    }
                    try {
                        // A JSON error midway keeps the dikes parsed before it, and drawDike still
                        // draws those.
                        handleData(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    drawDike();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("TAG", volleyError.getMessage(), volleyError);
                }
            });
            MyApplication.mQueue.add(request);
        }
        // District outlines are drawn in every mode, and no redraw method removes them.
        drawDistrictBoundary();
        // Posts an Event on the default bus once the map and lists exist.
        EventBus.getDefault().post(new Event());

        return view;
    }



    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
        // The client is nulled after release, so a second onDestroy skips this block.
        if(null != mlocationClient){
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 监听定位回调
     * location定位结果
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 means a fix. Each fix adds a new marker that is never removed; with
        // single-shot location, that is one marker per startLocation call.
        if (location != null&&location.getErrorCode()==0) {
            MarkerOptions markerOption=new MarkerOptions()
                    .anchor(0.5f, 0.5f);
            markerOption.position(new LatLng(location.getLatitude(), location.getLongitude()));
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker) );
            aMap.addMarker(markerOption);

        } else if (location != null) {
            String errText = "定位失败,"+location.getErrorCode()+ ": " + location.getErrorInfo();
            Log.e("AmapErr",errText);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The object is the position in list set by drawMarker. This holds only while list is the
        // one the markers were drawn from. The own-location marker has none.
        if(marker.getObject()==null){
            return false;
        }
        int pos= (int) marker.getObject();
        EngineeringBean item=list.get(pos);
        Intent intent=new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("value",item);
        startActivity(intent);
        // Returning true consumes the click, so the map's own marker handling, which runs when
        // false is returned, is skipped.
        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // With showLableZoom at 13, a stop at 14 redraws labels for the new view; a later stop at
        // 12 removes them once and clears the flag.
        float zoom=cameraPosition.zoom;
        if(zoom>=showLableZoom){
            drawLable();
            isShowLables=true;
        }else if(isShowLables){
            for(Text item:textLableList){
                item.remove();
                item.destroy();
            }
            textLableList.clear();
            isShowLables=false;
        }
        // Mode 3 clamps zoom to 9 but still redraws dikes for the current view. Other modes return
        // right after clamping, without redrawing markers.
        if(MyApplication.CONSTANS_ENGINEERING_TYPE==3){
            if(zoom<9){
                aMap.moveCamera(CameraUpdateFactory.zoomTo(9));
            }
            drawDike();
            return;
        }
        if(zoom<9){
            aMap.moveCamera(CameraUpdateFactory.zoomTo(9));
            return;
        }
        // drawMarker records type 3, so markers are rebuilt only when a stop lands below 10.5. For
        // example, zoom 10 gives level 2, which differs and redraws, while zoom 11 gives 3 and
        // returns.
        if(getCurType(zoom)==type){
            return;
        }
        drawMarker();
    }

    @Subscribe
    public void onEvent(Serializable data){
        // A double[] is also Serializable, so the bus delivers it to both handlers; this one drops
        // it and leaves it to the double[] overload.
        if(data instanceof double[]){
            return;
        }
        // Mode 3 shows only dikes, so engineering lists are ignored here.
        if(MyApplication.CONSTANS_ENGINEERING_TYPE==3){
            return;
        }
        // Any other Serializable that reaches this point is cast to a list of EngineeringBean and
        // replaces list.
        list= (List<EngineeringBean>) data;
        if(list==null){
            return;
        }
        // Markers are redrawn from the new list straight away, so marker indexes match it again.
        drawMarker();
        if(isShowLables){
            drawLable();
        }
        // Hands the same list to the chart dialog as its "data" argument.
        Bundle bundle=new Bundle();
        bundle.putSerializable("data", (Serializable) list);
        chartFragment.setArguments(bundle);
    }

    @Subscribe
    public void onEvent(final double[] latlnt){
        // Index 0 is taken as latitude and index 1 as longitude; the camera jumps there at zoom
        // 9.5.
        final LatLng latlng = new LatLng(latlnt[0], latlnt[1]);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 9.5f));
    }

    /**
     * 在地图上画点
     */
    private void drawMarker(){
        // Every overlay drawn from the previous list is removed first, labels included, so stale
        // labels cannot outlive their markers; Text objects are also destroyed.
        for(Marker item:markerList){
            item.remove();
        }
        for(Text item:textList){
            item.remove();
            item.destroy();
        }
        for(Marker item:redCircleList){
            item.remove();
        }
        for(Text item:textLableList){
            item.remove();
            item.destroy();
        }
        markerList.clear();
        textList.clear();
        redCircleList.clear();
        textLableList.clear();
        type=3;
        LatLng point;
        // A single MarkerOptions is reused, with position and icon overwritten for each item
        // before addMarker.
        MarkerOptions markerOption=new MarkerOptions();
        int index=0;
        for(EngineeringBean item:list){
            // The latitude and longitude strings are parsed with Double.valueOf, which throws on a
            // non-number, then passed through Util.delta, whose result is read as latitude then
            // longitude.
            double[] latlnt= Util.delta(Double.valueOf(item.getLatd()),Double.valueOf(item.getLgtd()));
            point=new LatLng(latlnt[0],latlnt[1]);
            Marker marker=null;
            marker=aMap.addMarker(markerOption.position(point).icon(getBitmap(item)));
            // The object is the item's position in list; for example, the third item gets 2, which
            // onMarkerClick reads back.
            marker.setObject(index);
            markerList.add(marker);
            index++;
        }
    }

    /**
     * 在地图上画出名称标签
     */
    private void drawLable(){
        for(Text item:textLableList){
            item.remove();
            item.destroy();
        }
        textLableList.clear();

        // Visible bounds are read now so that only points in the current view get labels; a point
        // lying exactly on an edge is kept.
        northeast=aMap.getProjection().getVisibleRegion().latLngBounds.northeast;
        southwest=aMap.getProjection().getVisibleRegion().latLngBounds.southwest;

        // One TextOptions is reused for every label.
        TextOptions textOptions=new TextOptions().fontSize(30).align(4, 8).backgroundColor(Color.TRANSPARENT).fontColor(Color.WHITE);
        LatLng latLng;
        Text text;
        if(MyApplication.CONSTANS_ENGINEERING_TYPE == 3){
            for(NewDikeBean item:dikeList){
                List<double[]> latlnt= item.getLocationList();
                // A dike is labelled at its middle point, index size/2, for example index 2 of
                // five points. Stored points are longitude first, so index 1 is passed first. Each
                // dike needs at least one point here.
                double[] latlnt_=Util.delta(latlnt.get(latlnt.size() / 2)[1], latlnt.get(latlnt.size() / 2)[0]);
                if(latlnt_[0]<southwest.latitude||latlnt_[0]>northeast.latitude||
                        latlnt_[1]<southwest.longitude||latlnt_[1]>northeast.longitude){
                    continue;
                }
                latLng=new LatLng(latlnt_[0],latlnt_[1]);
                text=aMap.addText(textOptions.position(latLng).text(item.getName()));
                textLableList.add(text);
            }
        }else{
            for (EngineeringBean item : list) {
                double[] latlnt= Util.delta(Double.valueOf(item.getLatd()),Double.valueOf(item.getLgtd()));
                if(latlnt[0]<southwest.latitude||latlnt[0]>northeast.latitude||
                        latlnt[1]<southwest.longitude||latlnt[1]>northeast.longitude){
                    continue;
                }
                latLng=new LatLng(latlnt[0],latlnt[1]);
                //添加文字
                text=aMap.addText(textOptions.position(latLng).text(item.getEnnm()));
                textLableList.add(text);
            }
        }

    }

    /**
     * 根据工程不同的状态返回不同的图片
     * @param item
     * @return
     */
    private BitmapDescriptor getBitmap(EngineeringBean item){
        // The icon is chosen by the bean's runtime class, then by size or grade. For example, a
        // reservoir with total_s 250 gets so_sk_icon, and one with 50 gets st_sk_icon.
        int resourceId=0;
        if(item instanceof ReservoirBean){
            double total_s=((ReservoirBean) item).getTotal_s();
            if(total_s>=1000){
                resourceId=R.mipmap.b_sk_icon;
            }else if(total_s>=100&&total_s<1000){
                resourceId=R.mipmap.so_sk_icon;
            }else{
                //否则为一般水库
                resourceId=R.mipmap.st_sk_icon;
            }

        }else if(item instanceof GateBean){

            String grade= ((GateBean) item).getGrade();
            if(grade==null){
                return BitmapDescriptorFactory.fromResource(R.mipmap.s1_sz);
            }
            // Grades Ⅰ to Ⅲ share bg_sz and Ⅳ gets s2_sz. Any other string uses s1_sz, the same
            // icon as a null grade. Where default sits among the cases does not change the
            // matching.
            switch (grade){
                case "Ⅰ":
                case "Ⅱ":
                case "Ⅲ":
                    resourceId=R.mipmap.bg_sz;
                    break;
                default:
                    resourceId=R.mipmap.s1_sz;
                    break;
                case "Ⅳ":
                    resourceId=R.mipmap.s2_sz;
                    break;
            }
        }else if(item instanceof PumpBean){

            String grade=((PumpBean) item).getGrade();
            if(grade==null){
                return BitmapDescriptorFactory.fromResource(R.mipmap.s_bz);
            }
            // Same grade split as gates, but with only two icons: a null grade and any grade other
            // than Ⅰ to Ⅲ both get s_bz.
            if(grade.equals("Ⅰ")||grade.equals("Ⅱ")||grade.equals("Ⅲ")){
                resourceId=R.mipmap.bg_bz;
            }else{
                resourceId=R.mipmap.s_bz;
            }

        }else if(item instanceof IntakeBean){
            double tw_year=((IntakeBean) item).getMax_tw_year();
            // Zero and values under 100 both end at qs_1, while 750, for example, gives qs_3. Only
            // NaN fails every comparison and reaches the final else.
            if(0==tw_year){
                return BitmapDescriptorFactory.fromResource(R.mipmap.qs_1);
            }
            if(tw_year>=1000){
                resourceId=R.mipmap.qs_4;
            }else if(tw_year>=500&&tw_year<1000){
                resourceId=R.mipmap.qs_3;
            }else if(tw_year>=100&&tw_year<500){
                resourceId=R.mipmap.qs_2;
            }else if(tw_year<100){
                resourceId=R.mipmap.qs_1;
            }else{
                resourceId=R.mipmap.b_sk_icon;
            }
        }else{
            //默认为大型水库图标
            resourceId=R.mipmap.b_sk_icon;
        }
        return BitmapDescriptorFactory.fromResource(resourceId);
    }

    /**
     * 按照工程数量对地图中的漂浮文本排（根据工程的属性进行分组，统计同一属性的工程个数）
     * @return
     */
    private Map<String,Integer>sortData(){
        // Counts items per city, using the start city for a DikeBean; a null city is counted like
        // any other HashMap key.
        Map<String,Integer> map=new HashMap<>();
        String city;
        for(EngineeringBean item:list){
            if(item instanceof DikeBean){
                city=((DikeBean) item).getStart_city();
            }else{
                city=item.getCity();
            }
            if(!map.containsKey(city)){
                map.put(city,1);
            }else{
                map.put(city, map.get(city) + 1);
            }
        }
        // The TreeMap orders cities by count, highest first. For example, counts A:3 and B:5
        // iterate as B then A.
        ValueComparator bvc = new ValueComparator(map);

        TreeMap<String,Integer> sorted_map = new TreeMap<>(bvc);
        sorted_map.putAll(map);
        return sorted_map;
    }

    /**
     * Orders city names by their counts in base, larger first; equal counts also return -1.
     */
    class ValueComparator implements Comparator<String> {
        Map<String, Integer> base;
        public ValueComparator(Map<String, Integer> base) {
            this.base = base;
        }
        @Override
        public int compare(String a, String b) {
            if (base.get(a) >= base.get(b)) {
                return -1;
            } else {
                return 1;
            } // returning 0 would merge keys
        }
    }

    /**
     * Each array element is a feature. The first path in its geometry becomes the dike's point
     * list, with each point converted from its JSON text by Util.getJsonToDoubleArray. The
     * attributes supply the name, code, type, grade and two integer fields. Results are appended
     * to dikeList, so another call adds to the dikes already held.
     */
    private void handleData(String json) throws JSONException {
        JSONArray array = new JSONArray(json);

        for(int i = 0; i < array.length(); i ++)
        {
            JSONObject object = array.getJSONObject(i);
            JSONObject geometryObject = object.getJSONObject("geometry");
            JSONArray locations = geometryObject.getJSONArray("paths");
            // Only the first path of each feature is kept.
            locations = locations.getJSONArray(0);

            List<double[]> ll = new ArrayList<>();
            for (int j = 0; j < locations.length(); j++) {
                ll.add(Util.getJsonToDoubleArray("" + locations.get(j)));
            }

            NewDikeBean bean = new NewDikeBean();
            bean.setLocationList(ll);

            JSONObject attiObject = object.getJSONObject("attributes");
            bean.setName(attiObject.getString("堤防名称"));
            bean.setCode(attiObject.getString("堤防编码"));
            bean.setType(attiObject.getString("堤防类型"));
            bean.setGrade(attiObject.getString("堤防级别"));
            bean.setFloodControl(attiObject.getInt("规划防洪_"));
            bean.setLength(attiObject.getInt("堤防长度_m"));
            dikeList.add(bean);
        }
    }

    private void drawDike()
    {
        // Old lines and ids are dropped together so that polyLineIdlist stays parallel to
        // dikeList.
        for(Polyline line : lineList) {
            line.remove();
        }

        lineList.clear();
        polyLineIdlist.clear();

        northeast=aMap.getProjection().getVisibleRegion().latLngBounds.northeast;
        southwest=aMap.getProjection().getVisibleRegion().latLngBounds.southwest;
        // Each dike keeps only its points inside the visible region, converted by Util.delta with
        // index 1 as latitude; the kept points are joined in their stored order.
        for (NewDikeBean item : dikeList) {
            PolylineOptions lineOptions = new PolylineOptions().width(6).color(Color.parseColor("#FC2402"));

            for (double[] locs : item.getLocationList()) {
                double[] latlnt = Util.delta(locs[1], locs[0]);
                if(latlnt[0]<southwest.latitude||latlnt[0]>northeast.latitude||
                        latlnt[1]<southwest.longitude||latlnt[1]>northeast.longitude){
                    continue;
                }

                lineOptions.add(new LatLng(latlnt[0], latlnt[1]));
            }

            // A dike with no visible point still adds an empty id, keeping each id's position
            // equal to its dike's index in dikeList.
            String id = "";
            if (!lineOptions.getPoints().isEmpty()) {
                Polyline line = aMap.addPolyline(lineOptions);
                lineList.add(line);
                id = line.getId();
            }

            polyLineIdlist.add(id);
        }
    }

    private void drawCityBoundary()
    {
        // Reads nb2.json from assets as GBK text and draws the first ring of the first feature as
        // a filled polygon.
        String jsonStr = "";
        StringBuffer sb_json = new StringBuffer();
        try {
            InputStream inputStream = getActivity().getAssets().open("nb2.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream,"gbk"));
            while ( (jsonStr = br.readLine()) != null )
            {
                sb_json.append(jsonStr);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jo = new JSONObject(sb_json.toString());
            jo = jo.getJSONArray("features").getJSONObject(0);
            jo = jo.getJSONObject("geometry");

            JSONArray one = (JSONArray) jo.getJSONArray("rings").get(0);
            List<JSONArray> list = new ArrayList<>();
            for(int i = 0; i < one.length(); i++)
            {
                list.add((JSONArray)one.get(i));
            }

            PolygonOptions options = new PolygonOptions().strokeColor(Color.parseColor("#CD6904")).strokeWidth(8).fillColor(Color.parseColor("#66FFFFFF"));
            for(JSONArray l : list)
            {
                // Each ring point is a Double pair, longitude first; index 1 goes to Util.delta as
                // latitude.
                double[] location = Util.delta((Double)l.get(1),(Double)l.get(0));
                options.add(new LatLng(location[0], location[1]));
            }

            aMap.addPolygon(options);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void drawDistrictBoundary()
    {
        String jsonStr = "";
        StringBuffer sb_json = new StringBuffer();
        // The resources are closed automatically. If the asset can't be read, sb_json stays empty,
        // the JSONObject constructor below throws, and the catch leaves the map without outlines.
        try (InputStream inputStream = getActivity().getAssets().open("nb2.json");
             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream,"gbk"))) {
            // Lines are joined without separators; JSON treats newlines as whitespace, so the
            // parse is unaffected.
            while ( (jsonStr = br.readLine()) != null )
            {
                sb_json.append(jsonStr);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject fullJsonObject = new JSONObject(sb_json.toString());

            JSONArray features = fullJsonObject.getJSONArray("features");
            List<List<JSONArray>> allList = new ArrayList<>();

            // Collects the first ring of every feature. Each is later drawn as its own dashed
            // polyline, which closes only if the ring's last point repeats its first.
            for (int index = 0; index < features.length(); index++) {
                JSONObject jsonObject = features.getJSONObject(index);
                jsonObject = jsonObject.getJSONObject("geometry");
                JSONArray posArray = (JSONArray) jsonObject.getJSONArray("rings").get(0);

                List<JSONArray> list = new ArrayList<>();
                for (int i = 0; i < posArray.length(); i++) {
                    list.add((JSONArray) posArray.get(i));
                }
                allList.add(list);
            }

            for(List<JSONArray> list : allList) {
                PolylineOptions options = new PolylineOptions().color(Color.parseColor("#CD6908")).width(4);

                for (JSONArray l : list) {
                    double[] location = Util.delta((Double) l.get(1), (Double) l.get(0));
                    options.add(new LatLng(location[0], location[1]));
                }

                Polyline line = aMap.addPolyline(options);
                line.setDottedLine(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Listeners point at this fragment, so marker, camera and polyline callbacks land in the
        // methods above.
        aMap = mapView.getMap();
        aMap.setMapType(3);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker));

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnPolylineClickListener(this);

        UiSettings uiSettings=aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomPosition(2);
        uiSettings.setLogoBottomMargin(-200);
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;

        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        // The client is created here, so onCreateView must call setUpMap before startLocation.
        mlocationClient = new AMapLocationClient(getActivity());
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.setLocationListener(this);
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        // Linear search of polyLineIdlist, whose match position is used directly as the dikeList
        // index. District boundary lines are not in the list, so clicks on them find no match and
        // do nothing.
        String id = polyline.getId();

        for(int index = 0; index < polyLineIdlist.size(); index++)
        {
            if(polyLineIdlist.get(index).equals(id))
            {
                NewDikeBean bean = dikeList.get(index);
                Intent inte = new Intent(getActivity(), DetailActivity.class);
                inte.putExtra("value", bean);
                startActivity(inte);
                return;
            }
        }
    }

    /**
     * Maps zoom to a detail level: below 9.6 gives 1, below 10.5 gives 2, and anything else gives
     * 3. For example, 9.5 gives 1 and 10.5 gives 3.
     */
    private int getCurType(float zoom){
        if(zoom<9.6){
            return 1;
        }else if(zoom<10.5){
            return 2;
        }else{
            return 3;
        }
    }
}

/*
 * Shows a map with three layers of water stations (rain gauges, river stations and reservoirs)
 * that a check box for each turns on and off. Checking a box sends a request through the shared
 * Volley queue. The JSON array in the reply replaces that layer's stored array and is drawn as
 * markers, with each icon picked from the station's values. Labels appear only while the camera
 * zoom is at least 10.8: the camera listener draws or clears them and also holds the zoom at 9 or
 * more. Each layer keeps its markers and texts in lists, so the next draw or clear can remove
 * them, and a flag records whether its labels are on the map.
 */
package net.caltador.smartwater.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import net.caltador.smartwater.R;
import net.caltador.smartwater.core.MyApplication;
import net.caltador.smartwater.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMapFragment extends Fragment {
    private MapView mapView;
    private AMap aMap;
    private CheckBox rain,river,res;
    /**
     * Map objects currently drawn for each layer, kept so that a redraw or a clear can remove them
     * from the map before the list is emptied.
     */
    private List<Marker> rainMarkers=new ArrayList<>();
    private List<Marker> riverMarkers=new ArrayList<>();
    private List<Marker> resMarkers=new ArrayList<>();
    private List<Text> rainTexts=new ArrayList<>();
    private List<Text> riverTexts=new ArrayList<>();
    private List<Text> resTexts=new ArrayList<>();

    /**
     * Each flag is set to true at the end of the layer's drawXText and back to false by its
     * clearXText; the camera listener and the reply handlers read it to decide whether labels need
     * drawing.
     */
    private boolean isShowRainLables =false;
    private boolean isShowRiverLables =false;
    private boolean isShowResLables =false;

    /**
     * The arrays start empty, so drawing a layer before its first reply adds nothing and leaves
     * the flag set.
     */
    private JSONArray rainArray=new JSONArray(),riverArray=new JSONArray(),resArray=new JSONArray();

    public static HomeMapFragment newInstance(){
        HomeMapFragment fragment = new HomeMapFragment();
        return fragment;
    }

    public HomeMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_map, container, false);
        mapView = view.findViewById(R.id.mapView);
        rain = view.findViewById(R.id.rain);
        river = view.findViewById(R.id.river);
        res = view.findViewById(R.id.res);
        // The map view gets its create call before setUpMap obtains the map from it.
        mapView.onCreate(savedInstanceState);
        setUpMap();

        // The start zoom of 9 is below the 10.8 label threshold and equals the minimum the
        // listener enforces, so the map opens with no labels.
        aMap.setOnCameraChangeListener(cameraChangeListener);
        LatLng center = new LatLng(29.757039,121.486936);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center,9));

        // Checking only sends a request, and the drawing happens in the reply, so each re-check
        // fetches fresh data; unchecking removes markers and labels and resets the label flag.
        rain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    requestRain();
                }else {
                    clearRain();
                    clearRainText();
                }
            }
        });

        river.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    requestRiver();
                }else{
                    clearRivers();
                    clearRiverText();
                }
            }
        });

        res.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    requestRes();
                }else {
                    clearRes();
                    clearResText();
                }
            }
        });

        return view;
    }

    /**
     * The map view gets the fragment's resume, pause, destroy and save-state calls so its own
     * rendering follows the fragment lifecycle.
     */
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
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Must run after mapView.onCreate; it stores the AMap used by every draw method, sets a custom
     * my-location icon and turns off the built-in location, compass, scale and zoom controls.
     */
    private void setUpMap(){
        aMap = mapView.getMap();
        aMap.setMapType(3);
        MyLocationStyle style=new MyLocationStyle();
        style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker));
        aMap.setMyLocationStyle(style);

        UiSettings uiSettings=aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomPosition(2);
        uiSettings.setLogoBottomMargin(-200);//隐藏logo
    }

    //雨量
    private void requestRain(){
        // The reply is expected to be a JSON array of objects that each have latitude, longitude,
        // name and todayRain.
        String url= MyApplication.ServerIP+"SmartWaterServices/QueryDotRain!SYQ?col=0";
        StringRequest request=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // If parsing throws, rainArray keeps its previous contents and no redraw
                    // happens, so the markers already on the map stay.
                    rainArray=new JSONArray(s);
                    drawRain();
                    // Labels drawn before this reply came are redrawn from it.
                    if(isShowRainLables) drawRainText();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        MyApplication.mQueue.add(request);
    }

    /**
     * Earlier markers are removed first so that repeated replies do not stack duplicates. One
     * MarkerOptions is reused, and its position and icon are overwritten for each station. A
     * JSONException stops the loop but keeps the markers already added.
     */
    private void drawRain(){
        for(Marker marker:rainMarkers){
            marker.remove();
        }
        rainMarkers.clear();

        double []data;
        LatLng latLng;
        Marker marker;
        MarkerOptions options=new MarkerOptions();
        try {
            int count=0;
            for(int i=0;i<rainArray.length();i++){
                JSONObject object=rainArray.getJSONObject(i);
                // Util.delta returns the coordinates to plot; its elements 0 and 1 are used as
                // latitude and longitude.
                data= Util.delta(object.getDouble("latitude"),object.getDouble("longitude"));
                latLng=new LatLng(data[0],data[1]);
                marker=aMap.addMarker(options.position(latLng)
                        .icon(BitmapDescriptorFactory
                                .fromResource(getRainIconID(object.getString("todayRain")))));
                // The loop either increments count or leaves by the exception, so count always
                // equals i and a marker's object is its row in rainArray.
                marker.setObject(count++); //标记点的对象绑定为点的索引
                rainMarkers.add(marker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearRain(){
        for(Marker marker:rainMarkers){
            marker.remove();
        }
        rainMarkers.clear();
    }

    /**
     * Each label reads "name:todayRain", with the name passed through Util.getHanziFromString. The
     * flag is set to true even if a JSONException cut the loop short, so the camera listener will
     * not try again until the labels are cleared.
     */
    private void drawRainText(){
        for(Text text:rainTexts){
            text.remove();
        }
        rainTexts.clear();

        Text text;
        LatLng latLng;
        double [] data;
        StringBuilder sb=new StringBuilder();
        TextOptions options=new TextOptions().fontSize(30)
                .align(4, 8)
                .backgroundColor(Color.TRANSPARENT)
                .fontColor(Color.WHITE);
        try {
            for(int i=0;i<rainArray.length();i++){
                JSONObject object=rainArray.getJSONObject(i);
                data= Util.delta(object.getDouble("latitude"),object.getDouble("longitude"));
                latLng=new LatLng(data[0],data[1]);
                // One builder is reused, and it is emptied for each station before the next label
                // is built.
                sb.setLength(0);
                sb.append(Util.getHanziFromString(object.getString("name")))
                        .append(":")
                        .append(object.getString("todayRain"));
                text=aMap.addText(options.position(latLng).text(sb.toString()));
                rainTexts.add(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isShowRainLables =true;
    }

    private void clearRainText(){
        for(Text text:rainTexts){
            text.remove();
        }
        rainTexts.clear();
        isShowRainLables =false;
    }

    //江河
    private void requestRiver(){
        // Each river object needs latitude, longitude, stnm, sw85 and swws; getRiverIconID
        // compares the last two.
        String url= MyApplication.ServerIP+"SmartWaterServices/QueryRiverSq!SYQ?alert=0&district=";
        StringRequest request=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    riverArray=new JSONArray(s);
                    drawRivers();
                    // Labels already showing are rebuilt from the new array so that they match the
                    // new markers.
                    if(isShowRiverLables) drawRiverText();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        MyApplication.mQueue.add(request);
    }

    private void drawRivers(){
        for(Marker marker:riverMarkers){
            marker.remove();
        }
        riverMarkers.clear();

        double []data;
        LatLng latLng;
        Marker marker;
        MarkerOptions options=new MarkerOptions();
        try {
            int count=0;
            // Icons come from getRiverIconID, so a station shows the guard icon when sw85 is at
            // least a non-empty swws.
            for(int i=0;i<riverArray.length();i++){
                JSONObject object=riverArray.getJSONObject(i);
                data= Util.delta(object.getDouble("latitude"),object.getDouble("longitude"));
                latLng=new LatLng(data[0],data[1]);
                marker=aMap.addMarker(options.position(latLng)
                        .icon(BitmapDescriptorFactory
                                .fromResource(getRiverIconID(object))));
                marker.setObject(count++);
                riverMarkers.add(marker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearRivers(){
        for(Marker marker:riverMarkers){
            marker.remove();
        }
        riverMarkers.clear();
    }

    private void drawRiverText(){
        for(Text text:riverTexts){
            text.remove();
        }
        riverTexts.clear();

        Text text;
        LatLng latLng;
        double [] data;
        StringBuilder sb=new StringBuilder();
        TextOptions options=new TextOptions().fontSize(30)
                .align(4, 8)
                .backgroundColor(Color.TRANSPARENT)
                .fontColor(Color.WHITE);
        try {
            for(int i=0;i<riverArray.length();i++){
                JSONObject object=riverArray.getJSONObject(i);
                data= Util.delta(object.getDouble("latitude"),object.getDouble("longitude"));
                latLng=new LatLng(data[0],data[1]);
                // An empty swws gives the label "stnm:sw85". Otherwise a slash is added, so sw85
                // "3.2" with swws "4.0" gives "stnm:3.2/4.0".
                String swws=object.getString("swws");
                if(!swws.equals("")){
                    swws="/"+swws;
                }
                sb.setLength(0);
                sb.append(Util.getHanziFromString(object.getString("stnm")))
                        .append(":").append(object.getString("sw85")).append(swws);
                text=aMap.addText(options.position(latLng).text(sb.toString()));
                riverTexts.add(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isShowRiverLables =true;
    }

    private void clearRiverText(){
        for(Text text:riverTexts){
            text.remove();
        }
        riverTexts.clear();
        isShowRiverLables =false;
    }

    //水库
    private void requestRes(){
        // Each reservoir object needs latitude, longitude, stnm, stsw and kzsw.
        String url= MyApplication.ServerIP+"SmartWaterServices/QueryRsvSq!SYQ?alert=0";
        StringRequest request=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    resArray=new JSONArray(s);
                    drawRes();
                    if(isShowResLables) drawResText();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        MyApplication.mQueue.add(request);
    }

    private void drawRes(){
        for(Marker marker:resMarkers){
            marker.remove();
        }
        resMarkers.clear();

        double []data;
        LatLng latLng;
        Marker marker;
        MarkerOptions options=new MarkerOptions();
        try {
            int count=0;
            for(int i=0;i<resArray.length();i++){
                JSONObject object=resArray.getJSONObject(i);
                data= Util.delta(object.getDouble("latitude"),object.getDouble("longitude"));
                latLng=new LatLng(data[0],data[1]);
                marker=aMap.addMarker(options.position(latLng)
                        .icon(BitmapDescriptorFactory
                                .fromResource(getResIconID(object))));
                marker.setObject(count++);
                resMarkers.add(marker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearRes(){
        for(Marker marker:resMarkers){
            marker.remove();
        }
        resMarkers.clear();
    }

    private void drawResText(){
        for(Text text:resTexts){
            text.remove();
        }
        resTexts.clear();

        Text text;
        LatLng latLng;
        double [] data;
        StringBuilder sb=new StringBuilder();
        TextOptions options=new TextOptions().fontSize(30)
                .align(4, 8)
                .backgroundColor(Color.TRANSPARENT)
                .fontColor(Color.WHITE);
        try {
            for(int i=0;i<resArray.length();i++){
                JSONObject object=resArray.getJSONObject(i);
                data= Util.delta(object.getDouble("latitude"),object.getDouble("longitude"));
                latLng=new LatLng(data[0],data[1]);
                // The same pattern as for rivers: stsw "12.5" with kzsw "12.0" gives
                // "stnm:12.5/12.0", and an empty kzsw leaves only "stnm:12.5".
                String kzsw=object.getString("kzsw");
                if(!kzsw.equals("")){
                    kzsw="/"+kzsw;
                }
                sb.setLength(0);
                sb.append(Util.getHanziFromString(object.getString("stnm")))
                        .append(":").append(object.getString("stsw")).append(kzsw);
                text=aMap.addText(options.position(latLng).text(sb.toString()));
                resTexts.add(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isShowResLables =true;
    }

    private void clearResText(){
        for(Text text:resTexts){
            text.remove();
        }
        resTexts.clear();
        isShowResLables =false;
    }

    /**
     * Returns the guard icon only when swws is non-empty and sw85 is at least swws. Everything
     * else, including a missing key or a level that is not a number, returns the normal icon.
     */
    private int getRiverIconID(JSONObject object){
        try {
            String kz=object.getString("swws");
            String now=object.getString("sw85");
            if(kz.isEmpty())
                return R.mipmap.cw_normal_icon;
            else if(Double.valueOf(now)>=Double.valueOf(kz))
                return R.mipmap.cw_guard_icon;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return R.mipmap.cw_normal_icon;
    }

    /**
     * Applies the same rule as getRiverIconID with kzsw and stsw. For example, stsw "12.5" and
     * kzsw "12.0" give the guard icon. An empty stsw with a non-empty kzsw throws
     * NumberFormatException and falls through to the normal icon.
     */
    private int getResIconID(JSONObject object){
        try {
            String kz=object.getString("kzsw");
            String now=object.getString("stsw");
            if(kz.isEmpty())
                return R.mipmap.cw_normal_icon;
            else if(Double.valueOf(now)>=Double.valueOf(kz))
                return R.mipmap.cw_guard_icon;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return R.mipmap.cw_normal_icon;
    }

    /**
     * The bands are: 0 gives _6; above 0 up to 30 gives _2; up to 50 gives _3; up to 100 gives
     * _4; up to 200 gives _1; above 200 gives _5. For example, "45.5" gives _3 and "200" gives
     * _1. A value that is not a number, such as "", gives _6 like 0.
     */
    private int getRainIconID(String val){
        double d;
        try {
            d=Double.valueOf(val);
        } catch (NumberFormatException e) {
            return R.mipmap._6;
        }
        // A negative value is not 0 and is at most 30, so it gets _2.
        if(d==0)
            return R.mipmap._6;
        else if(d<=30)
            return R.mipmap._2;
        else if(d<=50)
            return R.mipmap._3;
        else if(d<=100)
            return R.mipmap._4;
        else if(d<=200)
            return R.mipmap._1;
        else
            return R.mipmap._5;
    }

    /**
     * Only the finish event is handled: layer labels are drawn or removed, and the zoom is then
     * kept at 9 or above.
     */
    private AMap.OnCameraChangeListener cameraChangeListener=new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // The flag checks stop panning at zoom 11 from redrawing labels on every move; labels
            // are only rebuilt from new data in the reply handlers. For example, zooming from 11
            // to 10 clears all shown labels.
            if(cameraPosition.zoom>=10.8){
                if(rain.isChecked()&&!isShowRainLables){
                    drawRainText();
                }
                if(river.isChecked()&&!isShowRiverLables){
                    drawRiverText();
                }
                if(res.isChecked()&&!isShowResLables){
                    drawResText();
                }
            }else{
                if(isShowRainLables){
                    clearRainText();
                }
                if(isShowRiverLables){
                    clearRiverText();
                }
                if(isShowResLables){
                    clearResText();
                }
            }
            // Zooming out to 8 snaps the camera back to 9. Because 9 is below 10.8, labels stay
            // cleared.
            if(cameraPosition.zoom<9){
                aMap.moveCamera(CameraUpdateFactory.zoomTo(9));
            }
        }
    };
}

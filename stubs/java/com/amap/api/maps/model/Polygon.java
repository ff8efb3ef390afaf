/* Stand-in for the AMap 3D map SDK (a renderer with native libraries): keeps what the app puts on the map and draws nothing. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
    private final List<LatLng> points;

    public Polygon(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}

/* Stand-in for the AMap 3D map SDK (a renderer with native libraries): keeps what the app puts on the map and draws nothing. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}

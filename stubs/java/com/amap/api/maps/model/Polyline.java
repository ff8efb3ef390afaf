/* Stand-in for the AMap 3D map SDK (a renderer with native libraries): keeps what the app puts on the map and draws nothing. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<Polyline> owner;
    private final String id;
    private final List<LatLng> points;
    private boolean dottedLine;

    public Polyline(List<Polyline> owner, String id, List<LatLng> points) {
        this.owner = owner;
        this.id = id;
        this.points = new ArrayList<>(points);
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
    }

    public void remove() {
        owner.remove(this);
    }
}

/* Stand-in for the AMap 3D map SDK (a renderer with native libraries): keeps what the app puts on the map and draws nothing. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private final VisibleRegion region;

    Projection(LatLngBounds bounds) {
        region = new VisibleRegion(bounds);
    }

    public VisibleRegion getVisibleRegion() {
        return region;
    }
}

/* Stand-in for the AMap 3D map SDK (a renderer with native libraries): keeps what the app puts on the map and draws nothing. */
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}

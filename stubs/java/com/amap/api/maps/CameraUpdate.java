/* Stand-in for the AMap 3D map SDK (a renderer with native libraries): keeps what the app puts on the map and draws nothing. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

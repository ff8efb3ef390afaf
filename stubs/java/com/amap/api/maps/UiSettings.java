/* Stand-in for the AMap 3D map SDK (a renderer with native libraries): keeps what the app puts on the map and draws nothing. */
package com.amap.api.maps;

public class UiSettings {
    public boolean myLocationButtonEnabled, compassEnabled, scaleControlsEnabled, zoomControlsEnabled = true;
    public int zoomPosition, logoBottomMargin;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }
}

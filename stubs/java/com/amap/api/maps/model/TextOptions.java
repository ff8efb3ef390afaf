/* Stand-in for the AMap 3D map SDK (a renderer with native libraries): keeps what the app puts on the map and draws nothing. */
package com.amap.api.maps.model;

public class TextOptions {
    private LatLng position;
    private String text;

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontSize(int size) {
        return this;
    }

    public TextOptions fontColor(int color) {
        return this;
    }

    public TextOptions backgroundColor(int color) {
        return this;
    }

    public TextOptions align(int alignX, int alignY) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}

/* Stand-in for the AMap 3D map SDK (a renderer with native libraries): keeps what the app puts on the map and draws nothing. */
package com.amap.api.maps.model;

import java.util.List;

public class Text {
    private final List<Text> owner;
    private final LatLng position;
    private final String text;

    public Text(List<Text> owner, LatLng position, String text) {
        this.owner = owner;
        this.position = position;
        this.text = text;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public void remove() {
        owner.remove(this);
    }

    public void destroy() {
        remove();
    }
}

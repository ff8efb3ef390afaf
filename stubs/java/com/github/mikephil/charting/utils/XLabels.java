/* Stand-in for the old MPAndroidChart API (not served; a renderer): charts keep their data and settings and draw nothing. */
package com.github.mikephil.charting.utils;

public class XLabels {
    public enum XLabelPosition { TOP, BOTTOM, BOTH_SIDED }

    private XLabelPosition position = XLabelPosition.TOP;

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public XLabelPosition getPosition() {
        return position;
    }

    public void setCenterXLabelText(boolean enabled) {
    }

    public void setAdjustXLabels(boolean enabled) {
    }
}

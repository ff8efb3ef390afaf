/* Stand-in for the old MPAndroidChart API (not served; a renderer): charts keep their data and settings and draw nothing. */
package com.github.mikephil.charting.utils;

public class Legend {
    public enum LegendPosition { RIGHT_OF_CHART, BELOW_CHART_LEFT }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setTextColor(int color) {
    }
}

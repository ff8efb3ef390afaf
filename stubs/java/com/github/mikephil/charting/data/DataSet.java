/* Stand-in for the old MPAndroidChart API (not served; a renderer): charts keep their data and settings and draw nothing. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> {
    private final List<T> yVals;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public void setColors(int[] colors) {
        this.colors.clear();
        for (int c : colors) this.colors.add(c);
    }

    public List<Integer> getColors() {
        return colors;
    }
}

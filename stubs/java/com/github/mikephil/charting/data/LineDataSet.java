/* Stand-in for the old MPAndroidChart API (not served; a renderer): charts keep their data and settings and draw nothing. */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setLineWidth(float width) {
    }
}

/* Stand-in for the old MPAndroidChart API (not served; a renderer): charts keep their data and settings and draw nothing. */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}

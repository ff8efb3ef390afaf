/* Stand-in for the old MPAndroidChart API (not served; a renderer): charts keep their data and settings and draw nothing. */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData(List<String> xVals, LineDataSet dataSet) {
        super(xVals, dataSet);
    }

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}

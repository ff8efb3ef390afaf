/*
 * Shows a bottom-anchored dialog with a bar chart and a pie chart that summarise the list of
 * engineering beans passed in the "data" argument. onCreateDialog builds the dialog, hides charts
 * according to MyApplication.CONSTANS_ENGINEERING_TYPE, and applies fixed styling through
 * setChart. onResume later reads the list and fills the visible charts through one of the
 * get...Data builders, which sort the beans into three or four categories. The builders share the
 * list field, and getReserviorData2 also leaves the total capacity in value for the pie
 * description.
 */
package net.caltador.smartwater.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;

import java.util.ArrayList;
import java.util.List;

import net.caltador.smartwater.R;
import net.caltador.smartwater.bean.EngineeringBean;
import net.caltador.smartwater.bean.GateBean;
import net.caltador.smartwater.bean.IntakeBean;
import net.caltador.smartwater.bean.PumpBean;
import net.caltador.smartwater.bean.ReservoirBean;
import net.caltador.smartwater.core.MyApplication;

public class ChartFragment extends DialogFragment {
    /**
     * Bar chart of counts per category; hidden for type 3 and visible for types 0, 1, 2 and 4.
     */
    private BarChart chart1;
    /**
     * Pie chart of summed capacity per category; only type 0 and unlisted types leave it visible.
     */
    private PieChart chart2;
    /**
     * Beans read from the "data" argument in onResume. The reservoir and intake builders cast
     * every element to one subtype, so the list must hold only that subtype for those types.
     */
    private List<EngineeringBean> list;
    /**
     * Copied once in onCreateDialog so that the visibility switch there and the data switch in
     * onResume work from the same value.
     */
    private int engineeringType;
    /**
     * Total of the three pie slices. getReserviorData2 writes it and onResume reads it right after
     * for the pie description.
     */
    private float value;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDatePickerDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_chart);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;

        chart1 = dialog.findViewById(R.id.chart1);
        chart2 = dialog.findViewById(R.id.chart2);

        // Type 0 matches no case below, so both charts stay visible; any other unlisted value also
        // keeps both.
        engineeringType = MyApplication.CONSTANS_ENGINEERING_TYPE;
        switch (engineeringType) {
            case 1:
            case 2:
                chart2.setVisibility(View.GONE);
                break;
            case 3:
                chart1.setVisibility(View.GONE);
                chart2.setVisibility(View.GONE);
                break;
            case 4:
                chart2.setVisibility(View.GONE);
                break;
        }
        // Styling is applied here, before any data exists; onResume supplies the data afterwards.
        setChart();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no list was passed, the charts get no data and this returns before list is touched.
        if (getArguments().getSerializable("data") == null) return;
        list = (List<EngineeringBean>) getArguments().getSerializable("data");

        switch (engineeringType) {
            case 0://水库
                chart1.setData(getReserviorData1());
                chart2.setData(getReserviorData2());
                // getReserviorData2() on the line above runs first, so value already holds this
                // list's total. For example, totals 1200, 350 and 50 give "总库容 1600.0万方", because
                // a float prints with ".0".
                chart2.setDescription("总库容 " + value + "万方");
                break;
            case 1://水闸
            case 2://泵站
                chart1.setData(getGateData());
                break;
            // Type 3 has no case here, which matches its two hidden charts.
            case 4://取水口
                chart1.setData(getIntakeData());
                break;
        }
    }

    private void setChart() {
        //条柱状图
        chart1.setDescription("");
        chart1.setDrawGridBackground(false);
        chart1.setDrawBarShadow(false);
        chart1.setDrawVerticalGrid(false);
        chart1.setDrawHorizontalGrid(false);
        chart1.setTouchEnabled(false);
        chart1.setDrawYLabels(false);

        // Bar values are counts held as floats, so cutting the text at the decimal point shows
        // whole numbers; for example, 3.0 becomes "3".
        ValueFormatter vf = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int index = String.valueOf(value).indexOf(".");//小数点的位置
                return String.valueOf(value).substring(0, index);
            }
        };
        chart1.setValueFormatter(vf);//柱子上的值格式化
        chart1.animateY(2500);

        XLabels xl = chart1.getXLabels();
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        xl.setCenterXLabelText(true);

        //饼状图
        chart2.setHoleRadius(40f);
        chart2.setTransparentCircleRadius(45f);
        chart2.setDescriptionTextSize(14f);
        chart2.setDrawCenterText(true);
        chart2.setCenterTextSize(14f);
        chart2.setDrawHoleEnabled(true);
        chart2.setRotationAngle(90f);
        chart2.setRotationEnabled(true);
        // Slices show raw capacity sums rather than percentages.
        chart2.setUsePercentValues(false);
        chart2.setTouchEnabled(true);
        chart2.setDrawYValues(true);
        chart2.setDrawXValues(false);
        chart2.setValueTextSize(12f);
        chart2.setValueTextColor(getActivity().getResources().getColor(R.color.text_black));
        chart2.animateXY(1000, 1000);
    }

    /**
     * Counts reservoirs by total_s: 1000 or more goes to the first bar, 100 up to below 1000 to
     * the second, and below 100 to the third. For example, 1200, 350, 350 and 50 give bars of 1, 2
     * and 1.
     */
    private BarData getReserviorData1() {
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("大中型");
        xVals.add("小一型");
        xVals.add("小二型");
        int my1 = 0, my2 = 0, my3 = 0;
        for (EngineeringBean bean : list) {
            double y = ((ReservoirBean) bean).getTotal_s();
            if (y >= 1000) {
                my1++;
            } else if (y >= 100 && y < 1000) {
                my2++;
            } else if (y < 100) {
                my3++;
            }
        }
        ArrayList<BarEntry> yVals = new ArrayList<>();
        // The second BarEntry argument is the x index, which ties each count to the label at the
        // same position in xVals.
        yVals.add(new BarEntry(my1, 0));
        yVals.add(new BarEntry(my2, 1));
        yVals.add(new BarEntry(my3, 2));
        BarDataSet set1 = new BarDataSet(yVals, "各类型工程数目");
        set1.setColor(Color.rgb(80, 180, 50));  //这里柱子进行着色
        return new BarData(xVals, set1);
    }

    /**
     * Uses the same three classes as getReserviorData1, but each slice sums total_s instead of
     * counting beans; for example, 1200, 350 and 50 give slices of 1200, 350 and 50.
     */
    private PieData getReserviorData2() {
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("大中型");
        xVals.add("小一型");
        xVals.add("小二型");
        float my1 = 0, my2 = 0, my3 = 0;
        for (EngineeringBean bean : list) {
            double y = ((ReservoirBean) bean).getTotal_s();
            if (y >= 1000) {
                my1 += y;
            } else if (y >= 100 && y < 1000) {
                my2 += y;
            } else if (y < 100) {
                my3 += y;
            }
        }
        // Stored in the field so onResume can put the total in the pie description.
        value = my1 + my2 + my3;
        ArrayList<Entry> yVals = new ArrayList<>();
        yVals.add(new Entry(my1, 0));
        yVals.add(new Entry(my2, 1));
        yVals.add(new Entry(my3, 2));
        PieDataSet set1 = new PieDataSet(yVals, "");
        // Colours are applied to the slices in order: first, second, third class.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.rgb(255, 150, 85));//橙色
        colors.add(Color.rgb(255, 242, 99));//黄色
        colors.add(Color.rgb(106, 249, 196));//绿色
        set1.setColors(colors);
        return new PieData(xVals, set1);
    }

    /**
     * Counts gates or pumps by their grade string: Ⅰ, Ⅱ and Ⅲ go to the first bar, Ⅳ to the second
     * and Ⅴ to the third. Any other string, a null grade, or a bean of another type is not
     * counted.
     */
    private BarData getGateData() {
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("大中型");
        xVals.add("小一型");
        xVals.add("小二型");
        int my1 = 0, my2 = 0, my3 = 0;
        for (EngineeringBean bean : list) {
            String y = null;
            if (bean instanceof GateBean) y = ((GateBean) bean).getGrade();
            else if (bean instanceof PumpBean) y = ((PumpBean) bean).getGrade();
            // A switch on a null String throws NullPointerException, so null grades are skipped
            // first.
            if (null == y) continue;
            switch (y) {
                case "Ⅰ":
                case "Ⅱ":
                case "Ⅲ":
                    my1++;
                    break;
                case "Ⅳ":
                    my2++;
                    break;
                case "Ⅴ":
                    my3++;
                    break;
            }
        }
        ArrayList<BarEntry> yVals = new ArrayList<>();
        yVals.add(new BarEntry(my1, 0));
        yVals.add(new BarEntry(my2, 1));
        yVals.add(new BarEntry(my3, 2));
        BarDataSet set1 = new BarDataSet(yVals, "各类型工程数目");
        set1.setColor(Color.rgb(80, 180, 50));  //这里柱子进行着色
        return new BarData(xVals, set1);
    }

    /**
     * Counts intakes by getMax_tw_year into four bars: 1000 or more, 500 up to below 1000, 100 up
     * to below 500, and below 100. For example, 750 lands in the second bar.
     */
    private BarData getIntakeData() {
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("≥1000万方");
        xVals.add("500-1000万方");
        xVals.add("100-500万方");
        xVals.add("＜100万方");
        int my1 = 0, my2 = 0, my3 = 0, my4 = 0;
        for (EngineeringBean bean : list) {
            double y = ((IntakeBean) bean).getMax_tw_year();
            // A zero value is skipped rather than counted in the below-100 bar.
            if (0 == y) continue;
            if (y >= 1000) {
                my1++;
            } else if (y >= 500 && y < 1000) {
                my2++;
            } else if (y >= 100 && y < 500) {
                my3++;
            } else if (y < 100) {
                my4++;
            }
        }
        ArrayList<BarEntry> yVals = new ArrayList<>();
        yVals.add(new BarEntry(my1, 0));
        yVals.add(new BarEntry(my2, 1));
        yVals.add(new BarEntry(my3, 2));
        yVals.add(new BarEntry(my4, 3));
        BarDataSet set1 = new BarDataSet(yVals, "各类型工程数目");
        set1.setColor(Color.rgb(80, 180, 50));  //这里柱子进行着色
        return new BarData(xVals, set1);
    }
}

/*
 * Compares stations by one rainfall figure chosen by rainType, for sorting. Each WaterBean is cast
 * to RainBean, so only rain stations can be compared.
 */
package net.caltador.smartwater.core;

import net.caltador.smartwater.bean.RainBean;
import net.caltador.smartwater.bean.WaterBean;

import java.util.Comparator;

/**
 * 按雨量排序：order 为 0 时大的在前，否则小的在前；rainType 选时段（0今天 1昨天 2前天 3三天 4七天）
 */
public class MyComparator implements Comparator<WaterBean> {
    private final int order;
    private final int rainType;

    public MyComparator(int order, int rainType) {
        this.order = order;
        this.rainType = rainType;
    }

    @Override
    public int compare(WaterBean o1, WaterBean o2) {
        // E.g. with order 0, 12.5 against 3.0 gives a negative result, so 12.5 sorts first;
        // Float.compare also places NaN consistently.
        int result = Float.compare(getRain((RainBean) o1), getRain((RainBean) o2));
        return order == 0 ? -result : result;
    }

    private float getRain(RainBean bean) {
        switch (rainType) {
            case 1:
                return bean.getYestodayRain();
            case 2:
                return bean.getByestodayRain();
            case 3:
                return bean.getSum3();
            case 4:
                return bean.getSum7();
            // Any rainType other than 1 to 4 uses today's rain.
            default:
                return bean.getTodayRain();
        }
    }
}

/*
 * Static helpers for date arithmetic on yyyy-MM-dd strings, keeping only CJK characters,
 * one-decimal rounding, date formatting, coordinate conversion, and parsing bracketed number
 * lists.
 */
package net.caltador.smartwater.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期、文字、数字与坐标的小工具
 */
public class Util {

    //今天的 days 天前，yyyy-MM-dd
    public static String getDateBefore(int days) {
        // Formats today's date first, so the String overload does all the arithmetic.
        return getDateBefore(parseDate2String(new Date(), "yyyy-MM-dd"), days);
    }

    //date 的 days 天前（负数为之后），yyyy-MM-dd
    public static String getDateBefore(String date, int days) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            // Text that cannot be parsed becomes an IllegalArgumentException that carries the bad
            // string.
            throw new IllegalArgumentException(date, e);
        }
        // Calendar rolls across month and year ends. days = -2 gives the date two days after the
        // input.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return format.format(calendar.getTime());
    }

    //只保留汉字
    public static String getHanziFromString(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            // Only characters in this range are kept. For example, "水位A1" becomes "水位".
            if (c >= '\u4e00' && c <= '\u9fa5') sb.append(c);
        }
        return sb.toString();
    }

    //保留一位小数
    public static double get1Double(double d) {
        // The rounding applies to the exact binary value of d. For example, 2.25 becomes 2.3, but
        // 0.15, stored just below 0.15, becomes 0.1.
        return new BigDecimal(d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String parseDate2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * WGS-84 坐标转高德使用的 GCJ-02 坐标，返回 {纬度, 经度}
     */
    public static double[] delta(double lat, double lng) {
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        // Both offsets come from the input shifted by a fixed origin. They are then converted to
        // degrees using radii that depend on latitude.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        // The result order is latitude first, then longitude.
        return new double[]{lat + dLat, lng + dLng};
    }

    /**
     * x is the shifted longitude and y the shifted latitude. The result is a polynomial plus sine
     * terms.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Same inputs as transformLat, with its own polynomial and sine terms on x.
     */
    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    //"[a,b]" 转 double 数组
    public static double[] getJsonToDoubleArray(String json) {
        // Strips brackets anywhere in the string, then splits on commas. For example, "[1.5, 2]"
        // becomes {1.5, 2.0}. Any part that is not a number, including the single empty part that
        // "[]" produces, throws NumberFormatException.
        String[] parts = json.replace("[", "").replace("]", "").split(",");
        double[] result = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Double.parseDouble(parts[i].trim());
        }
        return result;
    }
}

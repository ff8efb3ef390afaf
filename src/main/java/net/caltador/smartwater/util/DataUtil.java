/*
 * Static lookup tables that translate between short district codes, numeric district indexes,
 * Chinese district names and coordinate pairs, and between feature labels and their icon resources
 * and page addresses. Every method is stateless and builds its answer afresh on each call, so
 * returned lists and arrays are new objects a caller may modify. District data flows as a short
 * code into getCityIndex or getCityIndex2, whose index must then go to the location method using
 * the same ordering, or through getLocationString into getLocation(String). The labels grouped by
 * getFunctionList are the keys that getIconId, getIconId2 and getURL switch on, so a new label
 * must be added to each table that should recognise it.
 */
package net.caltador.smartwater.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caltador.smartwater.R;
import net.caltador.smartwater.core.MyApplication;

/**
 * 地区、图标、页面地址等数据映射
 */
public class DataUtil {

    //转换地区名称
    public static List<String> transformDistrictList(List<Integer> list) {
        // Output order is fixed by the sequence of checks, 0 through 9, not by input order, and
        // each index yields at most one name however often it repeats; for example [5, 0, 5] gives
        // [宁海, 鄞州]. Indexes outside 0 to 9 are dropped silently, an empty input gives an empty
        // list, and a null list throws NullPointerException at the first contains call.
        List<String> districtList = new ArrayList<>();
        if (list.contains(0)) {
            districtList.add("宁海");
        }
        if (list.contains(1)) {
            districtList.add("象山");
        }
        if (list.contains(2)) {
            districtList.add("奉化");
        }
        if (list.contains(3)) {
            districtList.add("余姚");
        }
        if (list.contains(4)) {
            districtList.add("慈溪");
        }
        if (list.contains(5)) {
            districtList.add("鄞州");
        }
        if (list.contains(6)) {
            districtList.add("北仑");
        }
        if (list.contains(7)) {
            districtList.add("镇海");
        }
        if (list.contains(8)) {
            districtList.add("海曙");
        }
        if (list.contains(9)) {
            districtList.add("江北");
        }
        return districtList;
    }

    /**
     * Maps a short code to an index in the same order as getLocation(int) and
     * transformDistrictList; for example "xs" gives 1, transformDistrictList turns 1 into 象山, and
     * getLocation(1) returns the pair getLocation(String) gives for 象山县. Unlisted codes return -1,
     * and a null code throws NullPointerException because a String switch calls hashCode.
     */
    public static int getCityIndex(String city) {
        switch (city) {
            case "nh":
                return 0;
            case "xs":
                return 1;
            case "fh":
                return 2;
            case "yy":
                return 3;
            case "cx":
                return 4;
            case "yz":
                return 5;
            case "bl":
                return 6;
            case "zh":
                return 7;
            case "jd":
                return 8;
            case "hs":
                return 9;
            case "jb":
                return 10;
            case "sq":
                return 11;
        }
        return -1;
    }

    /**
     * A second ordering of the same codes that lines up with getLocation2: "zh" gives 1 and
     * getLocation2(1) returns the 镇海区 pair, "cx" gives 5 and getLocation2(5) returns the 慈溪市 pair.
     * getLocation2 lists only 0 to 8, so the 9, 10 and 11 returned here for "hs", "jd" and "jb"
     * reach its fallback. Unknown codes return -1.
     */
    public static int getCityIndex2(String city) {
        switch (city) {
            case "sq":
                return 0;
            case "hs":
                return 9;
            case "jd":
                return 10;
            case "jb":
                return 11;
            case "xs":
                return 8;
            case "cx":
                return 5;
            case "zh":
                return 1;
            case "bl":
                return 2;
            case "yz":
                return 3;
            case "nh":
                return 6;
            case "fh":
                return 7;
            case "yy":
                return 4;
        }
        return -1;
    }

    //浙江各区经纬度
    public static double[] getLocation(String city) {
        // Keys are full names with suffix, as getLocationString produces; "奉化区" and "奉化市" share
        // one entry so either spelling works. Any other name, including "宁波市", falls to the
        // default, which repeats the 海曙区 pair. Element 0 is the latitude and element 1 the
        // longitude, as in every method here.
        switch (city) {
            case "海曙区":
                return new double[]{29.87, 121.53};
            case "江东区":
                return new double[]{29.87, 121.59};
            case "镇海区":
                return new double[]{29.96, 121.72};
            case "江北区":
                return new double[]{29.94, 121.55};
            case "象山县":
                return new double[]{29.48, 121.80};
            case "慈溪市":
                return new double[]{30.18, 121.23};
            case "鄞州区":
                return new double[]{29.76, 121.56};
            case "北仑区":
                return new double[]{29.91, 121.85};
            case "宁海县":
                return new double[]{29.30, 121.42};
            case "奉化区":
            case "奉化市":
                return new double[]{29.66, 121.41};
            case "余姚市":
                return new double[]{30.04, 121.16};
            default:
                return new double[]{29.87, 121.53};
        }
    }

    /**
     * Indexes 0 to 9 return, in turn, the pairs getLocation(String) gives for 宁海县, 象山县, 奉化, 余姚市,
     * 慈溪市, 鄞州区, 北仑区, 镇海区, 海曙区 and 江北区, the same order transformDistrictList names them in.
     */
    public static double[] getLocation(int cityIndex) {
        switch (cityIndex) {
            case 0:
                return new double[]{29.30, 121.42};
            case 1:
                return new double[]{29.48, 121.80};
            case 2:
                return new double[]{29.66, 121.41};
            case 3:
                return new double[]{30.04, 121.16};
            case 4:
                return new double[]{30.18, 121.23};
            case 5:
                return new double[]{29.76, 121.56};
            case 6:
                return new double[]{29.91, 121.85};
            case 7:
                return new double[]{29.96, 121.72};
            case 8:
                return new double[]{29.87, 121.53};
            case 9:
                return new double[]{29.94, 121.55};
        }
        // Reached for -1, negative values and any index above 9, including 10 and 11 from
        // getCityIndex; the pair equals case 8.
        return new double[]{29.87, 121.53};
    }

    /**
     * Indexes 0 to 8 follow getCityIndex2's order: 海曙区, 镇海区, 北仑区, 鄞州区, 余姚市, 慈溪市, 宁海县, 奉化, 象山县.
     */
    public static double[] getLocation2(int cityIndex) {
        switch (cityIndex) {
            case 0:
                return new double[]{29.87, 121.53};
            case 1:
                return new double[]{29.96, 121.72};
            case 2:
                return new double[]{29.91, 121.85};
            case 3:
                return new double[]{29.76, 121.56};
            case 4:
                return new double[]{30.04, 121.16};
            case 5:
                return new double[]{30.18, 121.23};
            case 6:
                return new double[]{29.30, 121.42};
            case 7:
                return new double[]{29.66, 121.41};
            case 8:
                return new double[]{29.48, 121.80};
        }
        // Unlike the other location fallbacks, this one is a city-wide point that matches no
        // listed district.
        return new double[]{29.757039, 121.486936}; //宁波市经纬度
    }

    /**
     * Returns a resource id boxed as Integer; grouped cases let several labels share one icon,
     * such as "点雨量" and "时雨量". Unlisted labels, including "更多", get zhsl_empty, so a non-null key
     * never yields null; a null key throws NullPointerException.
     */
    public static Integer getIconId(final String key) {
        switch (key) {
            case "收文":
                return R.mipmap.zhsl_shouwen;
            case "发文":
                return R.mipmap.zhsl_fawen;
            case "公文库":
                return R.mipmap.zhsl_gongwenku;
            case "日程安排":
                return R.mipmap.zhsl_richeng;
            case "通讯录":
                return R.mipmap.zhsl_tongxunlu;
            case "通知公告":
            case "公告通知":
                return R.mipmap.zhsl_tongzhi;
            case "公务箱":
                return R.mipmap.zhsl_gongwux;
            case "卫星云图":
                return R.mipmap.zhsl_weixing;
            case "雷达图":
                return R.mipmap.zhsl_leida;
            case "台风路径":
                return R.mipmap.zhsl_taifeng;
            case "面雨量":
                return R.mipmap.zhsl_mianyul;
            case "点雨量":
            case "时雨量":
                return R.mipmap.zhsl_dianyul;
            case "河道水情":
            case "山洪预警":
                return R.mipmap.zhsl_hedaosq;
            case "实时潮位":
                return R.mipmap.zhsl_shishicw;
            case "水库水情":
                return R.mipmap.zhsl_shuikusq;
            case "水库工情":
                return R.mipmap.zhsl_shuikugq;
            case "水闸工情":
                return R.mipmap.zhsl_zhabenggq;
            case "视频监控":
                return R.mipmap.zhsl_shipinjk;
            case "流量流速":
                return R.mipmap.zhsl_liuliangls;
            case "汛情简报":
                return R.mipmap.zhsl_xunqing;
            case "气象预报":
                return R.mipmap.zhsl_qixiang;
            case "预警信息":
            case "积水监测":
                return R.mipmap.zhsl_yujing;
            case "应急响应":
                return R.mipmap.zhsl_yingji;
            case "通知通告":
                return R.mipmap.zhsl_fangxuntz;
            case "水库":
                return R.mipmap.zhsl_shuiku;
            case "水闸":
                return R.mipmap.zhsl_shuizha;
            case "泵站":
                return R.mipmap.zhsl_bengzhan;
            case "泵站工情":
                return R.mipmap.bzgq;
            case "堤防":
                return R.mipmap.zhsl_difang;
            case "取水口":
                return R.mipmap.zhsl_qushuik;
            case "工作动态":
                return R.mipmap.zhsl_gongzuodt;
            case "各地水利":
                return R.mipmap.zhsl_gedishuili;
            case "重点工程":
                return R.mipmap.zhsl_zhongdian;
            case "招标公告":
                return R.mipmap.zhsl_zhaobiao;
            case "中标公示":
                return R.mipmap.zhsl_zhongbiao;
            case "人事任免":
                return R.mipmap.zhsl_renshi;
            case "视频直播":
                return R.mipmap.zhsl_spzb;
            case "气象预警":
                return R.mipmap.zhsl_qixiangyujing;
        }
        return R.mipmap.zhsl_empty;
    }

    /**
     * Same table as getIconId except that "卫星云图", "台风路径", "点雨量", "时雨量", "河道水情", "实时潮位", "水库水情" and
     * "汛情简报" resolve to R.drawable ids instead of R.mipmap, "更多" is added, and "泵站工情" and "山洪预警"
     * are absent, so those two get zhsl_empty here.
     */
    public static Integer getIconId2(final String key) {
        switch (key) {
            case "收文":
                return R.mipmap.zhsl_shouwen;
            case "发文":
                return R.mipmap.zhsl_fawen;
            case "公文库":
                return R.mipmap.zhsl_gongwenku;
            case "日程安排":
                return R.mipmap.zhsl_richeng;
            case "通讯录":
                return R.mipmap.zhsl_tongxunlu;
            case "通知公告":
            case "公告通知":
                return R.mipmap.zhsl_tongzhi;
            case "公务箱":
                return R.mipmap.zhsl_gongwux;
            case "卫星云图":
                return R.drawable.zhsl_weixing;
            case "雷达图":
                return R.mipmap.zhsl_leida;
            case "台风路径":
                return R.drawable.zhsl_taifeng;
            case "面雨量":
                return R.mipmap.zhsl_mianyul;
            case "点雨量":
            case "时雨量":
                return R.drawable.zhsl_dianyul;
            case "河道水情":
                return R.drawable.zhsl_hedaosq;
            case "实时潮位":
                return R.drawable.zhsl_shishicw;
            case "水库水情":
                return R.drawable.zhsl_shuikusq;
            case "水库工情":
                return R.mipmap.zhsl_shuikugq;
            case "水闸工情":
                return R.mipmap.zhsl_zhabenggq;
            case "视频监控":
                return R.mipmap.zhsl_shipinjk;
            case "流量流速":
                return R.mipmap.zhsl_liuliangls;
            case "汛情简报":
                return R.drawable.zhsl_xunqing;
            case "气象预报":
                return R.mipmap.zhsl_qixiang;
            case "预警信息":
            case "积水监测":
                return R.mipmap.zhsl_yujing;
            case "应急响应":
                return R.mipmap.zhsl_yingji;
            case "通知通告":
                return R.mipmap.zhsl_fangxuntz;
            case "水库":
                return R.mipmap.zhsl_shuiku;
            case "水闸":
                return R.mipmap.zhsl_shuizha;
            case "泵站":
                return R.mipmap.zhsl_bengzhan;
            case "堤防":
                return R.mipmap.zhsl_difang;
            case "取水口":
                return R.mipmap.zhsl_qushuik;

            case "工作动态":
                return R.mipmap.zhsl_gongzuodt;
            case "各地水利":
                return R.mipmap.zhsl_gedishuili;
            case "重点工程":
                return R.mipmap.zhsl_zhongdian;
            case "招标公告":
                return R.mipmap.zhsl_zhaobiao;
            case "中标公示":
                return R.mipmap.zhsl_zhongbiao;
            case "人事任免":
                return R.mipmap.zhsl_renshi;
            case "视频直播":
                return R.mipmap.zhsl_spzb;
            case "气象预警":
                return R.mipmap.zhsl_qixiangyujing;
            case "更多":
                return R.drawable.more;
        }
        return R.mipmap.zhsl_empty;
    }

    public static String getURL(final String key) {

        switch (key) {
            case "公告通知":
                return "file:///android_asset/SmartWaterPages/newsTemp.html";
            case "通讯录":
                return "file:///android_asset/SmartWaterPages/phoneList.html";
            case "卫星云图":
                return "file:///android_asset/SmartWaterPages/weatherTemp.html";
            case "台风路径":
            // English keys share cases with Chinese labels, so the widget keys "typhoon", "flood"
            // and "drainage" from getAllWidgetList resolve here as well.
            case "typhoon":
                return MyApplication.typhoonUrl;
            case "水库工情":
                return "file:///android_asset/SmartWaterPages/resEngineering.html";
            case "水闸工情":
            case "泵站工情":
                return "file:///android_asset/SmartWaterPages/gatePumpProject.html";

            // These news labels share one template page with "公告通知", and nothing in the returned
            // address tells them apart.
            case "中标公示":
            case "重点工程":
            case "招标公告":
            case "各地水利":
            case "人事任免":
            case "工作动态":
                return "file:///android_asset/SmartWaterPages/newsTemp.html";
            case "汛情简报":
            case "flood":
                // The st parameter is the current time in milliseconds, so each call yields a
                // different address and an earlier cached copy is not matched by URL.
                return MyApplication.CompanyServerIP + "htpublish/report.html?st=" + new Date().getTime();
            case "雷达图":
                return "file:///android_asset/SmartWaterPages/weatherTemp.html";

            case "流量流速":
                return "file:///android_asset/SmartWaterPages/flowRate.html";
            case "气象预报":
                return "http://wx.weather.com.cn/mweather/101210401.shtml#1";
            case "应急响应":
                return "file:///android_asset/SmartWaterPages/emergResponse.html";

            case "tide":
                // CompanyServerIP is joined with no separator, so it must end with a slash for the
                // path to form, as the other CompanyServerIP cases also require; string
                // concatenation turns a null field into the text "null".
                return MyApplication.CompanyServerIP + "htsw/tide/forcast.html";
            case "通知通告":
                return "file:///android_asset/SmartWaterPages/floodNotice.html";
            case "预警信息":
                return "file:///android_asset/SmartWaterPages/warningInfo.html";
            case "积水监测":
                return "file:///android_asset/jsjc/jishuijc/jishuijc.html";
            case "drainage":
                return MyApplication.CompanyServerIP + "zhsl/plugin.html?p=p-outin";
            case "气象预警":
                return "http://www.qx121.com/weather/weatherStatic/disasterWarning/index.html";
            case "山洪预警":
                return MyApplication.FlashFloodUrl + "#/appReport";
            default:
                return "about:blank";
        }
    }

    /**
     * Gives the display title for a widget key; unknown keys return an empty string, not null. It
     * knows more keys than getAllWidgetList returns, such as "weather", "tide" and "yuliang".
     */
    public static String getWidgetChineseName(final String key) {
        switch (key) {
            case "weather":
                return "天气预报";
            case "air quality":
                return "空气质量";
            case "reservoir capacity":
                return "水库工程库容";
            case "rain":
                return "雨情概况";
            case "water":
                return "水情概况";
            case "drainage":
                return "排水概况";
            case "water taking":
                return "取水概况";
            case "reservoir":
                return "水库工情";
            case "flood":
                return "防汛简报";
            case "typhoon":
                return "台风信息";
            case "notice":
                return "通知公告";
            case "tide":
                return "三江潮位预报";
            case "shuiwei":
                return "重要站点水位";
            case "yuliang":
                return "降雨预测";
        }
        return "";
    }

    /**
     * 首页Value
     */
    public static List<String> getAllWidgetList() {
        // Every entry here has a title in getWidgetChineseName, and entries come back in this
        // order in a new list each call.
        List<String> list = new ArrayList<>();
        list.add("air quality");
        list.add("reservoir capacity");
        list.add("rain");
        list.add("water");
        list.add("drainage");
        list.add("reservoir");
        list.add("flood");
        list.add("typhoon");
        return list;
    }

    /**
     * 功能模块Key
     */
    public static List<String> getFunctionList(final String key) {
        // All five groups are rebuilt into a new HashMap on every call and only the one for key is
        // returned; an unknown or null key returns null, so callers must check before iterating.
        Map<String, List<String>> map = new HashMap<>();

        List<String> office = new ArrayList<>();
        office.add("收文");
        office.add("发文");
        office.add("公文库");
        office.add("日程安排");
        office.add("通讯录");
        // This group uses "通知公告" while 水利新闻 uses "公告通知"; getIconId maps both to zhsl_tongzhi, but
        // getURL has a case only for "公告通知", so this one resolves to about:blank.
        office.add("通知公告");
        office.add("公务箱");
        map.put("办公OA", office);

        List<String> sl = new ArrayList<>();
        sl.add("工作动态");
        sl.add("公告通知");
        sl.add("各地水利");
        sl.add("重点工程");
        sl.add("招标公告");
        sl.add("中标公示");
        sl.add("人事任免");
        map.put("水利新闻", sl);

        // In this group "面雨量", "点雨量", "时雨量", "河道水情", "水库水情", "实时潮位" and "视频监控" have no getURL
        // case, so they resolve to about:blank there while still getting icons.
        List<String> weater = new ArrayList<>();
        weater.add("汛情简报");
        weater.add("卫星云图");
        weater.add("台风路径");
        weater.add("雷达图");
        weater.add("面雨量");
        weater.add("点雨量");
        weater.add("时雨量");
        weater.add("河道水情");
        weater.add("水库水情");
        weater.add("实时潮位");
        weater.add("积水监测");
        weater.add("水闸工情");
        weater.add("泵站工情");
        weater.add("水库工情");
        weater.add("流量流速");
        weater.add("视频监控");
        map.put("汛情监测", weater);

        List<String> typhoon = new ArrayList<>();
        typhoon.add("气象预警");
        typhoon.add("气象预报");
        typhoon.add("预警信息");
        typhoon.add("山洪预警");
        map.put("防汛动态", typhoon);

        List<String> projects = new ArrayList<>();
        projects.add("水库");
        projects.add("水闸");
        projects.add("堤防");
        projects.add("泵站");
        projects.add("取水口");
        map.put("工程信息", projects);

        return map.get(key);
    }

    public static List<String> getSettingList() {
        List<String> setting = new ArrayList<>();
        setting.add("设备信息");
        setting.add("意见反馈");
        // The version text is read from MyApplication.versionName on each call; concatenation
        // turns a null value into "null" rather than failing.
        setting.add("检查更新(当前" + MyApplication.versionName + ")");
        setting.add("二维码分享");
        setting.add("修改密码");
        return setting;
    }

    public static String getLocationString() {
        // Starting from the city-wide name means an unlisted code, such as "sq", which both
        // getCityIndex methods accept, keeps 宁波市.
        String loc = "宁波市";
        // The code comes from SharedPreferencesUtil.getDistrict(); a null value would throw
        // NullPointerException here. Each name produced is a key of getLocation(String), so the
        // result can go there directly, while 宁波市 gets that method's default pair.
        switch (SharedPreferencesUtil.getDistrict()) {
            case "hs":
                loc = "海曙区";
                break;
            case "jd":
                loc = "江东区";
                break;
            case "jb":
                loc = "江北区";
                break;
            case "xs":
                loc = "象山县";
                break;
            case "cx":
                loc = "慈溪市";
                break;
            case "zh":
                loc = "镇海区";
                break;
            case "bl":
                loc = "北仑区";
                break;
            case "yz":
                loc = "鄞州区";
                break;
            case "nh":
                loc = "宁海县";
                break;
            case "fh":
                loc = "奉化区";
                break;
            case "yy":
                loc = "余姚市";
                break;
        }
        return loc;
    }

}

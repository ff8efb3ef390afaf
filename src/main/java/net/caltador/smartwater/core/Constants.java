package net.caltador.smartwater.core;

/**
 * 常量
 */
public class Constants {
    //区县筛选项，顺序同 DataUtil.transformDistrictList
    public static final String[] districts = {"宁海县", "象山县", "奉化区", "余姚市", "慈溪市", "鄞州区", "北仑区", "镇海区", "海曙区", "江北区"};
}

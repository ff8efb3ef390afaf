/*
 * Returns the Wi-Fi MAC address from WifiManager's connection info. It returns an empty string if
 * the manager, the info or the address is null.
 */
package net.caltador.smartwater.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 设备 MAC 地址
 */
public class MacUtil {
    public static String getMac(Context context) {
        // Uses the application context for the system service lookup.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }
}

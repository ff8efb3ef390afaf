/* Stand-in for the Hikvision VMS SDK (a video device server): login fills ServInfo from its arguments. */
package com.hikvision.vmsnetsdk;

public class VMSNetSDK {
    private static final VMSNetSDK INSTANCE = new VMSNetSDK();

    public static VMSNetSDK getInstance() {
        return INSTANCE;
    }

    public boolean login(String serverAddress, String userName, String password, String macAddress,
                         ServInfo servInfo, String domainAddress) {
        servInfo.serverAddress = serverAddress;
        servInfo.userName = userName;
        servInfo.macAddress = macAddress;
        servInfo.domainAddress = domainAddress;
        return true;
    }
}

/* Stand-in for the Hikvision VMS SDK (a video device server): login fills ServInfo from its arguments. */
package com.hikvision.vmsnetsdk;

public class ServInfo {
    public String serverAddress;
    public String userName;
    public String macAddress;
    public String domainAddress;
}

/* Stand-in for the AMap location SDK (a device): the fix comes from system property amap.location ("lat,lng"). */
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private final double latitude, longitude;

    AMapLocation(int errorCode, String errorInfo, double latitude, double longitude) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

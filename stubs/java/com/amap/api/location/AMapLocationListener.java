/* Stand-in for the AMap location SDK (a device): the fix comes from system property amap.location ("lat,lng"). */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

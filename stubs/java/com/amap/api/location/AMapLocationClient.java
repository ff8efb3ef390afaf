/* Stand-in for the AMap location SDK (a device): the fix comes from system property amap.location ("lat,lng"). */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Delivers one fix on the main thread: the position in amap.location, or error 12 when it is unset. */
    public void startLocation() {
        final AMapLocationListener target = listener;
        if (target == null) return;
        String value = System.getProperty("amap.location");
        AMapLocation fix;
        try {
            String[] parts = value.split(",");
            fix = new AMapLocation(0, "success", Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            fix = new AMapLocation(12, "no location", 0, 0);
        }
        final AMapLocation location = fix;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onLocationChanged(location);
            }
        });
    }

    public void stopLocation() {
    }

    public void onDestroy() {
        listener = null;
    }
}

package com.soltera.stubhost;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's location service (not the AMap package, which stays the real one):
 * registered for every Robolectric run in robolectric.properties, it answers each startLocation()
 * with one fix on the main thread, as a phone does. The fix comes from the setting
 * soltera.location, "latitude,longitude,address" (default: the seed campus).
 */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {
    static final String DEFAULT = "39.9990,116.3100,北京市海淀区颐和园路5号";
    private AMapLocationListener listener;

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void unRegisterLocationListener(AMapLocationListener listener) {
        this.listener = null;
    }

    @Implementation
    protected void startLocation() {
        String[] fix = System.getProperty("soltera.location", DEFAULT).split(",", 3);
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(Double.parseDouble(fix[0].trim()));
        location.setLongitude(Double.parseDouble(fix[1].trim()));
        location.setAddress(fix.length > 2 ? fix[2].trim() : "");
        location.setErrorCode(0);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }
}

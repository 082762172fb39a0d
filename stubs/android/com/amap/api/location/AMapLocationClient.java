// Stand-in for the AMap location SDK's AMapLocationClient, a device stand-in: while started it
// reports, on the main thread and then once per interval, the location that system properties
// give: amap.location.lat and amap.location.lng (degrees, default 0) and the address parts
// amap.location.country, .province, .city, .district, .street and .streetNum (default empty).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onLocationChanged(readLocation());
            }
            main.postDelayed(this, option.interval);
        }
    };

    /**
     * The context is ignored here; the SDK uses it to reach the device's location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            main.post(report);
        }
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(report);
    }

    /**
     * Builds each fix from system properties, not from the device's GPS, network or cell
     * positioning as the SDK does.
     */
    private static AMapLocation readLocation() {
        AMapLocation location = new AMapLocation("amap");
        location.setTime(System.currentTimeMillis());
        try {
            location.setLatitude(Double.parseDouble(System.getProperty("amap.location.lat", "0")));
            location.setLongitude(Double.parseDouble(System.getProperty("amap.location.lng", "0")));
        } catch (NumberFormatException e) {
            location.errorCode = 1;
            location.errorInfo = "bad amap.location.lat/lng setting: " + e.getMessage();
            return location;
        }
        location.country = System.getProperty("amap.location.country", "");
        location.province = System.getProperty("amap.location.province", "");
        location.city = System.getProperty("amap.location.city", "");
        location.district = System.getProperty("amap.location.district", "");
        location.street = System.getProperty("amap.location.street", "");
        location.streetNum = System.getProperty("amap.location.streetNum", "");
        return location;
    }
}

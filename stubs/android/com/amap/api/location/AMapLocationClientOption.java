// Stand-in for the AMap location SDK's AMapLocationClientOption: how often the client reports.
package com.amap.api.location;

public class AMapLocationClientOption {

    /** The positioning mode; the stand-in client reports the same way in every mode. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** Milliseconds between two reports. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}

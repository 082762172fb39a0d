// Stand-in for the AMap search SDK's PoiItem: one place found by a POI search.
package com.amap.api.services.core;

public class PoiItem {

    private final String title;
    private final LatLonPoint latLonPoint;
    private final String adName;
    private final String cityName;

    public PoiItem(String title, LatLonPoint latLonPoint, String adName, String cityName) {
        this.title = title;
        this.latLonPoint = latLonPoint;
        this.adName = adName;
        this.cityName = cityName;
    }

    public String getTitle() {
        return title;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    /** The district name. */
    public String getAdName() {
        return adName;
    }

    public String getCityName() {
        return cityName;
    }
}

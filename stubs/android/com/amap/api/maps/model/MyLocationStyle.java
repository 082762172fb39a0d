// Stand-in for the AMap map SDK's MyLocationStyle: the colours of the accuracy circle drawn
// around the user's location.
package com.amap.api.maps.model;

import android.graphics.Color;

public class MyLocationStyle {

    private int strokeColor = Color.BLUE;
    private int radiusFillColor = 0x220000ff;

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }
}

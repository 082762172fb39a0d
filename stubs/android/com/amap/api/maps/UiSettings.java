// Stand-in for the AMap map SDK's UiSettings: which map controls are shown (ignored: the
// stand-in map draws no controls).
package com.amap.api.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}

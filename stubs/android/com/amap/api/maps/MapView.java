// Stand-in for the AMap map SDK's MapView, a renderer stand-in: a plain View with no map tiles.
// It draws the camera centre and, when the my-location layer has a fix, the user's position with
// its accuracy circle, placed by the camera's zoom.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;

public class MapView extends View {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap.camera.lat")) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble("amap.camera.lat"),
                    savedInstanceState.getDouble("amap.camera.lng")), savedInstanceState.getFloat("amap.camera.zoom")));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("amap.camera.lat", map.target.latitude);
        outState.putDouble("amap.camera.lng", map.target.longitude);
        outState.putFloat("amap.camera.zoom", map.zoom);
    }

    /** Nothing runs in the background (no tiles are loaded), so resume and pause do nothing. */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Turns the my-location layer off, which deactivates the location source. */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xfff2efe9);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawLine(cx - 20, cy, cx + 20, cy, paint);
        canvas.drawLine(cx, cy - 20, cx, cy + 20, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(24);
        canvas.drawText(String.format("%.6f, %.6f  z%.0f", map.target.latitude, map.target.longitude, map.zoom),
                10, getHeight() - 10, paint);
        if (map.myLocation == null) {
            return;
        }
        // Web Mercator ground resolution at the camera's latitude and zoom.
        double cos = Math.cos(Math.toRadians(map.target.latitude));
        double metresPerPixel = 156543.03 * cos / Math.pow(2, map.zoom);
        float x = (float) (cx + (map.myLocation.getLongitude() - map.target.longitude) * 111320 * cos / metresPerPixel);
        float y = (float) (cy - (map.myLocation.getLatitude() - map.target.latitude) * 110540 / metresPerPixel);
        float radius = (float) (map.myLocation.getAccuracy() / metresPerPixel);
        paint.setColor(map.getMyLocationStyle().getRadiusFillColor());
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(map.getMyLocationStyle().getStrokeColor());
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(x, y, 8, paint);
    }
}

// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi) written for this app: no map tiles; markers and the info window are child views placed by a linear projection of the area shown.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LatLngBounds bounds = map.shownBounds();
        for (Marker marker : map.markers) place(marker.view, marker.getPosition(), 0, bounds);
        if (map.infoView != null) place(map.infoView, map.infoWindow.position, map.infoWindow.yOffset, bounds);
    }

    /** Puts the view's bottom centre yOffset pixels below the point; the bounds fill the view less a margin. */
    private void place(View view, LatLng point, int yOffset, LatLngBounds bounds) {
        int margin = Math.min(getWidth(), getHeight()) / 8;
        float fx = fraction(point.longitude, bounds.southwest.longitude, bounds.northeast.longitude);
        float fy = 1 - fraction(point.latitude, bounds.southwest.latitude, bounds.northeast.latitude);
        int x = margin + Math.round(fx * (getWidth() - 2 * margin));
        int y = margin + Math.round(fy * (getHeight() - 2 * margin)) + yOffset;
        int width = view.getMeasuredWidth();
        view.layout(x - width / 2, y - view.getMeasuredHeight(), x - width / 2 + width, y);
    }

    /** Where value lies between min and max (0 to 1); the middle when they are equal or unset. */
    private static float fraction(double value, double min, double max) {
        return max > min ? (float) ((value - min) / (max - min)) : 0.5f;
    }
}

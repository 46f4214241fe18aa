// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi) written for this app: keeps the markers and info window that its MapView shows.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    final List<Marker> markers = new ArrayList<>();
    InfoWindow infoWindow;
    View infoView;
    private LatLngBounds shownBounds;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Returns nothing, where the SDK's addOverlays returns the overlays it added.
     */
    public void addOverlays(List<MarkerOptions> options) {
        for (MarkerOptions option : options) {
            final Marker marker = new Marker(option.title, option.getPosition(), option.icon.toView(mapView.getContext()));
            marker.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
                }
            });
            markers.add(marker);
            mapView.addView(marker.view, wrapContent());
        }
    }

    public void showInfoWindow(final InfoWindow window) {
        if (infoView != null) mapView.removeView(infoView);
        infoWindow = window;
        infoView = window.descriptor.toView(mapView.getContext());
        if (window.listener != null) {
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.listener.onInfoWindowClick();
                }
            });
        }
        mapView.addView(infoView, wrapContent());
    }

    /** Removes every marker and the info window. */
    public void clear() {
        markers.clear();
        infoWindow = null;
        infoView = null;
        mapView.removeAllViews();
    }

    /**
     * The new area takes effect at the next layout, with no animation, unlike the SDK, which moves
     * the map there gradually.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        shownBounds = update.bounds;
        mapView.requestLayout();
    }

    /** The area shown: the last one asked for, else the one around all markers. */
    LatLngBounds shownBounds() {
        if (shownBounds != null) return shownBounds;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) builder.include(marker.getPosition());
        return builder.build();
    }

    private static FrameLayout.LayoutParams wrapContent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

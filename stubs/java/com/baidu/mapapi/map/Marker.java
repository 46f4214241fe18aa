// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi) written for this app: a marker on the map, shown by its view.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final String title;
    private final LatLng position;
    final View view;

    Marker(String title, LatLng position, View view) {
        this.title = title;
        this.position = position;
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}

// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi) written for this app: the area the map is to show.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    final LatLngBounds bounds;

    MapStatusUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }
}

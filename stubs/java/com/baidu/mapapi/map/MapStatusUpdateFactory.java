// Stand-in for the Baidu map SDK's MapStatusUpdateFactory (com.baidu.mapapi) written for this app.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    /** Shows bounds; the stand-in map fits them to the whole map view, which is what the app passes as width and height. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return new MapStatusUpdate(bounds);
    }
}

// Stand-in for the Baidu map SDK's LatLngBounds (com.baidu.mapapi) written for this app: the smallest box around some points.
package com.baidu.mapapi.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** With no point included, south/west are +infinity and north/east -infinity. */
    public static class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}

// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: converts a point into
// Baidu's coordinates. With no map to draw on, the point passes through unchanged.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    private LatLng point;

    public CoordinateConverter from(CoordType type) {
        // The source type is ignored.
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        this.point = point;
        return this;
    }

    public LatLng convert() {
        return point;
    }

    public enum CoordType {
        COMMON
    }
}

// Stand-in for the Baidu map SDK's GeoPoint (com.baidu.platform.comapi.basestruct, v2 API), which no
// registry serves. A plain holder of a point in micro-degrees (degrees x 1E6).
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {

    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}

// Stand-in for the Baidu map SDK's ReverseGeoCodeOption (com.baidu.mapapi.search.geocode), which no
// registry serves. A plain holder of the point to look up.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}

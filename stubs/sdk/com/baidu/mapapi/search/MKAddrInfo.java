// Stand-in for the Baidu map SDK's MKAddrInfo (com.baidu.mapapi.search, v2 API), which no registry serves.
// A plain holder of a geocoding answer: the point and its address parts.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
    public GeoPoint geoPt;
    public MKGeocoderAddressComponent addressComponents;
}

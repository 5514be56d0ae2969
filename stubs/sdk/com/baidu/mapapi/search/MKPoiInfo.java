// Stand-in for the Baidu map SDK's MKPoiInfo (com.baidu.mapapi.search, v2 API), which no registry serves.
// A plain holder of a place.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
    public String name;
    public String address;
    public String city;
    public String phoneNum;
    public GeoPoint pt;
}

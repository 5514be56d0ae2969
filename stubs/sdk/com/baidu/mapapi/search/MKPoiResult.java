// Stand-in for the Baidu map SDK's MKPoiResult (com.baidu.mapapi.search, v2 API), which no registry serves.
// A place search answer; the stand-in never finds places, so it is never made.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {

    private final ArrayList<MKPoiInfo> mPois = new ArrayList<MKPoiInfo>();

    public ArrayList<MKPoiInfo> getAllPoi() {
        return mPois;
    }
}

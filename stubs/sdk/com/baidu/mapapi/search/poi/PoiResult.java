// Stand-in for the Baidu map SDK's PoiResult (com.baidu.mapapi.search.poi), which no registry serves.
// A place search answer; the stand-in's answers hold no places (getAllPoi is null).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {

    PoiResult() {
    }

    public List<PoiInfo> getAllPoi() {
        return null;
    }
}

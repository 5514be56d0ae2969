// Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map), which no registry serves.
// What BaiduMap.addOverlay takes (e.g. MarkerOptions).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

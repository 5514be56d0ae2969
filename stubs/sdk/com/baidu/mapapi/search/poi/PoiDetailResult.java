// Stand-in for the Baidu map SDK's PoiDetailResult (com.baidu.mapapi.search.poi), which no registry serves.
// A place detail answer the stand-in never gives.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}

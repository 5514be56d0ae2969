// Stand-in for the Baidu map SDK's GeoCodeResult (com.baidu.mapapi.search.geocode), which no registry
// serves. A geocoding answer the stand-in never gives.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}

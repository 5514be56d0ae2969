// Stand-in for the Baidu map SDK's MKWalkingRouteResult (com.baidu.mapapi.search, v2 API), which no registry serves.
// A search answer the stand-in never gives.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}

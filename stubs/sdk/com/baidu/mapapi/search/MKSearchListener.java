// Stand-in for the Baidu map SDK's MKSearchListener (com.baidu.mapapi.search, v2 API), which no registry serves.
package com.baidu.mapapi.search;

public interface MKSearchListener {
    void onGetAddrResult(MKAddrInfo result, int error);

    void onGetPoiResult(MKPoiResult result, int type, int error);

    void onGetPoiDetailSearchResult(int type, int error);

    void onGetBusDetailResult(MKBusLineResult result, int error);

    void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

    void onGetTransitRouteResult(MKTransitRouteResult result, int error);

    void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

    void onGetSuggestionResult(MKSuggestionResult result, int error);
}

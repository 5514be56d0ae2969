/*
 * Runs Baidu map searches for a venue address and draws the results on a caller-supplied map.
 * search starts a POI keyword search within a city, and searchCity starts a geocode lookup.
 * Results arrive later on the inner listener registered in the constructor, not as return values.
 * POI results put up to three markers on the shared destination overlay, move that overlay to the
 * top of the map view, refresh the map and animate to the first hit. A geocode result recenters
 * the map, and failed POI searches show a not-found toast.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.game.AddressActivity;
import com.eldarix.happypingpang.android.activities.utils.BaiduMap;
import com.eldarix.happypingpang.android.activities.utils.CustomPoiOverlay;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.util.List;

public class SearchPoint {

    /**
     * Upper bound on markers drawn per POI search; reaching it also triggers AddressActivity's
     * note.
     */
    private static final int MAX_POI_COUNT = 3;

    private BaiduMap mBaiduMap = null;
    private Activity mActivity = null;
    private MapView mMapView = null;
    /**
     * Overlay owned by the caller; onGetPoiResult adds result markers to it and reattaches it to
     * mMapView.
     */
    private CustomPoiOverlay mDestLocationOverlay = null;
    private MKSearch mMKSearch = null;
    private MySearchListener mSearchListener;

    public SearchPoint(BaiduMap mBaiduMap, MapView mMapView, Activity mActivity, CustomPoiOverlay destLocationOverlay) {
        super();
        this.mBaiduMap = mBaiduMap;
        this.mActivity = mActivity;
        this.mMapView = mMapView;
        this.mDestLocationOverlay = destLocationOverlay;
        // The search is bound to the manager held by mBaiduMap, so that manager must already
        // exist; the listener given here receives every search callback.
        mMKSearch = new MKSearch();
        mMKSearch.init(mBaiduMap.mBMapManager, new MySearchListener());
    }

    /**
     * Asynchronous; matches are delivered to MySearchListener.onGetPoiResult.
     */
    public void search(String city, String key) {
        mMKSearch.poiSearchInCity(city, key);

    }

    public void searchCity(String city, String key) {
        // geocode takes the address first and the city second, the reverse of this method's
        // parameter order.
        mMKSearch.geocode(key, city);
    }

    /**
     * Receives the search callbacks on the activity's behalf; only the address and POI results are
     * handled, and the other callbacks do nothing.
     */
    public class MySearchListener implements MKSearchListener {

        @Override
        public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

            LocalLog.i("onGetAddrResult", "arg1 = " + arg1);
            // A null address result leaves the map where it is; arg1 is only logged.
            if (null != arg0) {
                mMapView.getController().setCenter(arg0.geoPt);
            }
        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

        }

        @Override
        public void onGetPoiDetailSearchResult(int arg0, int arg1) {

        }

        @Override
        public void onGetPoiResult(MKPoiResult res, int type, int error) {

            // Error code 100, any other non-zero code, and a null result all give the same
            // not-found toast.
            if (error == 100) {
                Toast.makeText(mActivity, "赛事地址搜索不到！", Toast.LENGTH_LONG).show();
            }
            else if (error != 0 || null == res) {

                Toast.makeText(mActivity, "赛事地址搜索不到！", Toast.LENGTH_LONG).show();

            }
            else {
                List<MKPoiInfo> poiList = res.getAllPoi();
                int size = poiList.size();
                // For example, 7 POIs become 3 markers, while 2 POIs stay 2.
                size = Math.min(size, MAX_POI_COUNT);

                // One drawable instance is shared by every marker added in this pass.
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.icon_venue_inmap);

                for (int i = 0; i < size; ++i) {
                    MKPoiInfo poi = poiList.get(i);
                    // A POI without coordinates gets no marker but still counts toward size.
                    if (poi.pt != null) {
                        mDestLocationOverlay.addPoint(poi, drawable, true);
                    }
                }

                List<Overlay> lists = mMapView.getOverlays();
                // Removing before adding keeps a single copy of the overlay in the list and places
                // it last, so it draws above the other overlays.
                if (lists.contains(mDestLocationOverlay)) {
                    lists.remove(mDestLocationOverlay);
                }
                lists.add(mDestLocationOverlay);

                // A refresh failure is only logged, and the map still animates to the first result
                // below.
                try {
                    mMapView.refresh();
                    // size was capped at MAX_POI_COUNT, so this holds when the search returned
                    // three or more POIs.
                    if (size >= MAX_POI_COUNT) {
                        if (mActivity instanceof AddressActivity) {
                            ((AddressActivity) mActivity).showNote();
                        }
                    }
                }
                catch (Exception e) {
                    LocalLog.e("SearchPoint", "exception when refresh mapview", e);
                }

                // Center the map on the first result
                if (size > 0) {
                    // If the first POI has no coordinates, the map does not move, even when later
                    // POIs have them.
                    MKPoiInfo poi = poiList.get(0);
                    if (poi.pt != null) {
                        mMapView.getController().animateTo(poi.pt);
                    }
                }

            }

        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

        }

    }

}

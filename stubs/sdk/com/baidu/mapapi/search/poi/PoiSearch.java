// Stand-in for the Baidu map SDK's PoiSearch (com.baidu.mapapi.search.poi), which no registry serves.
// There is no search server: a search answers, later on the main thread, with a result holding no
// places.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

public class PoiSearch {

    private OnGetPoiSearchResultListener mListener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(new PoiResult());
                }
            }
        });
        return true;
    }
}

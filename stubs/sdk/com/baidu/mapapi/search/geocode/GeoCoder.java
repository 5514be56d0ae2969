// Stand-in for the Baidu map SDK's GeoCoder (com.baidu.mapapi.search.geocode), which no registry serves.
// There is no geocoding server: a reverse geocode answers, later on the main thread, with a result
// that finds no address (see ReverseGeoCodeResult).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {

    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}

// Stand-in for the Baidu map SDK's MKSearch (com.baidu.mapapi.search, v2 API), which no registry serves.
// There is no search server: every search answers "not found" (error 100), later on the main thread,
// to the listener given to init. A place or address search gives no result (null); a reverse
// geocode gives the asked point with an empty address (no city).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

    private static final int ERROR_RESULT_NOT_FOUND = 100;

    private MKSearchListener mListener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        mListener = listener;
        return true;
    }

    public int poiSearchInCity(String city, String key) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onGetPoiResult(null, 0, ERROR_RESULT_NOT_FOUND);
            }
        });
        return 0;
    }

    public int geocode(String address, String city) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onGetAddrResult(null, ERROR_RESULT_NOT_FOUND);
            }
        });
        return 0;
    }

    public int reverseGeocode(GeoPoint point) {
        final MKAddrInfo info = new MKAddrInfo();
        info.geoPt = point;
        info.addressComponents = new MKGeocoderAddressComponent();
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onGetAddrResult(info, ERROR_RESULT_NOT_FOUND);
            }
        });
        return 0;
    }

    private void post(Runnable answer) {
        if (mListener != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}

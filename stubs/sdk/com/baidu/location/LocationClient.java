// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry serves.
// There is no positioning service: the place comes from Java system properties
//   location.latitude   latitude in degrees, e.g. 31.2989
//   location.longitude  longitude in degrees, e.g. 120.5853
//   location.city       city name (BDLocation.getCity), optional
//   location.addr       address text (BDLocation.getAddrStr), optional
// With latitude and longitude both set (and numeric), a location has type TypeNetWorkLocation (161).
// Otherwise there is no fix: type 167 (server error) with no coordinates, city or address.
// start() answers once, later on the main thread, to every registered listener (no repeats at
// the scan span); stop() drops an answer not yet given. getLastKnownLocation is the configured
// location, or null when there is none.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final int TYPE_SERVER_ERROR = 167;

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAnswer = new Runnable() {
        @Override
        public void run() {
            BDLocation location = configuredLocation();
            if (location == null) {
                location = new BDLocation(TYPE_SERVER_ERROR, 0, 0, null, null);
            }
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        mHandler.removeCallbacks(mAnswer);
        mHandler.post(mAnswer);
    }

    public void stop() {
        mHandler.removeCallbacks(mAnswer);
    }

    public BDLocation getLastKnownLocation() {
        return configuredLocation();
    }

    private static BDLocation configuredLocation() {
        try {
            String lat = System.getProperty("location.latitude");
            String lon = System.getProperty("location.longitude");
            if (lat == null || lon == null) {
                return null;
            }
            return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(lat.trim()),
                    Double.parseDouble(lon.trim()), System.getProperty("location.city"),
                    System.getProperty("location.addr"));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

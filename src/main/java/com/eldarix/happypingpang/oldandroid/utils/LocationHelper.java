/*
 * Finds the device position once within a set time window and hands it to an ICallBack, optionally
 * after a reverse-geocoding request. find shows a progress dialog, starts a one-shot Timer and a
 * worker thread that runs its own Looper and registers locationListener for network and GPS
 * updates. A GPS fix ends the search at once. Network fixes are only stored until the timer fires,
 * when handleLocationResult picks a stored fix. Results travel through mHandler to finish, which
 * quits the worker Looper and calls the callback unless the search was canceled.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LocationHelper{
    
    private static final String TAG = "LocationHelper";

    private static final String SEPARATOR_BETWEEN_LONGITUDE_LATITUDE = ",";
    
    private static final String DECIMAL_FORMAT_PATTERN = "0.000000";

    /**
     * Default search length, 1*60*1000 = 60000 ms; also the default age limit for cached fixes in
     * isLocationValid.
     */
    private static final long LOCATION_DURATION = 1*60*1000;

    /** when the duration time is up, it's time to stop the location change
     */
    private static final int DURATION_TIME_UP = 100;

    /**when the gps status has changed, the handler will get this message
     */
    private static final int GPS_STATUS_CAHNGED = 2;

    /**
     * use to detect the gps is disabled
     */
    private static final int GPS_DISABLED = -1;

    /** when get the GPS Location,this handler will get this message
     */
    private static final int GPS_LOCATION_SUCCESSFULLY = 1;

    /** when get the location details succesfully
     */
    private static final int LOCATION_DETAIL_SUCCESSFULLY = 3;

    /** when get the location details fail
     */
    private static final int LOCATION_DETAIL_FAIL = -3;

    /**
     * Key under which getLocationDetails stores the raw geocoder response body in the returned
     * Location's extras.
     */
    public static final String EXTRAS_WITH_LOCATION = "extras_location_data";

    /** 
     * whether the cell location thread keeps polling
     */
    private boolean mIfCelling = true;

    /** whether show the progress dialog
     */
    private boolean mIfShowProgress = true;
    
    /**
     * after this time the track of location will be stopped
     */
    private long mLocationDuration = LOCATION_DURATION;

    /** If need to get the detail address of the location
     *  default is fasle
     */
    private boolean mIfLocationDetail = false;

    /**
     * Set by the dialog's cancel listener and by onStop. While true, mHandler drops every message
     * and finish skips the callback; find resets it.
     */
    private boolean mIfCanceled = false;

    private Activity context;

    private Thread thread;

    /**
     * Looper of the worker thread running mRunnable. It is volatile because that thread writes it
     * and removeUpdate reads it on mHandler's thread, where it is quit to end the worker.
     */
    private volatile Looper mLooper;
    
    /**
     * a simulated progressdialog
     */
    private ProgressDialog mProgressDialog;

    /**
     * Fix chosen as the result; getLocationDetail and the detail thread read and replace it.
     */
    private Location mLocation;
    
    private ICallBack mCallback;

    private Timer mTimer;

    private Location mLocationFromGps;

    private Location mLocationFromNetwork;

    private Location mLocationFromCell;

    /**
     * Cached fix from getLastKnownLocation that passed isLocationValid; the last fallback in
     * handleLocationResult.
     */
    private Location mLastLocation;

    /**
     * Wall-clock start of the worker in ms; isLocationValid measures the age of cached fixes from
     * it.
     */
    private long mTimeBeginLocation;

    /**
     * Window of 120000 ms inside which isBetterLocation weighs accuracy instead of age alone.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * 关闭或者打开系统设置中的定位服务
     *
     * @param context 上下文
     */
    public static boolean check(Activity context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Returns false unless both the GPS and the network provider are enabled. Otherwise it
        // shows a toast and opens the system location settings with request code 0, which the
        // activity's onActivityResult receives.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
           !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Toast.makeText(context, "定打开定位服务", Toast.LENGTH_SHORT).show();
            context.startActivityForResult(
                        new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        0);
            return false;
        }
        return true;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doWork();
        }

        private void doWork() {
            LocationManager locationManager = (LocationManager) LocationHelper.this.
                context.getSystemService(Context.LOCATION_SERVICE);
            // Must be set before getLastLocation, which checks cached fixes against this start
            // time.
            mTimeBeginLocation = new Date().getTime();
            getLastLocation();
            // requestLocationUpdates without a Looper argument delivers callbacks on the calling
            // thread's Looper, so this thread needs one before registering.
            Looper.prepare();
            mLooper = Looper.myLooper();
            try {
                // Each provider is requested in its own try, so an exception from one still leaves
                // the other registered.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        0,
                        0,
                        locationListener);
            } catch(Exception exeption) {
                LocalLog.e(TAG, "doWork()", exeption);
            }
            try {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        0, 
                        0,
                        locationListener);
            } catch(Exception exeption) {
                LocalLog.e(TAG, "doWork()", exeption);
            }
            // Blocks here dispatching listener callbacks until removeUpdate quits mLooper, which
            // ends the thread.
            Looper.loop();
        }
    };

    private Runnable mCellRunnable = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            LocationByCell locationByCell = new LocationByCell(context);
            // Polls LocationByCell every 5 seconds into mLocationFromCell while mIfCelling holds.
            // A null result clears the flag, so the loop stops after the current sleep.
            while(mIfCelling) {
                mLocationFromCell = locationByCell.getLocation();
                if(mLocationFromCell == null) {
                    mIfCelling = false;
                }
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    LocalLog.e(TAG, "exception when Cell Thread running", e);
                }
            }
            Looper.loop();
        }
    };

    /**
     * Receives the final fix, or null when no fix or no detail could be obtained.
     */
    public static interface ICallBack {
        public void callback(Location location);
    }
    
    public LocationHelper(Activity context){
        this.context = context;
    }
    
    /**
     * Starts one search. timerTask is a single instance, and java.util.Timer rejects a task that
     * has already been scheduled, so each helper can run find only once.
     */
    public void find(ICallBack callback) {
        mIfCanceled = false;
        mCallback = callback;
        mProgressDialog = getProgressDialogInstance();
        thread = new Thread(mRunnable);
        // Canceling the dialog stops the timer and the updates and marks the search canceled, so
        // queued handler messages are ignored and the callback is not called.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface paramDialogInterface) {
                mIfCelling =false;
                if(mTimer != null) {
                    mTimer.cancel();
                }
                mIfCanceled = true;
                removeUpdate();
                Toast.makeText(context, "定位取消", Toast.LENGTH_SHORT).show();
            }
            
        });
        mTimer = new Timer();
        mTimer.schedule(timerTask, mLocationDuration);
        if(mIfShowProgress) {
            mProgressDialog.show();
        }
        thread.start();
        LocalLog.i(TAG, "begin location");
    }

    /**
     *  when the time duration is up ,it's time to stop location
     */
    private TimerTask timerTask = new TimerTask() {
        // Runs on the Timer's own thread, so it only posts DURATION_TIME_UP and leaves all UI and
        // listener work to mHandler.
        public void run() {
            LocalLog.i(TAG, "time is up");
            mHandler.sendEmptyMessage(DURATION_TIME_UP);
        }
    };

    /**
     * The duration ofLocation in millisecond,default is 1min
     * @param milliSecond
     */
    public void setDuration(long milliSecond){
        // Sets both the timeout and the age limit for cached fixes. Call it before find, since
        // find schedules the timer with the current value.
        mLocationDuration = milliSecond;
    }

    public void setIfShowProgress(boolean ifShowProgress) {
        mIfShowProgress = ifShowProgress;
    }

    public void setIfLocationDetail(boolean ifLocationDetail) {
        // When true, a chosen fix goes through getLocationDetails before finish.
        mIfLocationDetail = ifLocationDetail;
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Called on the worker thread. A GPS fix cancels the timeout and is posted straight to
            // mHandler as the result. A fix from any other provider only overwrites
            // mLocationFromNetwork, which handleLocationResult reads when the time is up.
            String provider = location.getProvider();
            LocalLog.i(TAG, "#### provider = " + provider);
            if(provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
                mTimer.cancel();
                Message message = mHandler.obtainMessage(GPS_LOCATION_SUCCESSFULLY);
                message.obj = location;
                mHandler.sendMessage(message);
            } else {
                mLocationFromNetwork = location;
            }
        }
        
        @Override
        public void onProviderDisabled(String paramString) {
            // Fires for either provider, yet always posts the same GPS prompt for mHandler to
            // toast.
            Message message = mHandler.obtainMessage(GPS_DISABLED);
            message.obj = "请打开GPS定位";
            mHandler.sendMessage(message);
        }
        
        
        @Override
        public void onProviderEnabled(String paramString) {
            
        }
        
        @Override
        public void onStatusChanged(String provider, 
                int status, Bundle data) {
            String message;
            // Status 0, 1 and 2 are LocationProvider's out-of-service, temporarily-unavailable and
            // available codes; other values give an unknown-state text. The text is posted so that
            // the toast appears on mHandler's thread.
            switch(status) {
            case 0:
                message = provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER) ? "Network Location out of service" : "没有取得GPS服务";
                break;
            case 1:
                message = provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER) ? "Network Location temporarily unavailable" : "暂时没有取得GPS服务";
                break;
            case 2:
                message = provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER) ? "Network Location available" : "取得GPS服务";
                break;
            default:
                message = provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER) ? "网络定位状态未知" : "GPS状态未知";
            }
            Message mesg = mHandler.obtainMessage(GPS_STATUS_CAHNGED);
            mesg.obj = message;
            mHandler.sendMessage(mesg);
        }
    };

    /**
     * Created in a field initializer without a Looper, so it is bound to the Looper of the thread
     * that constructs the helper. Toasts, dialog changes and the callback happen there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // After a cancel or onStop, messages already queued are discarded.
            if(mIfCanceled) {
                return;
            }
            switch (message.what) {
            case GPS_LOCATION_SUCCESSFULLY:
                // Unregisters at once so that no second fix reaches onLocation.
                getLocationManager().removeUpdates(locationListener);
                if(message.obj instanceof Location) {
                    onLocation((Location)message.obj);
                }
                break;

            case DURATION_TIME_UP:
                handleLocationResult();
                break;

            case GPS_STATUS_CAHNGED:
                String text = message.obj.toString();
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                break;
            case GPS_DISABLED:
                Toast.makeText(context, message.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case LOCATION_DETAIL_FAIL:
                finish(null);
                break;
            case LOCATION_DETAIL_SUCCESSFULLY:
                if(message.obj instanceof Location) {
                    finish((Location)message.obj);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Prefers a cached GPS fix over a cached network fix and keeps only one that passes
     * isLocationValid. If neither passes, mLastLocation keeps its earlier value.
     */
    private void getLastLocation() {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Location gpsLocation = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (isLocationValid(gpsLocation)) {
            mLastLocation = gpsLocation;
        } else if (isLocationValid(networkLocation)) {
            mLastLocation = networkLocation;
        }
    }

    private boolean isLocationValid(Location location) {
        // A fix counts only if it is at most mLocationDuration ms older than the search start and
        // its speed is at most 1.0 m/s. With the 60000 ms default, a fix taken 30000 ms before the
        // start passes and one taken 90000 ms before fails.
        return location != null && mTimeBeginLocation - location.getTime() <= mLocationDuration
                && !(location.getSpeed() > (float) 1.0);
    }

    /**
     * Runs when the time is up. It takes the first non-null fix in the order GPS, network, cell,
     * cached. With none, it shows a failure toast and finishes with null.
     */
    private void handleLocationResult() {
        getLocationManager().removeUpdates(locationListener);
        mIfCelling = false;
        if(mLastLocation == null && mLocationFromGps == null && 
                mLocationFromNetwork == null && mLocationFromCell == null) {
            Toast.makeText(context, "定位失败!", Toast.LENGTH_SHORT).show();
            finish(null);
        } else {
            Location location = mLocationFromGps;
            if(location == null) {
                location = mLocationFromNetwork;
            }
            if(location == null) {
                location = mLocationFromCell;
            }
            if(location == null) {
                location = mLastLocation;
            }
            if(location != null) {
                onLocation(location);
            } else {
                finish(null);
            }
        }
    }
    
    private void onLocation(Location location) {
        mIfCelling = false;
        // A null fix returns without calling finish.
        if(null == location) {
            return;
        } else {
            mLocation = location;
        }
        if(mIfLocationDetail) {
            onDetail();
        } else {
            finish(location);
        }
    }
    
    private void onDetail() {
        // Creates a dialog only when none exists, as after finish or when getLocationDetail is the
        // entry point; during find the existing dialog stays up.
        if(mProgressDialog == null && mIfShowProgress) {
            mProgressDialog = getProgressDialogInstance();
            mProgressDialog.show();
        }
        // The HTTP request runs on its own thread because Android forbids network I/O on the main
        // thread.
        Thread getLocationDetail = new Thread(mRunnableDetail);
        getLocationDetail.start();
    }
    
    
    /**
     * Entry point that skips the search: it geocodes a known fix and reports it to callback
     * through onDetail and mHandler.
     */
    public void getLocationDetail(Location location,ICallBack callback) {
        mCallback = callback;
        mLocation = location;
        onDetail();
    }
    
    private Runnable mRunnableDetail = new Runnable() {

        @Override
        public void run() {
            if(mLocation != null) {
                mLocation = getLocationDetails(mLocation);
            }
            // The message defaults to LOCATION_DETAIL_FAIL and becomes
            // LOCATION_DETAIL_SUCCESSFULLY only when getLocationDetails returned a Location;
            // mHandler then passes that Location or null to finish.
            Message message = mHandler.obtainMessage(LOCATION_DETAIL_FAIL);
            if(mLocation != null) {
                message.what = LOCATION_DETAIL_SUCCESSFULLY;
            }
            message.obj = mLocation; //null indicate that fail
            mHandler.sendMessage(message);
        }

    };
    
    /**
     * Ends the search on mHandler's thread. It clears the cell flag, dismisses and drops the
     * dialog, and unregisters the listener and quits the worker Looper. Then it reports location
     * unless the search was canceled.
     */
    public void finish(Location location) {
        mIfCelling = false;
        if(mProgressDialog != null && mIfShowProgress) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        removeUpdate();
        if(mCallback != null && !mIfCanceled) {
            mCallback.callback(location);
        }
    }

    /**
     * Formats the fix as latitude then longitude, each with six decimals, joined by a comma; for
     * example, 31.23 and 121.5 give "31.230000,121.500000".
     */
    private String getLocationString(Location location) {
        double longiTude = location.getLatitude();
        double latiTude = location.getLongitude();
        DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_FORMAT_PATTERN);
        return location != null ? (decimalFormat.format(longiTude) + SEPARATOR_BETWEEN_LONGITUDE_LATITUDE + decimalFormat
                .format(latiTude))
                : null;
    }

    private ProgressDialog getProgressDialogInstance() {
        ProgressDialog progressDialog = new CustomProgressDialog(context);
        progressDialog.setMessage("Location...");
        return progressDialog;
    }

    /**
     * Can be called more than once; the Looper is quit and cleared only on the first call after
     * the worker set it.
     */
    public void removeUpdate() {
        getLocationManager().removeUpdates(locationListener);
        if(mLooper != null) {
            mLooper.quit();
            mLooper = null;
        }
    }

    public LocationManager getLocationManager() {
        return (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
    }
    
    /**
     * Ranks a new fix against the current best. A gap over two minutes decides by age alone.
     * Otherwise a more accurate fix wins, and a newer one wins unless it is less accurate. A newer
     * but less accurate fix still wins when it comes from the same provider and is at most 200
     * worse. Example: current 30, new 150, 60 s newer, same provider gives a delta of 120 ≤ 200,
     * so true; from another provider, false.
     */
    protected boolean isBetterLocation(Location newLocation,
            Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        // Accuracy is a radius, so a positive delta means the new fix is less accurate; the int
        // cast truncates, so a 0.5 difference counts as equal.
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation
                .getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(
                newLocation.getProvider(), currentBestLocation.getProvider());
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }


    /**
     * Blocking HTTP GET to a reverse-geocoding web service with the fix's coordinates, so call it
     * off the main thread. On success it returns a new network-provider Location with the same
     * coordinates and the whole response body, lines joined without separators, in extras under
     * EXTRAS_WITH_LOCATION. An empty body or any exception gives null.
     */
    public Location getLocationDetails(final Location location) {
        LocalLog.i(TAG,"location = "+String.valueOf(location.getLatitude())+","+String.valueOf(location.getLongitude()));
        String URL = String.format("http://maps.google.com/maps/api/geocode/json?latlng=%1$s,%2$s&language=zh-CN&sensor=false", String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
        LocalLog.i("URL",URL);

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(URL);
        Location newLocation = null;
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));

            StringBuffer stringBuffer = new StringBuffer();
            String line = null;

            while ((line=reader.readLine()) != null) {
                stringBuffer.append(line);
            }

            String resultString = stringBuffer.toString();
            LocalLog.i(TAG,"resultString = "+resultString);
            if(resultString!=null&&resultString.length()>0){
                newLocation = new Location(LocationManager.NETWORK_PROVIDER);
                newLocation.setLatitude(location.getLatitude());
                newLocation.setLongitude(location.getLongitude());
                Bundle bundle = new Bundle();
                bundle.putString(EXTRAS_WITH_LOCATION, resultString);
                newLocation.setExtras(bundle);
            }
        } catch (Exception e) {
            LocalLog.e(TAG,"exception on getLocationDetails",e);
        } finally {
            // Aborting releases the connection whether the request succeeded or threw.
            get.abort(); // 中止请求
        }
        return newLocation;
    }

    /**
     * For the activity's onStop: marks the search canceled so queued messages and the callback are
     * dropped, stops the timer, and unregisters updates.
     */
    public void onStop() {
        mIfCanceled = true;
        mIfCelling = false;
        if(mTimer != null) {
            mTimer.cancel();
        }
        removeUpdate();
    }
}

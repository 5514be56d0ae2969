/*
 * Finds the device's position from its serving mobile cell. getLocation reads the cell from
 * TelephonyManager for CDMA, EDGE or GPRS networks and fills one CellIDInfo, and callGear posts it
 * as JSON to a web location service and turns the JSON reply into a Location. get(CallBack) is the
 * asynchronous entry point: it stores the callback, can show a cancellable progress dialog, and
 * runs LocationTask, which calls getLocation off the UI thread and then posts the result to
 * mHandler. The handler calls the stored callback on success or shows a toast on failure.
 * setShowProgress must be called before get for the dialog to appear, and getLocationDetails is a
 * separate lookup that turns coordinates into a Location.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.widget.Toast;

import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Locates the device through the base station of the serving cell, for use
 * when GPS positioning is not available.
 */
public class LocationByCell {
    /**
     * Bundle key under which callGear and getLocationDetails store the raw JSON reply in the
     * extras of the Location they return.
     */
    public static final String EXTRAS_WITH_LOCATION = "extras_location_data";

    private static final String TAG = "Get";

    /**
     * Message codes handled by mHandler: negative values mean failure and lead to a toast,
     * positive values carry a Location to the callback.
     */
    private static final int LOCATION_DETAIL_FAIL = -2;

    private static final int LOCATION_FAIL = -1;

    private static final int LOCATION_DETAIL_SUCCESSFULLY = 2;

    private static final int LOCATION_SUCCESSFULLY = 1;

    /**
     * Sent as msg.obj with LOCATION_FAIL, so the toast reads "Location Fail: " followed by this
     * text.
     */
    private static final String ERROR_MESSAGE = "Get the locatio by cells fail !";

    /**
     * Created in get only when ifShowProgress is set, and dismissed in onPostExecute.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Used for the telephony service and toasts, and it must be an Activity for getProgressDialog
     * to build a dialog.
     */
    private Context mContext;

    /**
     * Replaced on every get call, and the handler reads it only when the message arrives, so a
     * pending result goes to the most recently registered callback.
     */
    private CallBack mCallBack;

    private boolean ifShowProgress = false;

    public void setShowProgress(boolean isShowProgress) {
        ifShowProgress = isShowProgress;
    }

    public interface CallBack {
        public void callBack(Location returnLocation);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * callbacks and toasts run on that thread, which must have a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOCATION_FAIL:
                case LOCATION_DETAIL_FAIL: {
                    Toast.makeText(mContext, "Location Fail: " + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case LOCATION_SUCCESSFULLY:
                case LOCATION_DETAIL_SUCCESSFULLY: {
                    // A null callback drops the result without any notice.
                    if ((msg.obj instanceof Location) && mCallBack != null) {
                        mCallBack.callBack((Location) msg.obj);
                    }
                    break;
                }
            }
        }
    };

    public LocationByCell(Context context) {
        this.mContext = context;
    }

    /**
     * Reads the serving cell of the current network and resolves it to a
     * location.
     *
     * @return the location, or null if the network type is not supported or
     *         the lookup failed
     */
    public Location getLocation() {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        int type = tm.getNetworkType();
        LocalLog.i(TAG, "network type = " + type);
        ArrayList<CellIDInfo> cellArray = new ArrayList<CellIDInfo>();
        // Only the three CDMA types and GSM EDGE and GPRS give a cell entry; any other network
        // type returns null without a network request.
        switch (type) {
            // for CDMA
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT: {
                CdmaCellLocation location = (CdmaCellLocation) tm
                        .getCellLocation();
                // For CDMA the base station id, network id and system id go into the same fields
                // that GSM fills with cell id, area code and network code.
                int cellId = location.getBaseStationId();
                int locationAreaCode = location.getNetworkId();
                int mobileNetworkCode = location.getSystemId();
                CellIDInfo info = new CellIDInfo();
                info.cellId = cellId;
                info.locationAreaCode = locationAreaCode;
                // Turns the int system id into text, e.g. 13844 becomes "13844".
                info.mobileNetworkCode = mobileNetworkCode + "";
                // The first three characters of the operator string are the country code, e.g.
                // "12345" gives "123".
                info.mobileCountryCode = tm.getNetworkOperator().substring(0, 3);
                info.radioType = "cdma";
                LocalLog.i(TAG, "cellId = " + info.cellId
                        + "; locationAreaCode = " + info.locationAreaCode
                        + ";mobileNetworkCode = " + info.mobileNetworkCode
                        + ";  mobileCountryCode = " + info.mobileCountryCode
                        + "; radioType = " + info.radioType);
                // Each branch adds exactly one entry, so callGear receives a one-element list from
                // this method.
                cellArray.add(info);
            }
                break;
            // for GSM
            case TelephonyManager.NETWORK_TYPE_EDGE: {
                GsmCellLocation location = (GsmCellLocation) tm
                        .getCellLocation();
                int cellId = location.getCid();
                int locationAreaCode = location.getLac();
                CellIDInfo info = new CellIDInfo();
                info.cellId = cellId;
                info.locationAreaCode = locationAreaCode;
                // Characters from index 3 on give the two- or three-digit network code, e.g.
                // "12345" gives "45". An operator string shorter than 3 characters throws
                // StringIndexOutOfBoundsException.
                info.mobileNetworkCode = tm.getNetworkOperator().substring(3);
                info.mobileCountryCode = tm.getNetworkOperator().substring(0, 3);
                info.radioType = "gsm";
                LocalLog.i(TAG, "cellId = " + info.cellId
                        + "; locationAreaCode = " + info.locationAreaCode
                        + ";mobileNetworkCode = " + info.mobileNetworkCode
                        + ";  mobileCountryCode = " + info.mobileCountryCode
                        + "; radioType = " + info.radioType);
                cellArray.add(info);
            }
                break;
            // Same steps as the EDGE branch.
            case TelephonyManager.NETWORK_TYPE_GPRS:
                GsmCellLocation location = (GsmCellLocation) tm
                .getCellLocation();
                int cellId = location.getCid();
                int locationAreaCode = location.getLac();
                CellIDInfo info = new CellIDInfo();
                info.cellId = cellId;
                info.locationAreaCode = locationAreaCode;
                info.mobileNetworkCode = tm.getNetworkOperator().substring(3);
                info.mobileCountryCode = tm.getNetworkOperator().substring(0, 3);
                info.radioType = "gsm";
                LocalLog.i(TAG, "cellId = " + info.cellId
                        + "; locationAreaCode = " + info.locationAreaCode
                        + ";mobileNetworkCode = " + info.mobileNetworkCode
                        + ";  mobileCountryCode = " + info.mobileCountryCode
                        + "; radioType = " + info.radioType);
                cellArray.add(info);
                break;
            default:
                LocalLog.e(TAG, "Current Not Support This Type.");
                return null;
        }
        return callGear(cellArray);
    }

    /**
     * Queries the Google location service with the given cell towers.
     */
    public Location callGear(ArrayList<CellIDInfo> cellArray) {
        // The first entry alone supplies the home country and network codes, the radio type and
        // the address language.
        String result = null;
        // An empty list returns null before any network request.
        if (cellArray.isEmpty())
            return null;
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("http://www.google.com/loc/json");
        JSONObject holder = new JSONObject();
        try {
            holder.put("version", "1.1.0");
            holder.put("host", "maps.google.com");
            holder.put("home_mobile_country_code",
                    cellArray.get(0).mobileCountryCode);
            holder.put("home_mobile_network_code",
                    cellArray.get(0).mobileNetworkCode);
            holder.put("radio_type", cellArray.get(0).radioType);
            holder.put("request_address", true);
            // A first-cell country code equal to "460" asks for zh_CN addresses, and any other
            // value, including null, asks for en_US.
            if ("460".equals(cellArray.get(0).mobileCountryCode))
                holder.put("address_language", "zh_CN");
            else
                holder.put("address_language", "en_US");
            // The first cell is always sent as a tower with age 0.
            JSONArray array = new JSONArray();
            JSONObject data = new JSONObject();
            data.put("cell_id", cellArray.get(0).cellId);
            data.put("location_area_code", cellArray.get(0).locationAreaCode);
            data.put("mobile_country_code", cellArray.get(0).mobileCountryCode);
            data.put("mobile_network_code", cellArray.get(0).mobileNetworkCode);
            data.put("age", 0);
            array.put(data);
            if (cellArray.size() > 2) {
                for (int i = 1; i < cellArray.size(); i++) {
                    JSONObject temp = new JSONObject();
                    temp.put("cell_id", cellArray.get(i).cellId);
                    temp.put("location_area_code",
                            cellArray.get(i).locationAreaCode);
                    temp.put("mobile_country_code",
                            cellArray.get(i).mobileCountryCode);
                    temp.put("mobile_network_code",
                            cellArray.get(i).mobileNetworkCode);
                    temp.put("age", 0);
                    array.put(temp);
                }
            }
            holder.put("cell_towers", array);
            StringEntity se = new StringEntity(holder.toString());
            LocalLog.e("Location send", holder.toString());
            post.setEntity(se);
            // Blocking network call, which is why get runs this method inside LocationTask rather
            // than on the UI thread.
            HttpResponse resp = client.execute(post);
            HttpEntity en = resp.getEntity();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    en.getContent()));
            StringBuffer sb = new StringBuffer();
            
            // Line breaks are dropped as the lines are joined, which JSON parsing does not need.
            String line = br.readLine();
            while (line != null) {
                LocalLog.e("Location receive", line);
                sb.append(line);
                line = br.readLine();
            }
            result = sb.toString();
            // A reply of zero or one characters, such as an empty body, is treated as no location.
            if (result.length() <= 1)
                return null;
            JSONObject jsonObject = new JSONObject(result);
            // The reply must hold a "location" object with latitude, longitude and accuracy; a
            // missing key throws JSONException, which is caught below and gives null.
            JSONObject locationJson = (JSONObject) jsonObject.get("location");
            Location loc = new Location(LocationManager.NETWORK_PROVIDER);
            loc.setLatitude((Double) locationJson.get("latitude"));
            loc.setLongitude((Double) locationJson.get("longitude"));
            // Going through toString lets an integer or a decimal accuracy parse, e.g. 1500
            // becomes 1500.0f.
            loc.setAccuracy(Float.parseFloat(locationJson.get("accuracy").toString()));
            loc.setTime(GetUTCTime());
            Bundle bundle = new Bundle();
            // The whole reply text is kept so callers can read fields that are not copied into the
            // Location.
            bundle.putString(EXTRAS_WITH_LOCATION, sb.toString());
            loc.setExtras(bundle);
            return loc;
        } catch (JSONException e) {
            // Each of these failures is only logged, and execution falls through to return null.
            LocalLog.e(TAG, "exception on callGear", e);
        } catch (UnsupportedEncodingException e) {
            LocalLog.e(TAG, "exception on callGear", e);
        } catch (ClientProtocolException e) {
            LocalLog.e(TAG, "exception on callGear", e);
        } catch (IOException e) {
            LocalLog.e(TAG, "exception on callGear", e);
        }
        return null;
    }

    /**
     * Get the details of the address information
     * 
     * @param location
     */
    public Location getLocationDetails(Location location) {
        // %s prints each double with Double.toString, e.g. latitude 31.2 and longitude 121.5 give
        // "q=31.2,121.5".
        String geoUrl = String.format(
                "http://maps.google.cn/maps/geo?key=abcdefg&q=%s,%s",
                location.getLatitude(), location.getLongitude());
        LocalLog.i("URL", geoUrl);
        Location loc = null;
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(geoUrl);
        HttpResponse response = null;
        try {
            response = client.execute(request);
            HttpEntity entity = response.getEntity();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    entity.getContent()));
            String responseString = "";
            StringBuffer buffer = new StringBuffer();
            while ((responseString = reader.readLine()) != null) {
                buffer.append(responseString);
            }
            String resultString = buffer.toString();
            LocalLog.i(TAG, "resultString = " + resultString);
            // An empty body leaves loc null.
            if (resultString != null && resultString.length() > 0) {
                JSONObject jsonObject = new JSONObject(resultString);
                // The "name" field is split on commas into latitude and longitude, e.g.
                // "31.2,121.5" gives 31.2 and 121.5; with fewer than two parts the array access
                // throws, and the catch below turns that into null.
                String locationName = jsonObject.getString("name");
                Location detail = new Location(LocationManager.NETWORK_PROVIDER);
                String[] temp = locationName.split(",");
                detail.setLatitude(Double.parseDouble(temp[0]));
                detail.setLongitude(Double.parseDouble(temp[1]));
                Bundle b = new Bundle();
                b.putString(EXTRAS_WITH_LOCATION, resultString);
                detail.setExtras(b);
                loc = detail;
            }
        } catch (Exception e) {
            LocalLog.e(TAG, "exception on getLocationDetails", e);
        } finally {
            // Runs whether or not the request succeeded, so the connection is released on every
            // path.
            request.abort();
        }
        return loc;
    }

    /**
     * @return the current time in milliseconds since the epoch, which is
     *         already UTC
     */
    private long GetUTCTime() {
        // The locale affects only calendar fields, not the millisecond value returned.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        return cal.getTimeInMillis();
    }

    /**
     * Call on the UI thread: AsyncTask.execute and the dialog both need it. Each call creates a
     * new task, because an AsyncTask instance can be executed only once.
     */
    public void get(CallBack callBack) {
        this.mCallBack = callBack;
        LocationTask task = new LocationTask();
        if (ifShowProgress) {
            mProgressDialog = getProgressDialog();
            mProgressDialog.show();
            // Cancelling the dialog, e.g. with the back key, cancels the task; a cancelled
            // AsyncTask skips onPostExecute, so neither the callback nor the failure toast runs.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!task.isCancelled()) {
                        dialog.dismiss();
                        task.cancel(true);
                    }
                }
            });
        }
        task.execute();
    }

    private class LocationTask extends AsyncTask<String, String, Location> {

        @Override
        protected Location doInBackground(String... params) {
            return getLocation();
        }

        @Override
        protected void onPostExecute(Location result) {
            super.onPostExecute(result);
            if (ifShowProgress)
                mProgressDialog.dismiss();
            Message msg = mHandler.obtainMessage();
            if (result != null) {
                msg.what = LOCATION_SUCCESSFULLY;
                msg.obj = result;
            } else {
                msg.what = LOCATION_FAIL;
                msg.obj = ERROR_MESSAGE;
            }
            // Delivery goes through the handler, so the callback runs in a later message on the
            // handler's thread rather than inside onPostExecute.
            mHandler.sendMessage(msg);
        }
    }

    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = null;
        try {
            Activity activity = (Activity) mContext;
            // A child activity is embedded in a parent, so the parent activity is used as the
            // dialog's context.
            if (activity.isChild()) {
                mProgressDialog = new CustomProgressDialog(activity.getParent());
            } else {
                mProgressDialog = new CustomProgressDialog(activity);
            }
            mProgressDialog.setTitle("Please wait");
            mProgressDialog.setMessage("Location...");
        } catch (Exception e) {
            LocalLog.e(TAG, "mContext si not an activity instance", e);
        }
        return mProgressDialog;
    }

    /**
     * The Cell ID data structure
     * 
     */
    public static class CellIDInfo {
        public int cellId;

        public int locationAreaCode;

        public String mobileNetworkCode;

        public String mobileCountryCode;

        public String radioType;
    }

}

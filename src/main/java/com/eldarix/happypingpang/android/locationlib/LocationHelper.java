/*
 * Persists the selected city and the last known location as Gson JSON in a private
 * SharedPreferences file named after TAG, under one key each. Getters return null when the key is
 * absent or the stored JSON cannot be parsed, and savers remove the key when given null, so null
 * round-trips as no stored value.
 */
package com.eldarix.happypingpang.android.locationlib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.eldarix.happypingpang.android.locationlib.citydb.City;
import com.eldarix.happypingpang.android.locationlib.util.LocationBean;

public class LocationHelper {

    public static final String TAG          = "LocationHelper";


    public static City getSelectCity(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String cityString = sp.getString("locationlib_select_city", null);
        City city = null;
        // A missing key yields a null string, for which Gson returns null; malformed JSON is
        // swallowed, so callers see null instead of an exception.
        try {
            city = new Gson().fromJson(cityString, City.class);
        } catch (Exception e) {

        }
        return city;
    }


    public static void saveSelectCity(Context context, City city) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (city == null) {
            // commit writes synchronously and blocks the calling thread until the file is stored.
            sp.edit().remove("locationlib_select_city").commit();
        }else {
            String cityString = new Gson().toJson(city);
            sp.edit().putString("locationlib_select_city", cityString).commit();
        }
    }

    public static LocationBean getCurrentLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String currentLocation = sp.getString("locationlib_current_loc", null);
        LocationBean location = null;
        try {
            location = new Gson().fromJson(currentLocation, LocationBean.class);
        } catch (Exception e) {

        }
        return location;
    }


    public static void saveCurrentLocation(Context context, LocationBean location) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (location == null) {
            sp.edit().remove("locationlib_current_loc").commit();
        }else {
            String cityString = new Gson().toJson(location);
            sp.edit().putString("locationlib_current_loc", cityString).commit();
        }
    }
}

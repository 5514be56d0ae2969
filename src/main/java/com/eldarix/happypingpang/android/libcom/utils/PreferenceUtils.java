package com.eldarix.happypingpang.android.libcom.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags and strings kept in the app's default shared preferences.
 */
public class PreferenceUtils {

    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}

/*
 * Reads and writes small app settings in one private SharedPreferences file named by TAG. The
 * settings are the contacts permission choice, a saved image path, a recommends string, the chosen
 * city stored as JSON, and a one-shot menu flag. Every write uses commit, which writes the value
 * before returning.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity;

public class GlobalBataUtil {

    public static final String TAG = "GlobalBataUtil";

    public static int getContactsPermission(Context context) { //2为禁止1为允许 0为默认未设置
        // Returns 0 when no choice has been saved yet.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt("contactsPermission", 0);
    }

    public static void saveContactsPermission(Context context, boolean isAllow) {
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putInt("contactsPermission", isAllow ? 1 : 2).commit();
    }

    public static void saveFirstIMG(Context context, String path) {
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("first_img", path).commit();
    }

    public static void saveRecommends(Context context, String recommends) {
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("recommends", recommends).commit();
    }

    public static CitySelectActivity.City getSelectCity(Context context) {
        // When no city is saved, null is passed to toCity.
        return CitySelectActivity.City.toCity(context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("select_city", null));
    }

    public static void saveSelectCity(Context context, CitySelectActivity.City selectCity) {
        SharedPreferences shared = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Passing null removes the saved city instead of storing a value.
        if (selectCity == null) {
            shared.edit().remove("select_city").commit();
        } else {
            shared.edit().putString("select_city", CitySelectActivity.City.toJson(selectCity)).commit();
        }
    }

    public static boolean isFirstMenu(Context context) {
        SharedPreferences shared = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Reads the flag and clears it if it is set, so it reports true only once for each time it
        // is set to true. With nothing stored it returns false.
        boolean isFirstMenu = shared.getBoolean("isFirstMenu", false);
        if (isFirstMenu) {
            shared.edit().putBoolean("isFirstMenu", false).commit();
        }
        return isFirstMenu;
    }

    public static String getFirstIMGStr(Context context) {
        // A missing path yields an empty string here, whereas getFirstIMG reads with a null
        // default so it can return no bitmap.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("first_img", "");
    }

    public static Bitmap getFirstIMG(Context context) {
        String str = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("first_img", null);
        if (str != null) {
            return FileUtils.readImage(context, str);
        } else {
            return null;
        }
    }

}

/*
 * Two string checks: one maps absent values to an empty string, the other tests a value against
 * the app's localized unknown text.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.text.TextUtils;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;

public class UnKnownValue {

    public final static String getValue(final String str) {
        // The literal text "null" counts as a missing value, so getValue never returns it.
        if (str == null || str.length() <= 0 || TextUtils.equals("null", str)) {
            return "";
        }
        return str;
    }

    public static final boolean ifUnknown(final String str) {
        // SportsApp.mApplicatonContext must be set before the first call.
        final String unknown = SportsApp.mApplicatonContext.getString(R.string.unknown);
        if (str == null || str.length() <= 0 || unknown.equals(str)) {
            return true;
        }
        return false;
    }

}

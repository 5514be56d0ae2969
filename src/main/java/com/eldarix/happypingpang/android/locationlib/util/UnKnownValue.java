/*
 * Treats null, empty and placeholder text as missing: one helper turns such values into an empty
 * string, the other tests text against the localized unknown string.
 */
package com.eldarix.happypingpang.android.locationlib.util;

import android.content.Context;
import android.text.TextUtils;

import com.eldarix.happypingpang.android.locationlib.R;

public class UnKnownValue {
    public static final String getValue(String value) {
        if (value == null || value.length() <= 0
                || TextUtils.equals("null",value)) {
            return "";
        }
        return value;
    }

    /**
     * 判断value值是 是否是  "未知"
     * @param context
     * @param text
     * @return
     */
    public static final boolean ifUnknown(Context context, String text) {
        String unKnown = context.getString(R.string.unknown);
        // True for null, empty or text equal to R.string.unknown; false only for other non-empty
        // text.
        return !(text != null && text.length() > 0 && !unKnown.equals(text));
    }
}

/*
 * Helpers that treat blank or placeholder strings as missing values.
 */
package com.eldarix.happypingpang.android.business;

import android.text.TextUtils;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;

public  class UnKnownValue {
		public  static final String getValue(String value){
			// The literal text "null" is cleared in the same way as null or empty input.
			if (value == null || value.length() <= 0 || TextUtils.equals("null", value)) {
				value = "";
			}
			return value;
		}
		
		public static final boolean ifUnknown(String value){
			// The localized unknown string is read through the application instance, so
			// SportsApp.mAppInstance must be set first.
			String unknown=SportsApp.mAppInstance.getString(R.string.unknown);
			if (value == null || value.length() <= 0 || unknown.equals(value)) {
				return true;
			}
			return false;
		}
}

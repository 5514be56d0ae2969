/*
 * Shows a positive-only alert with the alert title and the no-search-result message, passing null
 * as the listener.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;

public class NoResultDialogHelper {

	public static void show(Activity activity) {
		DialogHelper.showAlertPositive(activity, R.string.alert, R.string.message_search_no_result, null);
	}
	
}

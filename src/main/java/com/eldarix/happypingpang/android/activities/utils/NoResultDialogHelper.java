/*
 * Shows an alert with a positive button saying a search returned no results, through the shared
 * DialogHelper and with no click listener.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.app.Activity;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.utils.DialogHelper;

/**
 * <p>
 * 搜索不到结果时，显示的提示对话框
 * </p>
 * 
 * 
 */
public class NoResultDialogHelper {

	/**
	 * show the dialog
	 * 
	 * @param activity
	 */
	public static void show(Activity activity) {
		DialogHelper.showAlertPositive(activity, R.string.alert,
				R.string.message_search_no_result, null);
	}
}

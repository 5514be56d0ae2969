/*
 * Builds ProgressDialogs with a title and message but does not show them. A null cancel listener
 * makes the dialog non-cancelable; otherwise cancelling is allowed and reported to the listener.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class LoadDialogHelper {

	public static ProgressDialog getProgressDialog(Activity activity, String title, String message, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		if (cancelListener == null) {
			dialog.setCancelable(false);
		} else {
			dialog.setCancelable(true);
			dialog.setOnCancelListener(cancelListener);
		}
		return dialog;
	}
	
	/**
	 * Resolves both string resources through the activity and delegates, so the same cancel rule
	 * applies.
	 */
	public static ProgressDialog getProgressDialog(Activity activity, int titleRes, int messageRes, DialogInterface.OnCancelListener cancelListener) {
		return getProgressDialog(activity, activity.getString(titleRes), activity.getString(messageRes), cancelListener);
	}
	
}

/*
 * Builds a ProgressDialog with a title and message, given either as resource ids or as strings,
 * and returns it without showing it.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface.OnCancelListener;

public class LoadDialogHelper {

	public static ProgressDialog getProgressDialog(Activity activity, int titleResId, int messageResId,
			OnCancelListener listener) {
		String title = activity.getString(titleResId);
		String message = activity.getString(messageResId);
		return getProgressDialog(activity, title, message, listener);
	}
	
	public static ProgressDialog getProgressDialog(Activity activity, String title, String message,
			OnCancelListener listener) {
		ProgressDialog pdialog = new ProgressDialog(activity);
		pdialog.setTitle(title);
		pdialog.setMessage(message);
		// A null listener makes the dialog non-cancelable; a listener makes it cancelable and
		// receives the cancel event.
		if (listener == null) {
			pdialog.setCancelable(false);
		} else {
			pdialog.setCancelable(true);
			pdialog.setOnCancelListener(listener);
		}
		return pdialog;
	}
}

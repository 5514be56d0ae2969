package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.eldarix.happypingpang.oldandroid.R;

/**
 * The alert shown after a submit; it is returned without being shown. A null listener still shows
 * the button, which then only closes the dialog.
 */
public class SubmitDialogHelper {

	public static Dialog getDialog(Activity activity, int title, int message, DialogInterface.OnClickListener listener) {
		return getDialog(activity, activity.getString(title), activity.getString(message), listener);
	}

	public static Dialog getDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.sure, listener);
		return builder.create();
	}
}

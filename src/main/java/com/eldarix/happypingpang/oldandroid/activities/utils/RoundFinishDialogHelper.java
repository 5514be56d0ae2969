package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.eldarix.happypingpang.oldandroid.R;

/**
 * Dialogs shown when a round of a match ends; every method returns the dialog without showing it.
 */
public class RoundFinishDialogHelper {

	/**
	 * One button, which runs listener.
	 */
	public static Dialog getDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.sure, listener);
		return builder.create();
	}

	public static Dialog getDialog(Activity activity, String title, String message, String positiveString,
			DialogInterface.OnClickListener positiveListener, String negativeString,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveString, positiveListener);
		builder.setNegativeButton(negativeString, negativeListener);
		return builder.create();
	}
}

/*
 * Builds AlertDialogs for the end of a match without showing them: title and message with optional
 * buttons, or a multi-choice picker over rounds. The picker writes each checkbox change straight
 * into the matching Round's ifSelected. After the positive button, the caller reads the selection
 * from the same list it passed in.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.Round;

import java.util.List;

public class MatchFinishDilogHelper {

	/**
	 * No buttons are added, so the dialog can only be cancelled or dismissed by code.
	 */
	public static Dialog getDialog(Activity activity, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		return builder.create();
	}
	
	public static Dialog getDialog(Activity activity, String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// Labels come from fixed resources; a null listener still adds a button, which just
		// dismisses the dialog.
		builder.setPositiveButton(R.string.sure, positiveListener);
		builder.setNegativeButton(R.string.cancel, negativeListener);
		return builder.create();
	}
	
	public static Dialog getDialog(Activity activity, String title, String message, String positiveString, DialogInterface.OnClickListener positiveListener, String negativeString, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveString, positiveListener);
		builder.setNegativeButton(negativeString, negativeListener);
		return builder.create();
	}

	public static Dialog getSelectDialog(Activity activity, String title,
			final List<Round> rounds, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.submit, positiveListener);
		builder.setNegativeButton(R.string.cancel, negativeListener);
		
		// One row per round, in list order; the checked array starts from each round's current
		// ifSelected, so earlier picks show as ticked.
		int size = rounds.size();
		Resources resources = activity.getResources();
		String spaceString = resources.getString(R.string.space);
		String[] items = new String[size];
		boolean[] itemIfSelect = new boolean[size];
		for (int i = 0; i < size; i++) {
			Round round = rounds.get(i);
			// For the second round scored 11 and 9, the row is round_number formatted with 2, then
			// two space strings, then "11 : 9".
			items[i] = resources.getString(R.string.round_number, i + 1) + spaceString + spaceString + round.leftScore + " : " + round.rightScore;
			itemIfSelect[i] = round.ifSelected;
		}
		builder.setMultiChoiceItems(items, itemIfSelect, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// which is the row index, and it equals the list index because rows were built in
				// list order; the caller's list changes in place.
				rounds.get(which).ifSelected = isChecked;
			}
		});
		return builder.create();
	}
	
}

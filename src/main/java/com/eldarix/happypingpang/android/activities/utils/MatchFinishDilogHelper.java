/*
 * Builds AlertDialogs for a finished match: plain message dialogs, confirm and cancel dialogs, and
 * a multi-choice list of rounds. The round list writes each tick straight back into the given
 * Round objects, so the caller reads ifSelected from that same list when its positive listener
 * runs. Every method returns the dialog without showing it.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.Round;

import java.util.List;

public class MatchFinishDilogHelper {

	public static Dialog getDialog(Activity activity, String title, String msg) {
		AlertDialog.Builder buider = new AlertDialog.Builder(activity);
		buider.setTitle(title);
		buider.setMessage(msg);
		return buider.create();
	}

	public static Dialog getDialog(Activity activity, String title, String msg, OnClickListener positive,
			OnClickListener negative) {
		AlertDialog.Builder buider = new AlertDialog.Builder(activity);
		buider.setTitle(title);
		buider.setMessage(msg);
		// The labels are fixed to the sure and cancel strings; the seven-argument overload takes
		// custom labels.
		buider.setPositiveButton(R.string.sure, positive);
		buider.setNegativeButton(R.string.cancel, negative);
		return buider.create();
	}

	public static Dialog getDialog(Activity activity, String title, String msg, String pbtName, OnClickListener positive, String nbtName, OnClickListener negative) {
		AlertDialog.Builder buider = new AlertDialog.Builder(activity);
		buider.setTitle(title);
		buider.setMessage(msg);
		buider.setPositiveButton(pbtName, positive);
		buider.setNegativeButton(nbtName, negative);
		return buider.create();
	}

	public static Dialog getSelectDialog(Activity activity, String title, final List<Round> rounds,
			OnClickListener positive, OnClickListener negative) {
		final AlertDialog.Builder buider = new AlertDialog.Builder(activity);
		buider.setTitle(title);
		buider.setPositiveButton(R.string.submit, positive);
		buider.setNegativeButton(R.string.cancel, negative);

		// items and selected share their indexes with rounds, so the click position which maps
		// back to rounds.get(which).
		final int amount = rounds.size();
		Resources res = activity.getResources();
		String space = res.getString(R.string.space);
		String[] items = new String[amount];
		boolean[] selected = new boolean[amount];
		for (int i = 0; i < amount; i++) {
			Round round = rounds.get(i);
			StringBuilder sb = new StringBuilder();
			// Each row is the round_number label for i + 1, two space strings, then left : right;
			// round index 0 with scores 11 and 7 shows the label for 1, then 11 : 7.
			sb.append(res.getString(R.string.round_number, (i + 1))).append(space).append(space).append(round.leftScore)
					.append(" : ").append(round.rightScore);
			items[i] = sb.toString();
			// Initial ticks come from each round's current ifSelected.
			selected[i] = round.ifSelected;

		}
		buider.setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				Round round = rounds.get(which);
				// Ticks change the caller's Round objects at once, before submit or cancel is
				// pressed, and pressing cancel does not undo them.
				round.ifSelected = isChecked;
			}
		});
		return buider.create();
	}
}

/*
 * Builds the same alert dialog, asking the user to complete their profile, in three overloads.
 * They differ only in where the isCredit extra comes from and in who launches the screen. The
 * positive button starts UserInfoCompleteActivity for a result with REQ_COMPLETE, and the dialog
 * has no other button.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoCompleteActivity;
import com.eldarix.happypingpang.oldandroid.business.GameContest;

/**
 * 通过系统dialog提示用户完善自己的个人信息
 */
public class CompleteInfoDialogHelper {

	/**
	 * Request code that callers match in onActivityResult to receive the profile screen's result.
	 */
	public static int REQ_COMPLETE = 1001;
	/**
	 * isCredit is always false here.
	 */
	public AlertDialog getAlertDialog(final Activity act) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("请等待。。。");
		builder.setMessage(R.string.message_complete_info);
		builder.setPositiveButton(R.string.go_to_complete_info, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(act, UserInfoCompleteActivity.class);
				intent.putExtra("isCredit", false);
				act.startActivityForResult(intent, REQ_COMPLETE);
			}
		});
		return builder.create();
	}


	/**
	 * Passes the caller's isCredit flag through unchanged.
	 */
	public AlertDialog getAlertDialog(final Activity act,final boolean isCredit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("请等待。。。");
		builder.setMessage(R.string.message_complete_info);
		builder.setPositiveButton(R.string.go_to_complete_info, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(act, UserInfoCompleteActivity.class);
				intent.putExtra("isCredit", isCredit);
				act.startActivityForResult(intent, REQ_COMPLETE);
			}
		});
		return builder.create();
	}
	
	/**
	 * isCredit is true when the contest category equals credit, and the category is read on click
	 * rather than when the dialog is built. The fragment starts the activity, so the result
	 * returns to the fragment's onActivityResult.
	 */
	public AlertDialog getAlertDialog(final Fragment fragment, final GameContest contest) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setTitle("请等待。。。");
		builder.setMessage(R.string.message_complete_info);
		builder.setPositiveButton(R.string.go_to_complete_info, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(fragment.getActivity(), UserInfoCompleteActivity.class);
				intent.putExtra("isCredit", contest.category.equals("credit"));
				fragment.startActivityForResult(intent, REQ_COMPLETE);
			}
		});
		return builder.create();
	}
}

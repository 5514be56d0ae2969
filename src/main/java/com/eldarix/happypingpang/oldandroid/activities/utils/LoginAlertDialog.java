/*
 * Builds a "login needed" alert for a host that is either an activity or a support fragment. Login
 * and register each start their screen for a result with request code RESULT_FIRST_USER << 10 (1
 * << 10 = 1024). Both pass will_back=true and an action_login code: 1000 for login, 1001 for
 * register. Cancel only closes the dialog.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.MobileRegisterActivity;

public class LoginAlertDialog {

	/**
	 * Exactly one of these is set, by whichever constructor ran; each context lookup falls back to
	 * the fragment's activity when mActivity is null.
	 */
	private Activity mActivity = null;
	private Fragment mFragment = null;
	
	public LoginAlertDialog(Activity activity) {
		mActivity = activity;
	}
	
	public LoginAlertDialog(Fragment fragment) {
		mFragment = fragment;
	}
	
	public AlertDialog getAlertDialog() {
		// With a fragment host, the fragment must be attached here, or getActivity() returns null.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity == null ? mFragment.getActivity() : mActivity);
		builder.setTitle(R.string.title_need_login);
		builder.setMessage(R.string.message_need_login_for_action);
		builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mActivity == null ? mFragment.getActivity() : mActivity, LoginActivity.class);
				intent.putExtra("will_back", true);	//whether will back after success
				intent.putExtra("action_login", 1000);
				if (mActivity != null) {
					// Starting from the fragment rather than its activity sends the result to the
					// fragment's own onActivityResult.
					mActivity.startActivityForResult(intent, Activity.RESULT_FIRST_USER << 10);
				} else if (mFragment != null) {
					mFragment.startActivityForResult(intent, Activity.RESULT_FIRST_USER << 10);
				}
			}
		});
		builder.setNeutralButton(R.string.register, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mActivity == null ? mFragment.getActivity() : mActivity, MobileRegisterActivity.class);
				intent.putExtra("will_back", true);		//whether will back after success
				intent.putExtra("action_login", 1001);
				if (mActivity != null) {
					mActivity.startActivityForResult(intent, Activity.RESULT_FIRST_USER << 10);
				} else if (mFragment != null) {
					mFragment.startActivityForResult(intent, Activity.RESULT_FIRST_USER << 10);
				}
			}
		});
		// The empty listener still adds a Cancel button, which just dismisses the dialog.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}
	
}

/*
 * Builds a dialog asking the user to log in, with buttons that start the login screen or the
 * mobile registration screen for a result, or simply close. It wraps either an Activity or a
 * Fragment, and each constructor sets only one of the two fields. The result goes back to
 * whichever was given, with request code 1024.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.user.LoginActivity;
import com.eldarix.happypingpang.android.activities.user.MobileRegisterActivity;

public class LoginAlertDialog {

	private Fragment mFragment = null;
	private Activity mActivity = null;

	public LoginAlertDialog(Activity activity) {
		mActivity = activity;
	}

	public LoginAlertDialog(Fragment fragment) {
		mFragment = fragment;
	}

	public AlertDialog getAlertDialog() {
		// A fragment-backed dialog uses the fragment's host activity as context, so it has to be
		// built while the fragment is attached.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity == null ? mFragment.getActivity() : mActivity);
		builder.setTitle(R.string.title_need_login);
		builder.setMessage(R.string.message_need_login_for_action);
		builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(
						mActivity == null ? mFragment.getActivity() : mActivity, LoginActivity.class);
				// Login sends will_back true and action_login 1000; the register button below
				// sends the same extras with 1001, so the receiver can tell the two paths apart.
				intent.putExtra("will_back", true);
				intent.putExtra("action_login", 1000);
				if (mActivity != null) {
					mActivity.startActivityForResult(intent, 1024);
				} else if (mFragment != null) {
					mFragment.startActivityForResult(intent, 1024);
				}
			}
		});
		builder.setNeutralButton(R.string.register, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(
						mActivity == null ? mFragment.getActivity() : mActivity, MobileRegisterActivity.class);
				intent.putExtra("will_back", true);
				intent.putExtra("action_login", 1001);
				if (mActivity != null) {
					// Login and register both use request code 1024.
					mActivity.startActivityForResult(intent, 1024);
				} else if (mFragment != null) {
					mFragment.startActivityForResult(intent, 1024);
				}
				
			}
		});
		// Cancel has an empty handler, so pressing it only closes the dialog.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}
}

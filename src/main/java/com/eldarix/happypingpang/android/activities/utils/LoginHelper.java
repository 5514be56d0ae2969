/*
 * Static login helpers backed by the application singleton: a guard that shows the login dialog
 * when nobody is logged in, a logout routine and a display-name check.
 */
package com.eldarix.happypingpang.android.activities.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.user.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginHelper {

	/**
	 * Returns true when no user is logged in and the dialog was shown, so the caller should stop
	 * the action; false means it can go ahead.
	 */
	public static final boolean checkLoginDialog(Activity activity) {
		boolean result = false;
		if (!SportsApp.mAppInstance.isLogined()) {
			LoginAlertDialog dialog = new LoginAlertDialog(activity);
			dialog.getAlertDialog().show();
			result = true;
		}
		return result;
	}

	public static boolean ifLogined() {
		return SportsApp.mAppInstance.isLogined();
	}

	public static void logout(Activity activity) {
		SportsApp.mAppInstance.logout();
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("if_logout", true);
		intent.putExtra("from_usercenter", true);
		activity.startActivity(intent);
		Map<String, String> loginState = new HashMap<String, String>();
		// The flag is saved as the string "true", because save takes a map of strings.
		loginState.put("if_logout", String.valueOf(true));
		SportsApp.mAppInstance.save(loginState);
		SportsApp.mAppInstance.mAccount.clearLogin();

		activity.finish();
	}

	public final static boolean isAvailableName(String name) {
		// The whole string must be 2 to 7 characters from U+4E00 to U+9FA5, or 3 to 10 ASCII
		// letters; "Tom" passes, while "Tom1" or mixed scripts fail. A null name throws.
		return name.matches("(([\u4E00-\u9FA5]{2,7})|([a-zA-Z]{3,10}))");
	}

	public static final boolean checkLoginDialog(Fragment fragment) {
		boolean result = false;
		if (!SportsApp.mAppInstance.isLogined()) {
			LoginAlertDialog dialog = new LoginAlertDialog(fragment);
			dialog.getAlertDialog().show();
			result = true;
		}
		return result;
	}
}

/*
 * Static login utilities built on the app-wide SportsApp instance. They check login state, prompt
 * with LoginAlertDialog when the user is not logged in, check a display name against a pattern,
 * and log out.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginHelper {
	
	public static boolean ifLogined() {
		return SportsApp.mAppInstance.isLogined();
	}
	
	/**
	 * <p>Description: if not login will show login dialog</p>
	 * @return true if the login dialog was shown
	 */
	public static final boolean checkLoginDialog(Activity activity)
	{
		// True means the user was not logged in and the prompt is now showing; false means the
		// user is logged in and nothing was shown.
		boolean reValue = false;
		if (!SportsApp.mAppInstance.isLogined()) {
			final AlertDialog alertDialog = new LoginAlertDialog(activity).getAlertDialog();
			alertDialog.show();
			reValue = true;
		}
		return reValue;
	}
	
	public static final boolean isAvailableName(String name)
	{
		boolean reValue = false;
		String regexp="(([\u4e00-\u9fa5]{2,7})|([a-zA-Z]{3,10}))";
		if (name.matches(regexp)) {
			reValue = true;
		}
		return reValue;
	}
	
	
	public static final boolean checkLoginDialog(Fragment fragment) {
		boolean reValue = false;
		if (!SportsApp.mAppInstance.isLogined()) {
			final AlertDialog alertDialog = new LoginAlertDialog(fragment).getAlertDialog();
			alertDialog.show();
			reValue = true;
		}
		return reValue;
	}
	
	/**
	 * <p>logout current account</p>
	 * @param activity: current activity
	 */
	public static void logout(Activity activity) {
		// The app state is cleared and the login screen is started with flags marking a logout
		// from the user center. Then if_logout=true is persisted, the account login is cleared,
		// and the calling activity finishes so Back cannot return to it.
		SportsApp.mAppInstance.logout();
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("if_logout", true);
		intent.putExtra("from_usercenter", true);
		activity.startActivity(intent);
		
		Map<String, String> savedMap = new HashMap<String, String>();
		savedMap.put("if_logout", String.valueOf(true));
		SportsApp.mAppInstance.save(savedMap);
		SportsApp.mAppInstance.mAccount.clearLogin();
		activity.finish();
	}
	
}

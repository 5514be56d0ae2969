package com.eldarix.happypingpang.oldandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Network state checks.
 */
public class NetworkHelper {

	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when a request may go ahead: the network is up, or it is down but cached data can
	 * answer. Without a network a toast tells the user.
	 */
	public static boolean showNetworkPrompt(Activity activity, boolean hasCache) {
		if (isNetworkConnected(activity)) {
			return true;
		}
		if (activity != null) {
			Toast.makeText(activity, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		return hasCache;
	}
}

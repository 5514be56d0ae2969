package com.eldarix.happypingpang.oldandroid.utils;

import android.util.Log;

/**
 * android.util.Log behind one switch: nothing is logged until setEnabled(true).
 */
public class LocalLog {
	private static boolean enabled = false;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg), tr);
		}
	}

	public static void e(String tag, String msg) {
		if (enabled) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}

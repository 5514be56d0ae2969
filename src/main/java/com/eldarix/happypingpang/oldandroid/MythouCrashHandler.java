package com.eldarix.happypingpang.oldandroid;

import android.util.Log;

/**
 * Logs an uncaught exception with its thread, then hands it on to the handler that was the default
 * when this one was made (the system's, which ends the process).
 */
public class MythouCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "MythouCrashHandler";

	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public MythouCrashHandler() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		if (mDefaultHandler != null && mDefaultHandler != this) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

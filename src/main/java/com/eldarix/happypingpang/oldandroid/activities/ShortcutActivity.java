package com.eldarix.happypingpang.oldandroid.activities;

import android.app.Activity;
import android.os.Handler;

import com.eldarix.happypingpang.oldandroid.utils.CommonIntent;

/**
 * Base of the screens that can be opened on their own (from a link, a notification or the Me tab).
 * Subclasses look up their views in findViews, bind them in setListeners and reload their data in
 * refresh. Back goes through onBack, which opens the main screen when nothing of the app lies
 * behind this one.
 */
public abstract class ShortcutActivity extends Activity {
	/**
	 * How often refresh runs while checkUnReadMsg(false) is in force.
	 */
	private static final long UNREAD_CHECK_INTERVAL = 60 * 1000;

	private final Handler mHandler = new Handler();
	private final Runnable mUnreadCheck = new Runnable() {
		@Override
		public void run() {
			refresh();
			mHandler.postDelayed(this, UNREAD_CHECK_INTERVAL);
		}
	};

	protected void findViews() {
	}

	protected void setListeners() {
	}

	/**
	 * Reloads what the screen shows from the server.
	 */
	protected abstract void refresh();

	/**
	 * With stop false, refresh runs every minute from now on, so unread state stays current; with
	 * stop true that ends.
	 */
	protected void checkUnReadMsg(boolean stop) {
		mHandler.removeCallbacks(mUnreadCheck);
		if (!stop) {
			mHandler.postDelayed(mUnreadCheck, UNREAD_CHECK_INTERVAL);
		}
	}

	/**
	 * Leaves the screen; when it is the last one of the task the main screen is opened first.
	 */
	protected void onBack() {
		if (isTaskRoot()) {
			startActivity(CommonIntent.url("eldarix://hpp/"));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mUnreadCheck);
		super.onDestroy();
	}
}

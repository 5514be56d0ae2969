package com.eldarix.happypingpang.oldandroid.activities.game.gamefast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes a screen of the fast-game create flow once GameCreateActivity reports the game created
 * (broadcast ACTION_CREATED). Each screen registers one for itself.
 */
public class FastGameCreatedReceiver extends BroadcastReceiver {
	public static final String ACTION_CREATED = "com.eldarix.happypingpang.action.FAST_GAME_CREATED";

	private Activity mActivity;

	public FastGameCreatedReceiver(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_CREATED.equals(intent.getAction())) {
			mActivity.finish();
		}
	}
}

/*
 * Sends add-buddy and break-buddy requests through one shared Load, which the constructor sets up
 * to show a progress dialog with a sending-request message. Each call builds a RequestBuddy, where
 * true means add and false means break, fills in both user ids and passes the caller's callback
 * straight to Load.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.app.Activity;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestBuddy;

public class BuddyManager {
	
	private Activity mActivity;
	private Load mLoad;
	
	public BuddyManager(Activity activity) {
		
		mActivity = activity;
		
		mLoad = new Load(mActivity);
		
		mLoad.setProgressMessage(activity.getString(R.string.message_sending_request));
		
		mLoad.setProgressDialogVisiility(true);
	}
	
	public void addBuddy(int userId, int buddyUserId, String greeting, ICallback callback) {
		
		RequestBuddy request = new RequestBuddy(true);
		
		request.mUserId = userId;
		request.mBuddyUserId = buddyUserId;
		request.mGreeting = greeting;
		mLoad.load(request, callback);
	}
	
	public void breakBuddy(int userId, int buddyUserId, ICallback callback) {
		
		RequestBuddy request = new RequestBuddy(false);
		
		request.mUserId = userId;
		request.mBuddyUserId = buddyUserId;
		mLoad.load(request, callback);
	}
}

/*
 * Sends a RequestVsList for a user and contest through one Load that shows a progress dialog and
 * is reused by later calls; cancel stops it.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.app.Activity;

import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestVsList;

public class VsListLoad {
	
	private static final String TAG = "VsListLoad";
	
	private Activity mActivity;
	
	private Load mLoad;
	
	public VsListLoad(Activity activity) {
		mActivity = activity;
	}
	
	public void load(int userId, int contestId, ICallback cb) {
		RequestVsList req = new RequestVsList();
		req.mContestId = contestId;
		req.mUserId = userId;
		// The Load is created on the first call only, so calling cancel before any load does
		// nothing.
		if (mLoad == null) {
			mLoad = new Load(mActivity);
			mLoad.setProgressDialogVisiility(true);
		}
		mLoad.load(req, cb);
	}
	
	public void cancel() {
		if (mLoad != null ) {
			mLoad.cancel();
		}
	}
}

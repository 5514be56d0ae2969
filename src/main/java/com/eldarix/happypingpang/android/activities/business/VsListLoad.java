/*
 * Loads the versus list for a user in a contest through a Load that shows a progress dialog, and
 * cancel forwards to that Load.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;

import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestVsList;

public class VsListLoad {
	private static final String TAG = "VsListLoad";
	private Activity mActivity;
	private Load mLoad;
	
	public VsListLoad(Activity context) {
		this.mActivity = context;		
	}
	
	
	public void load(int userId, int contestId, ICallback callback) {
		RequestVsList request = new RequestVsList();
		request.mContestId = contestId;
		request.mUserId = userId;
		// The Load is created on first use and reused, so cancel reaches the latest request;
		// cancel before any load does nothing.
		if (mLoad == null) {
			mLoad = new Load(mActivity);
			mLoad.setProgressDialogVisiility(true);
		}
		mLoad.load(request, callback);		
	}
	
	public void cancel() {
		if (mLoad != null) {
			mLoad.cancel();
		}
	}

}

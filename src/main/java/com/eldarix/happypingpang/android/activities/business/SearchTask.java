/*
 * Holds search state for an activity: the constructor prepares a progress dialog with the
 * please-wait title and a searching message, and search records the request it is given.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;
import android.app.ProgressDialog;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONRequest;

public class SearchTask<T> {
	private Activity mActivity;
	private JSONRequest mRequest;
	private ProgressDialog mProgressDialog;
	private JSONInterface mJsonInterface;
	
	public SearchTask(Activity activity) {
		this.mActivity = activity;
		// Built with the activity as context but not shown here.
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setTitle(R.string.please_wait);
		mProgressDialog.setMessage("搜索中...");
		
	}
	
	public void search(JSONRequest request, String key) {
		mRequest = request;	
		
	}
	

}

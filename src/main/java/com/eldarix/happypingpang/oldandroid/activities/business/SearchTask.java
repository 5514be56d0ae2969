/*
 * Prepares a progress dialog with the please-wait title and a fixed search message, and keeps the
 * request passed to search. search only stores that request.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.app.Activity;
import android.app.ProgressDialog;

import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

public class SearchTask<T> {

    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private JSONInterface mJsonInterface;
    private JSONRequest mRequest;

    public SearchTask(Activity activity) {
        mActivity = activity;
        mProgressDialog = new CustomProgressDialog(activity);
        mProgressDialog.setTitle(R.string.please_wait);
        mProgressDialog.setMessage("搜索中...");
    }
    
    public void search(JSONRequest request, String searchKeyWords) {
        mRequest = request;
    }

}

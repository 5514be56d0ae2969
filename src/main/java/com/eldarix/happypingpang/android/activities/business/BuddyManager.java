/*
 * Sends add-buddy and break-buddy requests through one Load that shows a progress dialog with a
 * sending message. Both methods build a RequestBuddy (true for adding, false for breaking) and
 * pass the caller's callback to Load, which delivers the result.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestBuddy;

/**
 * add/remove buddies
 * 
 *
 */
public class BuddyManager {
    private Activity mActivity;
    private Load mLoad;
   
    public BuddyManager(Activity activity) {
        mActivity = activity;
        mLoad = new Load(mActivity);
        mLoad.setProgressMessage(activity.getString(R.string.message_sending_request));
        mLoad.setProgressDialogVisiility(true);
    }
    

    public void addBuddy(int userId, int buddyId, String greeting, ICallback iCallback) {
        RequestBuddy request = new RequestBuddy(true);
        request.mUserId = userId;
        request.mBuddyUserId = buddyId;
        // Only the add request carries a greeting.
        request.mGreeting = greeting;
        
        mLoad.load(request, iCallback);
    }

    
    public void breakBuddy(int userId, int buddyId, ICallback iCallback) {
        RequestBuddy request = new RequestBuddy(false);
        request.mUserId = userId;
        request.mBuddyUserId = buddyId;
        
        mLoad.load(request, iCallback);
    }
    
}

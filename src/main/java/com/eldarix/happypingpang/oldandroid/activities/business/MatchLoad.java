/*
 * Runs match-setup requests through one Load that is built on the first call and reused
 * afterwards. That Load shows a non-cancelable progress dialog with the match setup message and no
 * toasts. cancel and errorMessage act on that same Load.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.app.Activity;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;

public class MatchLoad {

    private Activity mActivity;
    private Load mLoad;

    public MatchLoad(Activity activity) {
        mActivity = activity;
    }

    public void request(JSONRequest request, ICallback callback) {
        if (mLoad == null) {
            mLoad = new Load(mActivity);
            mLoad.setProgressDialogVisiility(true);
            String message = mActivity.getString(R.string.match_setuping);
            mLoad.setProgressMessage(message);
            mLoad.setCancelable(false);
            mLoad.ifShowToast(false);
        }
        mLoad.load(request, callback);
    }

    public void cancel() {
        if (mLoad != null) {
            mLoad.cancel();
        }
    }
    
    /**
     * Call only after request(): mLoad is created there, so calling this first throws
     * NullPointerException.
     */
    public String errorMessage() {
        return mLoad.errorMessage();
    }

}

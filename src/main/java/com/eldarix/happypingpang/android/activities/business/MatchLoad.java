package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONRequest;

/**
 * Runs match setup requests through one Load created on first use. That Load shows a
 * non-cancelable progress dialog with the match_setuping message and suppresses server-error
 * toasts.
 */
public class MatchLoad {

    private Activity mActivity;

    private Load mLoad;

    public MatchLoad(Activity activity) {
        mActivity = activity;
    }

    public void request(JSONRequest request, ICallback callback) {
        // Configured only on the first request; later calls reuse the same Load and its dialog.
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

    public String errorMessage() {
        // Needs at least one earlier request, because mLoad stays null until then.
        return mLoad.errorMessage();
    }
}

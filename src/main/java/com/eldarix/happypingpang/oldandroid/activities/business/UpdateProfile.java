/*
 * Sends a profile update, first converting an optional bitmap in the background. update stores the
 * profile, user id, callback and bitmap in fields, queues ACTION_CONVERT_IMAGE when there is a
 * bitmap and ACTION_POST otherwise, and shows a progress dialog. The handler routes each message
 * to convert or postUpdate. postUpdate sends a RequestUpdateProfile through a JSONInterface kept
 * in a field, so cancelling the dialog can cancel the request in flight. The reply dismisses the
 * dialog, shows a toast for success or the server error, and reaches the callback only while the
 * activity is not finishing.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONResult;
import com.eldarix.happypingpang.oldandroid.business.Profile;
import com.eldarix.happypingpang.oldandroid.business.RequestUpdateProfile;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfile {
    
    private static final String TAG = "UpdateProfile";
    public static final int ACTION_POST = 1;
    public static final int ACTION_CONVERT_IMAGE = 2;
    
    private Activity mActivity;
    private Profile mProfile;
    private ICallback mCallback;
    private JSONInterface mJsonInterface;
    private ProgressDialog mProgressDialog;
    private int mUserId;
    private Bitmap mBitmap;
    
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ACTION_POST:
                // A null obj leaves the profile's existing image untouched; otherwise obj becomes
                // the new image string.
                if (msg.obj == null) {
                    postUpdate(null);
                } else {
                    postUpdate(String.valueOf(msg.obj));
                }
                
                break;
            case ACTION_CONVERT_IMAGE:
                convert();
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }

    };

    public UpdateProfile(Activity activity) {
        mActivity = activity;
        mProgressDialog = getProgressDialog();
    }

    public void update(Profile profile, Bitmap bmp, int userId, ICallback callback) {
        mProfile = profile;
        mUserId = userId;
        mCallback = callback;
        mBitmap = bmp;
        // With no bitmap the convert step is skipped and the post is queued straight away.
        if (bmp != null) {
            mHandler.sendEmptyMessage(ACTION_CONVERT_IMAGE);
        } else {
            mHandler.sendEmptyMessage(ACTION_POST);
        }
        // The queued message is handled later on the handler's thread, so when update runs on that
        // thread the dialog is up before the post starts.
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    private void convert() {
        new ConvertTask(mBitmap, mHandler).execute();
    }
    
    private void postUpdate(String iamgeStr) {
        if (iamgeStr != null) {
            mProfile.image = iamgeStr;
        }
        // Created once and reused, so the dialog's cancel listener can reach the latest request.
        if (mJsonInterface == null) {
            mJsonInterface = new JSONInterface();
        }
        final RequestUpdateProfile request = new RequestUpdateProfile();
        request.mProfile = mProfile;
        request.mUserId = mUserId;
        mJsonInterface.sendRequest(request, new JSONInterface.OnResultReceivedListener() {

            public void onResultReceived(String resultString) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Stays false when the reply is not valid JSON.
                boolean result = false;
                try {
                    JSONObject json = new JSONObject(resultString);
                    JSONResult r = new JSONResult();
                    r.parseResult(json);
                    result = !r.isError();
                    if (result) {
                        Toast.makeText(mActivity, R.string.message_update_success,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity,
                                mActivity.getString(R.string.message_update_fail, r.errorMessage),
                                    Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    LocalLog.e(TAG, "exception onRegister", e);
                } finally {
                    // The callback is skipped once the activity is finishing, even though the
                    // toasts above still show.
                    if (mCallback != null && !mActivity.isFinishing()) {
                        mCallback.callback(result, resultString);
                    }
                }
            }
        });
    }
    
    /**
     * Built once in the constructor and shown again for each update.
     */
    private ProgressDialog getProgressDialog() {
        Resources res = mActivity.getResources();
        String title = res.getString(R.string.please_wait);
        String message = res.getString(R.string.message_updating_info);
        ProgressDialog dialog = new CustomProgressDialog(mActivity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Cancelling the dialog stops the current request, unless none was sent or it is already
        // cancelled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mJsonInterface != null && !mJsonInterface.isCanceled()) {
                    mJsonInterface.cancel();
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

}

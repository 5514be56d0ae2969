/*
 * Sends a user profile update, optionally with a new avatar bitmap, while a progress dialog is
 * shown. update stores its inputs and posts a message to the handler. ACTION_CONVERT_IMAGE starts
 * a ConvertTask that is given the same handler, and ACTION_POST calls postUpdate with msg.obj as
 * the image string. The server's reply closes the dialog, shows a success or failure toast, and is
 * passed to the caller's callback. The instance keeps one set of fields, so a second update call
 * replaces the profile, bitmap and callback of the first.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONResult;
import com.eldarix.happypingpang.android.business.Profile;
import com.eldarix.happypingpang.android.business.RequestUpdateProfile;
import com.eldarix.happypingpang.android.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfile {
    public static final int ACTION_POST = 1;
    public static final int ACTION_CONVERT_IMAGE = 2;
    private static final String TAG = "UpdateProfile";
    private ICallback mCallback;
    private Profile mProfile;
    private int mUserId;
    private JSONInterface mJsonInterface;
    private ProgressDialog mProgressDialog;
    private Activity mActivity;
    private Bitmap mBitmap;
    /**
     * The handler is bound to the looper of the thread that creates UpdateProfile, so every step
     * it dispatches runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_CONVERT_IMAGE:
                    convert();
                    break;
                case ACTION_POST:
                    if (msg.obj == null) {
                        postUpdate(null);
                    }
                    else {
                        // Any non-null obj is turned into text with String.valueOf; null keeps the
                        // profile's current image.
                        postUpdate(String.valueOf(msg.obj));
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Constructor with only Activity param
     *
     * @param activity : Activity
     */
    public UpdateProfile(Activity activity) {
        this.mActivity = activity;
        // The dialog is built once here and reused by every update call.
        this.mProgressDialog = getProgressDialog();
    }

    /**
     * Update user profile request
     *
     * @param profile
     * @param bmp
     * @param userId
     * @param callback
     */
    public void update(Profile profile, Bitmap bmp, int userId, ICallback callback) {
        this.mProfile = profile;
        this.mUserId = userId;
        this.mCallback = callback;
        this.mBitmap = bmp;
        // Work is queued rather than called directly, so it runs after update returns and the
        // dialog is shown.
        if (mBitmap != null) {
            mHandler.sendEmptyMessage(ACTION_CONVERT_IMAGE);
        }
        else {
            mHandler.sendEmptyMessage(ACTION_POST);
        }
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    private void convert() {
        ConvertTask task = new ConvertTask(mBitmap, mHandler);
        task.execute();
    }

    private void postUpdate(String image) {
        // Writes into the caller's Profile object.
        if (image != null) {
            mProfile.image = image;
        }
        // Created lazily on first post and kept, so the dialog's cancel listener can reach it.
        if (mJsonInterface == null) {
            mJsonInterface = new JSONInterface();
        }
        RequestUpdateProfile request = new RequestUpdateProfile();
        request.mProfile = mProfile;
        request.mUserId = mUserId;
        mJsonInterface.sendRequest(request, new JSONInterface.OnResultReceivedListener() {

            @Override
            public void onResultReceived(String result) {
                boolean ifSuccess = false;
                // The dialog is dismissed before parsing, so it closes whatever the reply
                // contains.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                try {
                    JSONObject json = new JSONObject(result);
                    JSONResult jsonResult = new JSONResult();
                    jsonResult.parseResult(json);
                    if (jsonResult.isError()) {
                        ifSuccess = false;
                    }
                    else {
                        ifSuccess = true;
                    }
                    if (ifSuccess) {
                        Toast.makeText(mActivity, R.string.message_update_success, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The server's errorMessage is formatted into the failure string.
                        Toast
                                .makeText(mActivity, mActivity.getString(R.string.message_update_fail,
                                        jsonResult.errorMessage), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    LocalLog.e(TAG, "exception onRegister", e);
                    // The finally block still runs after this return, so the callback gets
                    // ifSuccess false and the raw reply.
                    return;
                }
                finally {
                    // The callback is skipped when none was given or when the activity is
                    // finishing.
                    if (mCallback != null && !mActivity.isFinishing()) {
                        mCallback.callback(ifSuccess, result);
                    }
                }
            }

        });
    }

    private ProgressDialog getProgressDialog() {
        Resources res = mActivity.getResources();
        String title = res.getString(R.string.please_wait);
        String message = res.getString(R.string.message_updating_info);
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Before the first post, mJsonInterface is null, so cancelling during image
                // conversion only closes the dialog.
                if (mJsonInterface != null && !mJsonInterface.isCanceled()) {
                    mJsonInterface.cancel();
                }
                dialog.dismiss();
            }
        });
        return progressDialog;
    }

}

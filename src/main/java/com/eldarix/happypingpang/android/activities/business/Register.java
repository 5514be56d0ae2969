/*
 * Submits a registration request in one of two forms. The first uses user name, passwords, email,
 * avatar bitmap and gender; the second uses a mobile number, password and key. Each onRegister
 * overload stores its inputs in fields, shows a non-cancelable progress dialog and posts
 * ACTION_CONVERT_IMAGE to mHandler, which starts a ConvertTask on the stored bitmap. ACTION_POST
 * messages on the same handler send the request, using the message object as the image string. The
 * reply dismisses the dialog and shows either a success toast or a failure dialog; the stored
 * callback, if any, is then called from a finally block.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONResult;
import com.eldarix.happypingpang.android.business.RequestRegister;
import com.eldarix.happypingpang.android.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Register {
    private static final String TAG = "Register";
    public static final int ACTION_POST = 1;
    public static final int ACTION_CONVERT_IMAGE = 2;

    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private ICallback mCallback;

    private String userName;
    private String pwd;
    private String pwdVerify;
    private String key;
    private String email;
    private Bitmap bmp;
    /**
     * Stays -1 when no gender has been given.
     */
    private int gender = -1;
    /**
     * Set by the mobile overload and sent as request.verifyMobile; the other overload does not
     * change it.
     */
    public boolean verifyMobile;

    public Register(Activity activity) {
        mActivity = activity;
        // The dialog is built once per Register and reused by every onRegister call.
        mProgressDialog = getProgressDialog();
    }

    public void onRegister(String userName, String pwd, String pwdVerify, String email, Bitmap bmp, int gender,
            ICallback callback) {
        mCallback = callback;
        this.userName = userName;
        this.pwd = pwd;
        this.pwdVerify = pwdVerify;

        this.email = email;
        this.bmp = bmp;
        this.gender = gender;

        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
        // The request is not sent here; it is sent later from the handler, after the image step.
        mHandler.sendEmptyMessage(ACTION_CONVERT_IMAGE);
    }

    public void onRegister(String mobile, String pwd, String key, ICallback callback) {
        mCallback = callback;
        // The mobile number becomes both the user name and the mobile field of the request.
        this.userName = mobile;
        this.pwd = pwd;
        this.key = key;

        verifyMobile = true;

        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
        // Also goes through the image step, using the bmp field as it is stored, which is null
        // unless the other overload set it.
        mHandler.sendEmptyMessage(ACTION_CONVERT_IMAGE);
    }

    /**
     * Created with the default constructor, so it is bound to the Looper of the thread that
     * constructs Register, and messages are handled on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ACTION_POST:
                // A null message object posts without an image; otherwise the object's string form
                // becomes the image.
                if (msg.obj != null) {
                    postRegister(String.valueOf(msg.obj));
                } else {
                    postRegister(null);
                }
                break;

            case ACTION_CONVERT_IMAGE:
                convert();
                break;
            }
            super.handleMessage(msg);
        }
    };

    private void postRegister(String image) {
        RequestRegister request = new RequestRegister();
        request.mEmail = email;
        request.mImage = image;

        request.mPassword = pwd;
        request.mRePassword = pwdVerify;
        request.mUserName = userName;

        request.gender = gender;

        request.verifyMobile = verifyMobile;
        // The user name and the mobile come from the same field, so either overload fills both.
        request.mobile = userName;
        request.key = key;

        JSONInterface ji = new JSONInterface();
        ji.sendRequest(request, new JSONInterface.OnResultReceivedListener() {

            @Override
            public void onResultReceived(String result) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                boolean isOk = false;
                try {
                    JSONObject json = new JSONObject(result);
                    JSONResult jr = new JSONResult();
                    jr.parseResult(json);

                    // Success is decided by jr.isError() rather than by parseResult's return
                    // value.
                    isOk = !jr.isError();
                    if (isOk) {
                        Toast.makeText(mActivity, R.string.register_success, Toast.LENGTH_SHORT).show();
                    } else {
                        String title = mActivity.getString(R.string.alert);
                        String message = mActivity.getString(R.string.register_fail, jr.errorMessage);
                        SubmitDialogHelper.getDialog(mActivity, title, message, null).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged; isOk stays false and the callback
                    // still runs from finally.
                    LocalLog.e(TAG, "exception onRegister", e);
                } finally {
                    if (mCallback != null) {
                        mCallback.callback(isOk, result);
                    }
                }
            }
        });
    }

    private ProgressDialog getProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setTitle(R.string.please_wait);
        dialog.setMessage(mActivity.getString(R.string.registering));
        dialog.setCancelable(false);

        return dialog;
    }

    private void convert() {
        // Passes the stored bitmap and this handler to ConvertTask and starts it with execute().
        ConvertTask task = new ConvertTask(bmp, mHandler);
        task.execute();
    }
}

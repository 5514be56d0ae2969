/*
 * Registers an account in two steps driven by a Handler bound to the thread that built this
 * object. onRegister stores the form values in fields, shows a non-cancelable progress dialog and
 * queues ACTION_CONVERT_IMAGE, whose case starts a ConvertTask on the stored bitmap with this
 * handler. The ACTION_POST case builds a RequestRegister from those fields and sends it through a
 * new JSONInterface. The reply dismisses the dialog, shows a success toast or an alert with the
 * server's error, and always ends in the callback. Both steps share the fields, so a second
 * onRegister before the reply arrives replaces the values being sent.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONResult;
import com.eldarix.happypingpang.oldandroid.business.RequestRegister;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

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
    private String email;
    private String pwd;
    private String pwdVerify;
    private String key;
    private Bitmap bmp;
    /**
     * Stays -1 until the full overload sets it; the mobile overload leaves it as it is.
     */
    private int gender = -1;
    /**
     * Set only by the mobile overload and never reset, so later calls on this object still send it
     * as true.
     */
    public boolean verifyMobile;
    
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ACTION_POST:
                // A null obj posts without an image; anything else is turned into a string and
                // sent as the image.
                if (msg.obj == null) {
                    postRegister(null);
                } else {
                    postRegister(String.valueOf(msg.obj));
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

    public Register(Activity activity) {
        mActivity = activity;
        mProgressDialog = getProgressDialog();
    }

    public void onRegister(String userName, String pwd, String pwd_verify, String email, Bitmap bmp, int gender, ICallback callback) {
        mCallback = callback;
        this.userName = userName;
        this.pwd = pwd;
        this.pwdVerify = pwd_verify;
        this.email = email;
        this.bmp = bmp;
        this.gender = gender;
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
        mHandler.sendEmptyMessage(ACTION_CONVERT_IMAGE);
    }
    
    /**
     * Mobile registration: postRegister also uses the user name as the mobile number, and key is
     * sent with verifyMobile set. This path still runs the image step with whatever bitmap the
     * field holds.
     */
    public void onRegister(String userName, String pwd, String key, ICallback callback) {
        mCallback = callback;
        this.userName = userName;
        this.pwd = pwd;
        this.key = key;
        this.verifyMobile = true;
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
        mHandler.sendEmptyMessage(ACTION_CONVERT_IMAGE);
    }

    private void postRegister(String iamgeStr) {
        RequestRegister request = new RequestRegister();
        request.mEmail = email;
        request.mImage = iamgeStr;
        request.mPassword = pwd;
        request.mRePassword = pwdVerify;
        request.mUserName = userName;
        request.gender = gender;
        request.verifyMobile = verifyMobile;
        // The mobile field receives the user name in both flows.
        request.mobile = userName;
        request.key = key;
        JSONInterface jsonInterface = new JSONInterface();
        jsonInterface.sendRequest(request,
                new JSONInterface.OnResultReceivedListener() {

                    public void onResultReceived(String resultString) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Stays false if the reply is not valid JSON, so the callback then reports
                        // failure along with the raw string.
                        boolean result = false;
                        try {
                            JSONObject json = new JSONObject(resultString);
                            JSONResult registerResult = new JSONResult();
                            registerResult.parseResult(json);
                            result = !registerResult.isError();
                            if (result) {
                                Toast.makeText(mActivity, R.string.register_success, Toast.LENGTH_SHORT).show();
                            } else {
                                String title = mActivity.getString(R.string.alert);
                                String message = mActivity.getString(R.string.register_fail, registerResult.errorMessage);
                                SubmitDialogHelper.getDialog(mActivity, title, message, null).show();
                            }
                        } catch (JSONException e) {
                            LocalLog.e(TAG, "exception onRegister", e);
                        } finally {
                            // Runs in finally, so the caller hears back on success, server error
                            // and parse failure alike.
                            if (mCallback != null) {
                                mCallback.callback(result, resultString);
                            }
                        }
                    }
                });
    }

    /**
     * Built once in the constructor and reused for each registration; setCancelable(false) stops
     * the user from dismissing it while the request runs.
     */
    private ProgressDialog getProgressDialog() {
        String title = mActivity.getResources().getString(R.string.please_wait);
        String message = mActivity.getString(R.string.registering);
        ProgressDialog dialog = new CustomProgressDialog(mActivity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    private void convert() {
        new ConvertTask(bmp, mHandler).execute();
    }
}

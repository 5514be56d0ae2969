/*
 * Wraps a JSONInterface request with an optional progress dialog and turns the reply into
 * callbacks for the caller. Setters for the title, message, cancel behaviour, HTTP method, toast
 * and check options are called before load. The JSONInterface and the dialog are built lazily on
 * the first load and reused after that. A network reply is parsed as a JSON object, or failing
 * that as a JSON array, and reported through ICallback; a local request reports a file path and
 * progress percentages. cancel stops the request and dismisses the dialog.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.IProgressCallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.business.JSONResult;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.NetworkHelper;
import com.eldarix.happypingpang.android.widget.CustomProgressDialog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class Load {
    private static final String TAG = "VsListLoad";

    /**
     * Created lazily in load and null until then, which is why setHttpMethod also keeps the method
     * in httpMethod.
     */
    private JSONInterface mJsonInterface;
    private ProgressDialog mProgressDialog;
    private String mProgressTitle;
    private String mProgressMessage;
    private boolean mCancelable = false;
    private boolean mIfShowToast = true;
    /**
     * Error text from the latest parsed object reply; it is left unchanged when the reply is an
     * array or not JSON.
     */
    private String mErrorMessage = null;

    private String httpMethod;

    private boolean mNoCheck = false;
    /**
     * Defaults to false, so the dialog is built but not shown unless
     * setProgressDialogVisiility(true) is called before load.
     */
    private boolean ifShowProgress;

    public Activity mActivity;

    public Load(Activity activity) {
        mActivity = activity;
    }

    public void setProgressTitle(String title) {
        mProgressTitle = title;
    }

    public void setProgressMessage(String msg) {
        mProgressMessage = msg;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    /**
     * Applies the method now if the interface exists, and keeps it for an interface created later
     * in load.
     */
    public void setHttpMethod(String method) {
        if (mJsonInterface != null) {
            mJsonInterface.setHttpMethod(method);
        }
        httpMethod = method;
    }

    /**
     * 加载接口，
     * 
     * @param request
     *            发起请求的请求封装，做用于本地缓存
     */
    public void load(final JSONRequest request, final ICallback callback) {
        // Network request with no progress callback; passing false for isLocal routes it to
        // sendRequest.
        load(request, callback, null, false);
    }

    public void load(final JSONRequest request, final ICallback callback, final IProgressCallback progressCallback, boolean isLocal) {
        // Everything below runs only when NetworkHelper.showNetworkPrompt returns true, given
        // whether a cached reply exists for this request. When it returns false, no request is
        // sent and no callback fires.
        boolean needShowProgress = NetworkHelper.showNetworkPrompt(mActivity, JSONInterface.hasCache(request));
        if (needShowProgress) {
            if (mJsonInterface == null) {
                mJsonInterface = new JSONInterface();
                // Applies a method that was set through setHttpMethod before the interface
                // existed.
                if (!TextUtils.isEmpty(httpMethod)) {
                    mJsonInterface.setHttpMethod(httpMethod);
                }
            }

            // The dialog is configured only once, so title, message or cancelable changes made
            // after the first load do not reach it.
            if (mProgressDialog == null) {
                mProgressDialog = new CustomProgressDialog(mActivity);
                if (mProgressTitle == null) {
                    mProgressDialog.setTitle(R.string.please_wait);
                } else {
                    mProgressDialog.setTitle(mProgressTitle);
                }

                if (mProgressMessage == null) {
                    mProgressDialog.setMessage(mActivity.getString(R.string.loading));
                } else {
                    mProgressDialog.setMessage(mProgressMessage);
                }

                mProgressDialog.setCancelable(mCancelable);
                // Cancelling the dialog also cancels the request, through cancel().
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                        dialog.dismiss();
                    }
                });
            }
            if (ifShowProgress) {
                mProgressDialog.show();
            }

            // isLocal selects sendLocalRequest, whose result is a file path with progress updates,
            // instead of a network request whose result is JSON text.
            if (isLocal) {
                mJsonInterface.sendLocalRequest(request, new JSONInterface.OnLocalResultReceivedListener() {
                    @Override
                    public void onLocalResultReceived(String result) {
                        // Drops the result when the activity is gone or finishing, so no dialog or
                        // toast touches a dead window and the callback is not called.
                        if (mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // A null path is reported only with a toast; the callback is not called.
                        if (result == null) {
                            Toast.makeText(mActivity, "没有SD卡！", Toast.LENGTH_LONG).show();
                        } else {
                            File file = new File(result);
                            // Success means a file exists at the returned path; the callback
                            // receives the path either way.
                            boolean ifSuccess = file.exists() ? true : false;
                            callback.callback(ifSuccess, result);
                        }
                    }

                }, new JSONInterface.OnLocalProgressListener() {
                    @Override
                    public void onProgress(int percent) {
                        if (progressCallback != null) {
                            progressCallback.progressCallback(percent);
                        }
                        // Each progress update replaces the dialog message with the percentage, so
                        // 42 becomes "42%". This happens even when the dialog is not showing.
                        mProgressDialog.setMessage(new StringBuilder(String.valueOf(percent)).append("%").toString());
                    }
                });
            } else {
                mJsonInterface.sendRequest(request, new JSONInterface.OnResultReceivedListener() {

                    @Override
                    public void onResultReceived(String result) {
                        if (mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // With mNoCheck set, the reply is passed on unparsed, with ifSuccess
                        // false, and no toast or errorMessage update happens.
                        if (mNoCheck) {
                            callback.callback(false, result);
                        } else {
                            boolean isOk = true;
                            boolean isObject = false;
                            JSONObject json = null;
                            JSONArray array = null;
                            try {
                                json = new JSONObject(result);

                                JSONResult jr = new JSONResult();
                                isOk = jr.parseResult(json);
                                mErrorMessage = jr.errorMessage;
                                // 提示服务器错误
                                if (!isOk && mIfShowToast) {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.result_from_net_error, jr.errorMessage),
                                            Toast.LENGTH_SHORT).show();
                                }
                                isObject = true;
                            } catch (Exception e) {
                                // If the reply is not an object, it is tried as a JSON array; any
                                // array counts as success because it carries no status fields. A
                                // null reply fails both parses and is reported with isOk false.
                                LocalLog.e(TAG, "onResultReceived() exception, not a json object", e);

                                try {
                                    array = new JSONArray(result);
                                    isOk = true;
                                } catch (Exception x) {
                                    LocalLog.e(TAG, "onResultReceived() exception, not a json array", e);
                                    x.printStackTrace();
                                    isOk = false;
                                }
                            } finally {
                                // The finally block always makes two callbacks: first with the raw
                                // text, then with the parsed value. When both parses fail, the
                                // second callback receives a null array.
                                callback.callback(isOk, result);
                                // 只有成功解析为对象时回调对象，否则回调数组
                                if (isObject) {
                                    callback.callback(isOk, result, json);
                                } else {
                                    callback.callback(isOk, result, array);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public void setProgressDialogVisiility(boolean visiblity) {
        this.ifShowProgress = visiblity;
    }

    public void cancel() {
        // Works before any load because both fields are null-checked, and an interface that is
        // already cancelled is not cancelled again.
        if (mJsonInterface != null && !mJsonInterface.isCanceled()) {
            mJsonInterface.cancel();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 默认会提示网络错误
     * 
     * @param ifShowToast
     */
    public void ifShowToast(boolean ifShowToast) {
        mIfShowToast = ifShowToast;
    }

    public void ifNoCheck(boolean noCheck) {
        mNoCheck = noCheck;
    }

    public String errorMessage() {
        // Null until an object reply has been parsed; MatchLoad reads it through its own
        // errorMessage.
        return mErrorMessage;
    }
}

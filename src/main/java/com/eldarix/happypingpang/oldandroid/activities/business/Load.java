/*
 * Wraps a JSONInterface request with an optional progress dialog, result checking and error
 * toasts, and reports the outcome to an ICallback. Setters control the dialog title, message and
 * cancelability, the HTTP method, toast display and whether checking is skipped. The interface and
 * dialog are created lazily on the first load and reused, so dialog settings changed after that
 * call have no effect. load either sends a local request, whose result is a file path checked for
 * existence and whose progress updates the dialog message, or a network request whose reply is
 * parsed as a JSON object, falling back to a JSON array; cancel stops the interface and closes the
 * dialog.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.IProgressCallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.JSONResult;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.NetworkHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class Load {
	
	private static final String TAG = "VsListLoad";

	/**
	 * Checked in both result listeners: once this activity is finishing, a reply is dropped
	 * without calling the callback.
	 */
	public Activity mActivity;
	
	private boolean ifShowProgress;
	private JSONInterface mJsonInterface;
	private CustomProgressDialog mProgressDialog;
	private String mProgressTitle;
	private String mProgressMessage;
	private boolean mCancelable = false;
	private String httpMethod;
	private boolean mIfShowToast = true;
	
	/**
	 * Server error text from the last reply that parsed as a JSON object, read through
	 * errorMessage; unchanged when a reply fails to parse.
	 */
	private String mErrorMessage = null;
	
	/**
	 * When true, network replies skip all parsing and the callback gets flag false with the raw
	 * text.
	 */
	private boolean mNoCheck = false;
	
	public Load(Activity context) {
		
		mActivity = context;
	}
	
	public void setProgressTitle(String title) {
		
		mProgressTitle = title;
	}
	
	public void setProgressMessage(String message) {
		
		mProgressMessage = message;
	}
	
	public void setCancelable(boolean cancelAble) {
		
		mCancelable = cancelAble;
	}
	
	/**
	 * Applies at once to an existing interface and is stored so that an interface created later in
	 * load gets it too.
	 */
	public void setHttpMethod(String method) {
		
		if (mJsonInterface != null) {
			mJsonInterface.setHttpMethod(method);
		}
		httpMethod = method;
	}
	
	public void load(final JSONRequest request, final ICallback callback) {
		
		load(request, callback, null, false);
	}
	
	public void load(JSONRequest request, final ICallback callback,
			final IProgressCallback progressCallback, boolean isLocal) {
		
		// The request's cache state goes to the network prompt; a false return ends load without
		// showing the dialog or calling the callback.
		if (!NetworkHelper.showNetworkPrompt(mActivity, JSONInterface.hasCache(request))) {

			return;
		}

		if (mJsonInterface == null) {

			mJsonInterface = new JSONInterface();
			if (!TextUtils.isEmpty(httpMethod))
				mJsonInterface.setHttpMethod(httpMethod);
		}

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
			// Back-key cancelation follows mCancelable as set before the first load; when it
			// happens, the listener runs cancel() to stop the request.
			mProgressDialog.setCancelable(mCancelable);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel();
					dialog.dismiss();
				}
			});
		}

		// Off by default, so callers must call setProgressDialogVisiility(true), as BuddyManager
		// does, for the dialog to appear.
		if (ifShowProgress) {
			mProgressDialog.show();
		}
		if (isLocal) {
			mJsonInterface.sendLocalRequest(request, new JSONInterface.OnLocalResultReceivedListener() {

                @Override
                public void onLocalResultReceived(String result) {
                    // A reply that arrives while the activity is finishing is discarded, so no
                    // toast or callback reaches a closing screen.
                    if (mActivity == null || mActivity.isFinishing()) {
                        return;
                    }
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // For a local request, success means the file at the returned path exists; a
                    // null path is taken as no SD card and only shows a toast, with no callback.
                    if (result != null) {
                        boolean flag = false;
                        File file = new File(result);
                        if (file != null) {
                            flag = file.exists();
                        }
                        callback.callback(flag, result);
                    } else {
                        Toast.makeText(mActivity, "没有SD卡！", Toast.LENGTH_LONG).show();
                    }
                }

            }, new JSONInterface.OnLocalProgressListener() {

                @Override
                public void onProgress(int value) {

                    if (progressCallback != null) {
                        progressCallback.progressCallback(value);
                    }
                    // For example, a progress value of 45 sets the dialog message to "45%".
                    mProgressDialog.setMessage(value + "%");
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
                    boolean flag = true;
                    if (mNoCheck) {
                        flag = false;
                        callback.callback(flag, result);
                    } else {
                        JSONObject jsonObject = null;
                        JSONArray jsonArray = null;
                        // parsed JSON object or array handed to the callback
                        Object data = null;
                        // Object replies get their flag from JSONResult.parseResult, and a false
                        // flag shows the server error in a toast unless toasts are turned off.
                        // Example: a body "[1,2]" fails as an object, parses as an array and is
                        // reported with flag true; a body "oops" fails both and is reported with
                        // flag false and null data.
                        try {
                            jsonObject = new JSONObject(result);
                            JSONResult jsonResult = new JSONResult();
                            flag = jsonResult.parseResult(jsonObject);
                            mErrorMessage = jsonResult.errorMessage;
                            if (!flag && mIfShowToast) {
                                Toast.makeText(mActivity,
                                        mActivity.getString(R.string.result_from_net_error,
                                                jsonResult.errorMessage), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            data = jsonObject;
                        } catch (Exception e) {
                            LocalLog.e(TAG, "onResultReceived() exception, not a json object", e);
                            flag = false;
                            try {
                                jsonArray = new JSONArray(result);
                                data = jsonArray;
                                flag = true;
                            } catch (Exception e1) {
                                LocalLog.e(TAG, "onResultReceived() exception, not a json array", e);
                                e1.printStackTrace();
                            }
                        } finally {
                            // Because this is in finally, every checked reply reaches both
                            // callback forms, the two-argument form first and then the form
                            // carrying the parsed data.
                            callback.callback(flag, result);
                            callback.callback(flag, result, data);
                        }

                    }

                }
            });
		}
	}

	public void setProgressDialogVisiility(boolean visible) {

		ifShowProgress = visible;
	}
	
	/**
	 * Either field may still be null if load never ran, so each is checked before use.
	 */
	public void cancel() {
		
		if (mJsonInterface != null && !mJsonInterface.isCanceled()) {
			mJsonInterface.cancel();
		}
		
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			
			mProgressDialog.dismiss();
		}
	}

	public void ifShowToast(boolean show) {
		
		mIfShowToast = show;
	}
	
	public void ifNoCheck(boolean noCheck) {
		 
		mNoCheck = noCheck;
	}

	/**
	 * Returns the message from the most recent reply that parsed as an object, or null if there
	 * has been none.
	 */
	public String errorMessage() {
		
		return mErrorMessage;
	}
}

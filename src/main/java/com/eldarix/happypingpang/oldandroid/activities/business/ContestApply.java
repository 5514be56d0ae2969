/*
 * Submits and cancels contest applications for a user while a blocking progress dialog stays on
 * screen during the JSONInterface request. Both apply overloads follow the same steps: check the
 * network, require a positive user id (or show the login prompt and stop), build a fresh
 * JSONInterface, prepare and show the dialog, then send a RequestApply and parse the reply in the
 * listener. Each parsed reply sets mIfSuccess, which isSuccess reports, so that flag reflects only
 * the latest handled reply. The dialog is created once and reused by later calls.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.utils.LoginAlertDialog;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.Profile;
import com.eldarix.happypingpang.oldandroid.business.RequestApply;
import com.eldarix.happypingpang.oldandroid.business.RequestCancelApply;
import com.eldarix.happypingpang.oldandroid.business.ResultApply;
import com.eldarix.happypingpang.oldandroid.business.UnKnownValue;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ContestApply {
	
	private static final String TAG = "ContestApply";
	
	private CustomProgressDialog mProgressDialog;
	private JSONInterface mJsonInterface;
	private Activity mActivity;
	
	/**
	 * Outcome of the last reply handled by any request method; false until a reply arrives, and
	 * left as it was when parsing the reply throws.
	 */
	private boolean mIfSuccess;

	/**
	 * Being private, it leaves the Activity constructor as the only way to build an instance; the
	 * dialog, toasts and network prompt all use mActivity.
	 */
	private ContestApply() {
		
	}
	
	public ContestApply(Activity activity) {
		
		mActivity = activity;
	}
	
	/**
	 * Doubles entry: buddyId is sent as the partner, the request type is fixed to "double" and the
	 * app's uuid fills the unique field.
	 */
	public void apply(int contestId, int buddyId, final ICallback callback) {
		
		// When this returns false nothing is sent and the callback is not called.
		if (NetworkHelper.showNetworkPrompt(mActivity, false)) {
			int userId = 0;
			if (SportsApp.mAppInstance.isLogined()) {
				userId = SportsApp.mAppInstance.mAccount.mUser.id;
			}
			// userId stays 0 unless isLogined is true, so a logged-out user reaches the login
			// dialog instead of a request.
			if (userId <= 0) {
				new LoginAlertDialog(mActivity).getAlertDialog().show();
				return;
			}
			
			Profile profile = SportsApp.mAppInstance.mAccount.mUser.profile;
			if (profile != null)
				UnKnownValue.ifUnknown(profile.fullname);
			
			initJson(callback);
			initProgress(R.string.alert, R.string.applying);
			mProgressDialog.show();
			
			RequestApply requestApply = new RequestApply("double");
			requestApply.mContestId = contestId;
			requestApply.mUserId = userId;
			requestApply.doublePlayerId = buddyId;
			requestApply.unique = SportsApp.uuid;
			
			mJsonInterface.sendRequest(requestApply, new JSONInterface.OnResultReceivedListener() {
				
				@Override
				public void onResultReceived(String result) {
					
					// parseResult decides success; on false the server's errorMessage is shown in
					// a short toast, and the callback still receives the raw reply.
					ResultApply resultApply = new ResultApply();
					boolean flag = false;
					try {
						JSONObject jsonObject = new JSONObject(result);
						flag = resultApply.parseResult(jsonObject);
						mIfSuccess = flag;
						if (!flag) {
							Toast.makeText(mActivity, "提交失败！ " + resultApply.errorMessage, Toast.LENGTH_SHORT).show();
						}
						if (callback != null)
							callback.callback(flag, result);
					} catch (JSONException e) {
						Toast.makeText(mActivity, "数据出错！", Toast.LENGTH_SHORT).show();
						LocalLog.e(TAG, "onResultReceived() exception", e);
					} catch (Exception e) {
						Toast.makeText(mActivity, "数据出错！", Toast.LENGTH_SHORT).show();
						LocalLog.e(TAG, "onResultReceived() exception", e);
					}
					// Reached after every outcome, including both exception paths, so the dialog
					// never stays up after a reply.
					mProgressDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Team entry: a non-null members string sets the type to "team", while a null one leaves the
	 * type null; teamId is sent as given.
	 */
	public void apply(int contestId, String members, final int teamId, final ICallback callback) {
		
		if (NetworkHelper.showNetworkPrompt(mActivity, false)) {
			int userId = 0;
			if (SportsApp.mAppInstance.isLogined()) {
				userId = SportsApp.mAppInstance.mAccount.mUser.id;
			}
			if (userId <= 0) {
				new LoginAlertDialog(mActivity).getAlertDialog().show();
				return;
			}
			
			Profile profile = SportsApp.mAppInstance.mAccount.mUser.profile;
			if (profile != null)
				UnKnownValue.ifUnknown(profile.fullname);
			
			initJson(callback);
			initProgress(R.string.alert, R.string.applying);
			mProgressDialog.show();
			
			String type = null;
			if (members != null) {
				type = "team";
			}
			RequestApply requestApply = new RequestApply(type);
			requestApply.mContestId = contestId;
			requestApply.mUserId = userId;
			requestApply.mMembers = members;
			requestApply.mTeamId = teamId;
			requestApply.unique = SportsApp.uuid;
			
			mJsonInterface.sendRequest(requestApply, new JSONInterface.OnResultReceivedListener() {
				
				@Override
				public void onResultReceived(String result) {
					
					ResultApply resultApply = new ResultApply();
					boolean flag = false;
					try {
						JSONObject jsonObject = new JSONObject(result);
						flag = resultApply.parseResult(jsonObject);
						mIfSuccess = flag;
						if (!flag) {
							Toast.makeText(mActivity, "提交失败！ " + resultApply.errorMessage, Toast.LENGTH_SHORT).show();
						}
						if (callback != null)
							callback.callback(flag, result);
					} catch (JSONException e) {
						Toast.makeText(mActivity, "数据出错！", Toast.LENGTH_SHORT).show();
						LocalLog.e(TAG, "onResultReceived() exception", e);
					} catch (Exception e) {
						Toast.makeText(mActivity, "数据出错！", Toast.LENGTH_SHORT).show();
						LocalLog.e(TAG, "onResultReceived() exception", e);
					}
					mProgressDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Sends a team id of 0 through the full overload.
	 */
	public void cancelApply(int contestId, int userId, ICallback callback) {
		
		cancelApply(contestId, userId, 0, callback);
	}
	
	/**
	 * Unlike apply, the user id comes from the caller and there is no login check; success is read
	 * directly from the reply's boolean "result" field rather than through a result parser.
	 */
	public void cancelApply(int contestId, int userId, int teamId, final ICallback callback) {
		
		if (NetworkHelper.showNetworkPrompt(mActivity, false)) {
			initJson(callback);
			initProgress(R.string.alert, R.string.cancel_applying);
			mProgressDialog.show();
			
			RequestCancelApply requestCancel = new RequestCancelApply();
			requestCancel.mContestId = contestId;
			requestCancel.mUserId = userId;
			requestCancel.mTeamId = teamId;
			
			mJsonInterface.sendRequest(requestCancel, new JSONInterface.OnResultReceivedListener() {
				
				@Override
				public void onResultReceived(String result) {
					
					// The dialog is closed before parsing, so it goes away even when parsing
					// fails.
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					try {
						
						JSONObject jsonObject = new JSONObject(result);
						boolean flag = jsonObject.getBoolean("result");
						if (flag) {
							mIfSuccess = true;
							callback.callback(true, result);
						} else {
							mIfSuccess = false;
							callback.callback(false, result);
						}
					} catch (Exception e) {
						callback.callback(false, "{\"result\":false,\"message\":\"没有网络连接！\"}");
					}
				}
			});
		}
	}
	
	/**
	 * Builds a new JSONInterface on each call with timeouts of 60000 and 90000 ms, replacing the
	 * interface of any earlier request.
	 */
	private void initJson(ICallback callback) {
		
		mJsonInterface = new JSONInterface();
		mJsonInterface.setTimeOut(60000, 90000);
	}
	
	/**
	 * Creates the dialog on first use and afterwards only refreshes it; the title is always
	 * please_wait and the message comes from the given resource id.
	 */
	private void initProgress(int title, int message) {
		
		if (mProgressDialog == null) {
			
			mProgressDialog = new CustomProgressDialog(mActivity);
            mProgressDialog.setTitle(R.string.please_wait);
            mProgressDialog.setMessage(mActivity.getString(message));
            mProgressDialog.setCancelable(false);
            // The listener cancels the current mJsonInterface only when it is not already
            // canceled, then dismisses the dialog and toasts.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (!mJsonInterface.isCanceled()) {
                        mJsonInterface.cancel();
                        mProgressDialog.dismiss();
                        Toast.makeText(mActivity, "任务取消", Toast.LENGTH_SHORT).show();
                    }
                }
            });
		} else {
			
			mProgressDialog.setTitle(R.string.please_wait);
            mProgressDialog.setMessage(mActivity.getString(message));
		}
	}
	
	/**
	 * Reports the outcome of the last handled reply, not that of a request still pending.
	 */
	public boolean isSuccess() {
		
		return mIfSuccess;
	}
}

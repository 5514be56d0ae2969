/*
 * Submits and withdraws contest registrations. Each apply overload checks the network and requires
 * a logged-in user; without one it shows the login dialog and stops. It then shows a progress
 * dialog, sends a RequestApply through a fresh JSONInterface, parses the reply with ResultApply,
 * toasts on failure and reports to the callback. cancelApply follows the same path with
 * RequestCancelApply but reads the "result" boolean directly. mProgressDialog is created once and
 * reused across calls, and mIfSuccess keeps the outcome of the last parsed reply for isSuccess.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.utils.LoginAlertDialog;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.Profile;
import com.eldarix.happypingpang.android.business.RequestApply;
import com.eldarix.happypingpang.android.business.RequestCancelApply;
import com.eldarix.happypingpang.android.business.ResultApply;
import com.eldarix.happypingpang.android.business.UnKnownValue;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.NetworkHelper;
import com.eldarix.happypingpang.android.widget.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 报名
 * 
 */
public class ContestApply {
    private static final String TAG = "ContestApply";
    private JSONInterface mJsonInterface;
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private boolean mIfSuccess;

    /**
     * Keeps the class from being built without an Activity, which every method needs for dialogs
     * and toasts.
     */
    private ContestApply() {
    }

    public ContestApply(Activity activity) {
        mActivity = activity;
    }
    
    public void apply(final int contestId, final int doublePlayerId, final ICallback callback){
        // When showNetworkPrompt reports no network the method returns at once: no dialog, no
        // request, and the callback is never called.
        if (!NetworkHelper.showNetworkPrompt(mActivity, false)) {
            // No network.
            return;
        }

        // userId stays 0 when not logged in; any id of 0 or below is treated as no user.
        int userId = 0;
        if (SportsApp.mAppInstance.isLogined()) {
            userId = SportsApp.mAppInstance.mAccount.mUser.id;
        }

        if (userId <= 0) {
            AlertDialog dialog = new LoginAlertDialog(mActivity).getAlertDialog();
            dialog.show();
            return;
        } else {
            Profile profile = SportsApp.mAppInstance.mAccount.mUser.profile;
            // The branch body is empty, so an unknown full name does not stop the apply.
            if (profile != null && UnKnownValue.ifUnknown(profile.fullname)) {
                // unknown name.
            }
        }

        // Apply.
        initJson(callback);
        // initProgress must run before show() because it creates the dialog on first use.
        initProgress(R.string.alert, R.string.applying);
        mProgressDialog.show();
        // Type "double" sends doublePlayerId along with the applicant's id.
        RequestApply request = new RequestApply("double");
        request.mContestId = contestId;
        request.mUserId = userId;
        request.doublePlayerId = doublePlayerId;
        request.unique = SportsApp.uuid;

        mJsonInterface.sendRequest(request, new JSONInterface.OnResultReceivedListener() {

            @Override
            public void onResultReceived(String result) {
                ResultApply dataApply = new ResultApply();
                JSONObject js;
                try {
                    js = new JSONObject(result);
                    // parseResult returns the ok flag; on failure the server text is in
                    // errorMessage and is shown in the toast.
                    boolean isOk = dataApply.parseResult(js);
                    mIfSuccess = isOk;
                    if (!isOk) {
                        Toast.makeText(mActivity, "提交失败！ " + dataApply.errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    // The callback is skipped when the reply is not valid JSON or parsing throws;
                    // only the error toast appears, and mIfSuccess keeps its previous value.
                    if(callback != null) {
                        callback.callback(isOk, result);
                    }
                } catch (JSONException e) {
                    Toast.makeText(mActivity, "数据出错！", Toast.LENGTH_SHORT).show();
                    LocalLog.e(TAG, "onResultReceived() exception", e);
                } catch (Exception e) {
                    Toast.makeText(mActivity, "数据出错！", Toast.LENGTH_SHORT).show();
                    LocalLog.e(TAG, "onResultReceived() exception", e);

                }
                // Reached on success and after both catch blocks, since neither rethrows, so the
                // dialog is always closed once a reply arrives.
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * 报名
     * 
     * @param contestId
     *            比赛编号
     * @param members
     *            队员列表
     * @param teamId
     *            已经存在的队伍id
     */
    public void apply(final int contestId, final String members, final int teamId, final ICallback callback) {
        if (!NetworkHelper.showNetworkPrompt(mActivity, false)) {
            // No network.
            return;
        }

        int userId = 0;
        if (SportsApp.mAppInstance.isLogined()) {
            userId = SportsApp.mAppInstance.mAccount.mUser.id;
        }

        if (userId <= 0) {
            AlertDialog dialog = new LoginAlertDialog(mActivity).getAlertDialog();
            dialog.show();
            return;
        } else {
            Profile profile = SportsApp.mAppInstance.mAccount.mUser.profile;
            if (profile != null && UnKnownValue.ifUnknown(profile.fullname)) {
                // unknown name.
            }
        }

        // Apply.
        initJson(callback);
        initProgress(R.string.alert, R.string.applying);
        mProgressDialog.show();
        // The type is "team" only when members are given; with null members the type is null and
        // teamId is sent as passed, e.g. apply(5, null, 0, cb) sends contest 5 with team id 0.
        RequestApply request = new RequestApply(members != null ? "team" : null);
        request.mContestId = contestId;
        request.mUserId = userId;
        request.mMembers = members;
        request.mTeamId = teamId;
        request.unique = SportsApp.uuid;

        mJsonInterface.sendRequest(request, new JSONInterface.OnResultReceivedListener() {

            @Override
            public void onResultReceived(String result) {
                ResultApply dataApply = new ResultApply();
                JSONObject js;
                try {
                    js = new JSONObject(result);
                    boolean isOk = dataApply.parseResult(js);
                    mIfSuccess = isOk;
                    if (!isOk) {
                        Toast.makeText(mActivity, "提交失败！ " + dataApply.errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    if (callback != null) {
                        callback.callback(isOk, result);
                    }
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

    public void cancelApply(final int contestId, final int userId, final ICallback iCallback) {
        // A team id of 0 is used for an individual withdrawal.
        cancelApply(contestId, userId, 0, iCallback);
    }

    public void cancelApply(final int contestId, final int userId, final int teamId, final ICallback iCallback) {
        // No login check here; the caller supplies userId.
        if (!NetworkHelper.showNetworkPrompt(mActivity, false)) {
            // No network.
            return;
        }
        
        initJson(iCallback);
        initProgress(R.string.alert, R.string.cancel_applying);
        mProgressDialog.show();
        RequestCancelApply request = new RequestCancelApply();
        request.mContestId = contestId;
        request.mUserId = userId;
        request.mTeamId = teamId;

        mJsonInterface.sendRequest(request, new JSONInterface.OnResultReceivedListener() {

            @Override
            public void onResultReceived(String result) {
                // The dialog is closed before parsing, and only if still showing.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                
                try{
                    JSONObject obj = new JSONObject(result);
                    // getBoolean throws when "result" is missing or not a boolean, which leads to
                    // the catch below.
                    boolean success = obj.getBoolean("result");
                    
                    if (success) {
                        mIfSuccess = true;
                        // Unlike apply, iCallback is called without a null check, so callers must
                        // pass one.
                        iCallback.callback(true, result);
                    }
                    else {
                        mIfSuccess = false;
                        iCallback.callback(false, result);
                    }
                }
                catch (Exception e) {
                    // Any parse failure reaches the callback as a failure with a JSON body of the
                    // same shape, carrying a no-network message.
                    iCallback.callback(false, "{\"result\":false,\"message\":\"没有网络连接！\"}");
                }
            }
        });
    }

    private void initJson(ICallback callback) {
        mJsonInterface = new JSONInterface();
        // Sets two timeouts, 60 and 90 seconds, on the new interface; a new one per request means
        // the cancel listener always acts on the latest request.
        mJsonInterface.setTimeOut(60000, 90000);
    }

    private void initProgress(int title, int message) {
        // The dialog is built once; later calls only reset its title and message. The title is
        // always R.string.please_wait, and only the message differs between applying and
        // cancelling.
        if (this.mProgressDialog == null) {
            this.mProgressDialog = new CustomProgressDialog(mActivity);
            this.mProgressDialog.setTitle(R.string.please_wait);
            this.mProgressDialog.setMessage(mActivity.getString(message));
            this.mProgressDialog.setCancelable(false);
            this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling stops the current JSONInterface only once; a repeated cancel on
                    // an already cancelled request does nothing.
                    if (!mJsonInterface.isCanceled()) {
                        mJsonInterface.cancel();
                        mProgressDialog.dismiss();
                        Toast.makeText(mActivity, "任务取消", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            this.mProgressDialog.setTitle(R.string.please_wait);
            this.mProgressDialog.setMessage(mActivity.getString(message));
        }

    }

    /**
     * Reflects the last reply that parsed; false before any request and unchanged after a parse
     * error.
     */
    public boolean isSuccess() {
        return mIfSuccess;
    }
}

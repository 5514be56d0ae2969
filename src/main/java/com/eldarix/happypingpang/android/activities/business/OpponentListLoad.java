/*
 * Builds paged opponent-list requests for a contest and sends them through one Load, created on
 * first use, with server-error toasts turned off. Both loaders fill a RequestOpponents with the
 * contest id, page number, page size, the logged-in user's id if there is one, and optional search
 * keywords. The general loader also passes a sign value and uses 20 entries per page; the
 * contest-detail loader uses 7. The action and the page number decide whether the progress dialog
 * shows.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;

import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.RequestOpponents;

import java.io.UnsupportedEncodingException;

public class OpponentListLoad {
    private static final String TAG = "VsListLoad";

    /**
     * Action codes; only ACTION_REFRESH is compared in this class.
     */
    public static final int ACTION_LOAD = 1000;
    public static final int ACTION_REFRESH = 1001;
    public static final int ACTION_SEARCH = 1002;

    public static final int COUNT_PER_PAGE = 20;

    public Activity mActivity;

    public Load mLoad;

    public OpponentListLoad(Activity activity) {
        mActivity = activity;
    }

    public void load(int action, int contestId, int pageNumber, String sign, ICallback callback) {
        // Loads without search keywords.
        load(action, contestId, pageNumber, null, sign, callback);
    }

    /**
     * Contest detail 查询参赛者
     * 
     * @param action
     * @param contestId
     * @param pageNumber
     * @param keyWorkds
     * @param callback
     */
    public void loadByContestDetail(int action, int contestId, int pageNumber, String keyWorkds, ICallback callback) {
        RequestOpponents ro = new RequestOpponents();
        ro.mContestId = contestId;
        ro.mPageNumber = pageNumber;
        // Contest-detail pages hold 7 entries instead of COUNT_PER_PAGE.
        ro.mCountPerpage = 7;

        if (SportsApp.mAppInstance.isLogined()) {
            ro.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
        }

        if (keyWorkds != null && keyWorkds.length() > 0) {
            ro.mSearchKeyWords = keyWorkds;
        }
        if (mLoad == null) {
            mLoad = new Load(mActivity);
            mLoad.ifShowToast(false);
        }

        // Shows the dialog only for a first-page load that is not a refresh. Page 1 with
        // ACTION_LOAD shows it; page 1 with ACTION_REFRESH, or page 2 with any action, does not.
        if (pageNumber <= 1 && action != ACTION_REFRESH) {
            mLoad.setProgressDialogVisiility(true);
        } else {
            mLoad.setProgressDialogVisiility(false);
        }

        mLoad.load(ro, callback);
    }

    public void load(int action, int contestId, int pageNumber, String keyWorkds, String sign, ICallback callback) {
        RequestOpponents ro = new RequestOpponents();
        ro.mContestId = contestId;
        ro.mPageNumber = pageNumber;
        ro.mCountPerpage = COUNT_PER_PAGE;
        ro.sign = sign;

        if (SportsApp.mAppInstance.isLogined()) {
            ro.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
        }

        // Null or empty keywords leave mSearchKeyWords unset.
        if (keyWorkds != null && keyWorkds.length() > 0) {
            try {
                ro.mSearchKeyWords = new String(keyWorkds.getBytes("utf-8"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (mLoad == null) {
            mLoad = new Load(mActivity);
            mLoad.ifShowToast(false);
        }

        // Same dialog rule as in loadByContestDetail.
        if ((pageNumber <= 1) && (action != ACTION_REFRESH)) {
            mLoad.setProgressDialogVisiility(true);
        } else {
            mLoad.setProgressDialogVisiility(false);
        }

        mLoad.load(ro, callback);
    }

    public void cancel() {
        if (mLoad != null) {
            mLoad.cancel();
        }
    }
}

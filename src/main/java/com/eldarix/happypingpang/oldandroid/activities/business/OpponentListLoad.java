/*
 * Builds paged RequestOpponents queries for a contest and sends them through one Load created on
 * first use and kept for later calls, so cancel stops whichever load ran last. Both paths add the
 * user id only when someone is logged in and set the search words only when they are non-empty.
 * The progress dialog is shown only for a first page that is not a refresh.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.app.Activity;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestOpponents;

import java.io.UnsupportedEncodingException;

public class OpponentListLoad {

    private static final String TAG = "VsListLoad";
    public static final int ACTION_LOAD = 1000;
    public static final int ACTION_REFRESH = 1001;
    public static final int ACTION_SEARCH = 1002;
    public static final int COUNT_PER_PAGE = 20;
    public Load mLoad;
    public Activity mActivity;

    public OpponentListLoad(Activity activity) {
        mActivity = activity;
    }

    /**
     * Same as the full load, with no search words.
     */
    public void load(int action, int contestId, int pageNumber, String sign, ICallback callback) {
        load(action, contestId, pageNumber, null, sign, callback);
    }

    public void loadByContestDetail(int action, int contestId, int pageNumber,
            String searchKeyWords,  ICallback callback) {
        final RequestOpponents request = new RequestOpponents();
        request.mContestId = contestId;
        request.mPageNumber = pageNumber;
        // Contest detail pages hold 7 entries instead of COUNT_PER_PAGE and carry no sign.
        request.mCountPerpage = 7;
        if (SportsApp.mAppInstance.isLogined()) {
            request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
        }
        if (searchKeyWords != null && searchKeyWords.length() > 0) {
            request.mSearchKeyWords = searchKeyWords;
        }
        if (mLoad == null) {
            mLoad = new Load(mActivity);
            mLoad.ifShowToast(false);
        }
        // For example, page 1 with ACTION_LOAD shows the dialog, while page 1 with ACTION_REFRESH,
        // or page 3 with any action, loads without it.
        if (pageNumber <= 1 && action != ACTION_REFRESH) {
            mLoad.setProgressDialogVisiility(true);
        } else {
            mLoad.setProgressDialogVisiility(false);
        }
        mLoad.load(request, callback);
    }

    public void load(int action, int contestId, int pageNumber, String searchKeyWords, String sign,
            ICallback callback) {
        final RequestOpponents request = new RequestOpponents();
        request.mContestId = contestId;
        request.mPageNumber = pageNumber;
        request.mCountPerpage = COUNT_PER_PAGE;
        request.sign = sign;
        if (SportsApp.mAppInstance.isLogined()) {
            request.mUserId = SportsApp.mAppInstance.mAccount.mUser.id;
        }
        if (searchKeyWords != null && searchKeyWords.length() > 0) {
            try {
                // Encodes the words as UTF-8 and decodes them again; if that throws, the words
                // stay unset and the request goes out without search words.
                request.mSearchKeyWords = new String(searchKeyWords.getBytes("utf-8"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (mLoad == null) {
            mLoad = new Load(mActivity);
            mLoad.ifShowToast(false);
        }
        if (pageNumber <= 1 && action != ACTION_REFRESH) {
            mLoad.setProgressDialogVisiility(true);
        } else {
            mLoad.setProgressDialogVisiility(false);
        }
        mLoad.load(request, callback);
    }

    /**
     * Does nothing if no load has been started yet.
     */
    public void cancel() {
        if (mLoad != null) {
            mLoad.cancel();
        }
    }

}

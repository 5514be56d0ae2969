/*
 * Filters a list of opponents by nickname on a background thread. It delivers the matches to a
 * handler as a MESSAGE_SEARCH_OK message whose obj is the result list. The search key is the first
 * argument passed to execute.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.eldarix.happypingpang.android.business.Opponent;

import java.util.ArrayList;
import java.util.List;

public class SearchUserName extends AsyncTask<String, String, List<Opponent>> {
    /**
     * Value of msg.what that the handler receives when filtering finishes.
     */
    public static final int MESSAGE_SEARCH_OK = 1;
    private List<Opponent> mOpponentList;
    private Activity mActivity;
    private Handler mHandler;

    public SearchUserName(Activity activity, List<Opponent> list, Handler handler) {
        mOpponentList = list;
        mActivity = activity;
        mHandler = handler;
    }

    @Override
    protected List<Opponent> doInBackground(String... params) {
        // Only the first argument is used, so execute needs at least one string. Matching is a
        // case-sensitive substring test, and an empty key matches every opponent.
        String key = params[0];
        // The caller's list is read on the worker thread without a copy, so it must not change
        // while the task runs.
        List<Opponent> list = mOpponentList;
        List<Opponent> resultList = new ArrayList<Opponent>();
        int size = list.size();
        Opponent opponent;
        for (int i = 0; i < size; ++i) {
            opponent = list.get(i);
            if (opponent.user.profile.nickname.contains(key)) {
                resultList.add(opponent);
            }
        }
        return resultList;
    }

    @Override
    protected void onPostExecute(List<Opponent> result) {
        // onPostExecute runs on the UI thread, and the message goes to the queue of the handler's
        // looper.
        Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_OK);
        msg.obj = result;
        mHandler.sendMessage(msg);
        super.onPostExecute(result);
    }

}

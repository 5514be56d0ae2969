/*
 * Filters an opponent list supplied by the caller on a worker thread, keeping entries whose
 * nickname contains the key. It hands the matches to a Handler as a MESSAGE_SEARCH_OK message with
 * the list in obj.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.eldarix.happypingpang.oldandroid.business.Opponent;

import java.util.ArrayList;
import java.util.List;

public class SearchUserName extends AsyncTask<String, String, List<Opponent>>{
    
    public static final int MESSAGE_SEARCH_OK = 1;
    
    private List<Opponent> mOpponentList;
    private Activity mActivity;
    private Handler mHandler;
    
    public SearchUserName(Activity activity, List<Opponent> opponent, Handler handler) {
        mOpponentList = opponent;
        mActivity = activity;
        mHandler = handler;
    }
    
    protected List<Opponent> doInBackground(String... params) {
        String key = params[0];
        // The caller's list is read directly rather than copied, so it must not change while the
        // task runs.
        List<Opponent> opponentList = mOpponentList;
        List<Opponent> result = new ArrayList<Opponent>();
        int count = opponentList.size();
        for (int i = 0; i < count; i++) {
            Opponent opponent = opponentList.get(i);
            // String.contains is case-sensitive, and an empty key matches every opponent.
            if (opponent.user.profile.nickname.contains(key)) {
                result.add(opponent);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<Opponent> result) {
        Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_OK);
        msg.obj = result;
        mHandler.sendMessage(msg);
        super.onPostExecute(result);
    }

}

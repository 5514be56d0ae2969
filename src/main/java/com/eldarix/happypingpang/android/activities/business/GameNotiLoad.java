/*
 * Decides whether to fetch contest reminders and posts a system notification for upcoming
 * contests. requestNotification reads two account preferences: an on/off flag and the time of the
 * last reminder. It sends the request only when the flag is absent or true and at least a day has
 * passed. A reply that parses as successful goes to mNotiCallback, which counts the comingContests
 * array and shows a notification that opens GamesActivity; a failed reply shows an alert dialog
 * instead. Either way, a non-null reply saves the current time as the last reminder, which starts
 * the next one-day wait.
 */
package com.eldarix.happypingpang.android.activities.business;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.utils.AccountHelper;
import com.eldarix.happypingpang.android.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.eldarix.happypingpang.android.business.JSONResult;
import com.eldarix.happypingpang.android.game.GamesActivity;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.NotificationUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameNotiLoad {
    private static final String TAG = "GameNotiLoad";

    /**
     * Activity used to show the failure dialog and to build the notification and its intent.
     */
    private Activity mContext;
    private JSONInterface mJsonInterface;

    public GameNotiLoad(Activity context) {
        mContext = context;
        mJsonInterface = new JSONInterface();
    }

    public void requestNotification(JSONRequest request) {
        // Starts as true, so a missing or empty flag preference leaves reminders on.
        // Boolean.parseBoolean turns any value other than "true" (case-insensitive) into false.
        boolean isNeed = true;
        AccountHelper helper = SportsApp.mAppInstance.mAccount;
        String gameNoticate = helper.getFromPreference("gane_notification");
        if (gameNoticate != null && gameNoticate.length() > 0) {
            isNeed = Boolean.parseBoolean(gameNoticate);
        }
        if (isNeed) {
            String lastString = helper.getFromPreference("last_game_notificate");
            if (lastString != null && lastString.length() > 0) {
                long last = Long.parseLong(lastString);
                // Example: a reminder saved three hours ago gives 10,800,000 ms, which is below
                // DateUtils.DAY_IN_MILLIS (86,400,000), so no request is sent.
                long current = System.currentTimeMillis();

                if (current - last < DateUtils.DAY_IN_MILLIS) {
                    // 距离上一次提醒的时间不足一天
                    isNeed = false;
                }
            }
        }
        if (isNeed) {
            mJsonInterface.sendRequest(request, new JSONInterface.OnResultReceivedListener() {
    
                @Override
                public void onResultReceived(String result) {
                    try {
                        // A null reply is ignored completely, including the timestamp save, so the
                        // next call may request again without waiting a day.
                        if (result != null) {
                            JSONObject json = new JSONObject(result);
                            JSONResult jr = new JSONResult();
                            boolean isOk = jr.parseResult(json);
                            if (isOk) {
                                // isOk is always true on this branch, so mNotiCallback always
                                // takes its notification path.
                                mNotiCallback.callback(isOk, result);
                            } else {
                                SubmitDialogHelper.getDialog(mContext, R.string.alert, R.string.message_submit_fail, null).show();
                            }
                            // The timestamp is saved for both successful and failed replies, so a
                            // failed reply also starts the one-day wait.
                            AccountHelper helper = SportsApp.mAppInstance.mAccount;
                            Map<String, String> settings = new HashMap<String, String>();
                            settings.put("last_game_notificate", String.valueOf(new Date().getTime()));
                            helper.save(settings);
                        }
                    } catch (Exception e) {
                        // Any parse or dialog error is only logged. If it happens before the save
                        // above, no timestamp is written.
                        LocalLog.e(TAG, "exception", e);
                    }
                }
            });
        }
    }

    /**
     * Receives the raw reply text and parses it a second time to read the contest list.
     */
    private ICallback mNotiCallback = new ICallback() {

        @Override
        public void callback(boolean ifSuccess, String result) {
            if (ifSuccess) {
                NotificationUtils utils = new NotificationUtils(mContext);

                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.optJSONArray("comingContests");
                    int size = array.length();
                    // The notification is posted only for a non-empty array, with the count in its
                    // text; for example, three entries produce a message naming 3 contests.
                    if (size > 0) {
                        Intent intent = new Intent(mContext, GamesActivity.class);
                        utils.showNotification(R.drawable.app_icon, "赛事提醒", "您有" + size + "个新赛事", intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void requestGames(JSONRequest request, final ICallback callback) {
    }
}

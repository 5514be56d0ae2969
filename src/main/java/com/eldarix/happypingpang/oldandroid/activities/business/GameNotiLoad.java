/*
 * Asks the server about upcoming contests at most once a day and turns a non-empty answer into a
 * system notification. requestNotification reads two account preferences: a "gane_notification"
 * flag that can turn the check off, and the time of the last request in milliseconds. Once a reply
 * parses as a JSON object, the current time is saved whether or not the server reports success, so
 * a failed attempt still starts a new 24-hour wait. A successful reply goes to mNotiCallback,
 * which counts the "comingContests" entries and posts a notification that opens GamesActivity.
 */
package com.eldarix.happypingpang.oldandroid.activities.business;

import android.app.Activity;
import android.content.Intent;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.utils.AccountHelper;
import com.eldarix.happypingpang.oldandroid.activities.utils.SubmitDialogHelper;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.business.JSONResult;
import com.eldarix.happypingpang.oldandroid.game.GamesActivity;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.NotificationUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameNotiLoad {

    private static final String TAG = "GameNotiLoad";

    private Activity mContext;
    private JSONInterface mJsonInterface;

    public GameNotiLoad(Activity context) {

        mContext = context;
        mJsonInterface = new JSONInterface();
    }

    public void requestNotification(JSONRequest request) {

        AccountHelper account = SportsApp.mAppInstance.mAccount;

        // A missing or empty value leaves the check on; any other value goes through
        // Boolean.parseBoolean, so only "true", in any letter case, keeps it on.
        String enabled = account.getFromPreference("gane_notification");
        boolean ifSendRequest = true;
        if (enabled != null && enabled.length() > 0) {
            ifSendRequest = Boolean.parseBoolean(enabled);
        }

        if (ifSendRequest) { // 判断是否需要执行程序

            // at most one request per day
            String countDayTime = account.getFromPreference("last_game_notificate");
            if (countDayTime != null && countDayTime.length() > 0) {
                long time = Long.parseLong(countDayTime);
                Date date = new Date();
                long now = date.getTime();
                // Example: a stored time 23 hours ago gives 82800000 ms, below 86400000, so no
                // request is sent; at 25 hours the request goes out.
                long count = now - time;
                if (count < 24 * 3600 * 1000) {
                    ifSendRequest = false;
                }
            }
        }

        if (ifSendRequest) {
            mJsonInterface.sendRequest(request, new JSONInterface.OnResultReceivedListener() {

                @Override
                public void onResultReceived(String result) {
                    // A null reply is ignored entirely and the stored time is not updated, so the
                    // next call tries again.
                    if (result != null) {
                        try {

                            JSONObject jsonObject = new JSONObject(result);
                            JSONResult jsonResult = new JSONResult();
                            boolean flag = jsonResult.parseResult(jsonObject);
                            if (flag) { // 请求成功
                                mNotiCallback.callback(flag, result);
                            } else { // 请求失败
                                // A reply reporting failure shows a submit-failure dialog instead
                                // of a notification.
                                SubmitDialogHelper.getDialog(mContext, R.string.alert, R.string.message_submit_fail, null)
                                        .show();
                            }

                            AccountHelper account = SportsApp.mAppInstance.mAccount;
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("last_game_notificate", String.valueOf(new Date().getTime()));
                            account.save(map);
                        } catch (Exception e) {
                            LocalLog.e(TAG, "exception", e);
                        }
                    }
                }

            });
        }
    }

    /**
     * Receives only successful replies from requestNotification and does nothing when the flag is
     * false.
     */
    private ICallback mNotiCallback = new ICallback() {

        @Override
        public void callback(boolean flag, String result) {

            if (flag) {
                NotificationUtils notifaction = new NotificationUtils(mContext);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.optJSONArray("comingContests");
                    // The notification text embeds this count, for example 3 when comingContests
                    // holds three entries; an empty array posts nothing.
                    int size = jsonArray.length();
                    if (size > 0) {
                        Intent intent = new Intent(mContext, GamesActivity.class);
                        String title = "赛事提醒";
                        String text = "您有" + size + "个新赛事";
                        notifaction.showNotification(R.drawable.app_icon, title, text, intent);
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

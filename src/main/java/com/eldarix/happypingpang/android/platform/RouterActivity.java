/*
 * Turns a deep-link URI into a screen launch through PlatformRouterHelper, choosing the target by
 * the URI's path and passing on its query parameters. Most routes start the target and finish at
 * once. The three for-result routes keep this activity open until onActivityResult relays the
 * outcome to whoever started it. A path that matches no route starts nothing and leaves the
 * activity showing its own layout.
 */
package com.eldarix.happypingpang.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.main.PlatformRouterHelper;

import java.util.ArrayList;

public class RouterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platform_activity_router);
        parseIntent();
    }

    private void parseIntent() {
        // The intent must carry data; the whole URI is logged before routing.
        Uri uri = getIntent().getData();
        Log.i("router", uri.toString());
        /**
         * 快赛页面
         */
        if ("/createfast".equals(uri.getPath())) {
            PlatformRouterHelper.startFastGameCreater(this);
            finish();
            /**
         * 成绩列表页面
         */
        } else if ("/myGame".equals(uri.getPath())) {
            PlatformRouterHelper.startMyGameActivity(this);
            finish();
            /**
         * 赛程页面
         */
        } else if ("/gameTie".equals(uri.getPath())) {
            // Parameter names differ in case between routes, such as gameid here and contestId
            // below, and getQueryParameter is case-sensitive, so a missing or differently cased
            // name yields null.
            String tourId = uri.getQueryParameter("gameid");
            PlatformRouterHelper.startGameTieActivity(this, tourId);
            finish();
            /**
         * 双打选择界面
         */
        } else if ("/shuangdaSelect".equals(uri.getPath())) {
            String contestId = uri.getQueryParameter("contestId");
            String reqId = uri.getQueryParameter("reqId");
            // No finish here: the activity waits for the result that arrives in onActivityResult.
            PlatformRouterHelper.startShuangdaSelectActivityForResult(this, contestId, reqId);
            /**
         * 团体报名界面，我的团体 tab
         */
        } else if ("/teamApply".equals(uri.getPath())) {
            String contestId = uri.getQueryParameter("contestId");
            String eventName = uri.getQueryParameter("contestName");
            String gender = uri.getQueryParameter("gender");
            String reqId = uri.getQueryParameter("reqId");
            // Also a for-result route, so this activity stays open until onActivityResult.
            PlatformRouterHelper.startTeamEnrolledListActivityForResult(this, contestId, eventName, gender, reqId);
            /**
         * 团体报名分组界面
         */
        } else if ("/teamGroup".equals(uri.getPath())) {
            String contestId = uri.getQueryParameter("contestId");
            String eventName = uri.getQueryParameter("contestName");
            String gender = uri.getQueryParameter("gender");
            String reqId = uri.getQueryParameter("reqId");
            // Same for-result pattern as /teamApply with the same parameters, but it opens the
            // enroll screen.
            PlatformRouterHelper.startTeamEnrollActivityForResult(this, contestId, eventName, gender, reqId);
            /**
         * 快赛成绩页面
         */
        } else if ("/fastGame".equals(uri.getPath())) {
            String gameId = uri.getQueryParameter("gameid");
            String gameCategory = uri.getQueryParameter("gameCategory");
            PlatformRouterHelper.startShowFastGameActivity(this, gameId, gameCategory);
            finish();
            /**
         * 赛事对战页面
         */
        } else if ("/showContestVs".equals(uri.getPath())) {
            String contestId = uri.getQueryParameter("contestid");
            String contestName = uri.getQueryParameter("contestName");
            String contestmode = uri.getQueryParameter("contestmode");
            String gameCategory = uri.getQueryParameter("gameCategory");
            ArrayList<String> list = new ArrayList<String>();
            // Each scheme is added only when non-empty, so the list holds zero to two entries;
            // with only secheme2 set it becomes a one-element list holding that value at index 0.
            if(!TextUtils.isEmpty(uri.getQueryParameter("secheme1"))) {
                list.add(uri.getQueryParameter("secheme1"));
            }
            if(!TextUtils.isEmpty(uri.getQueryParameter("secheme2"))) {
                list.add(uri.getQueryParameter("secheme2"));
            }
            PlatformRouterHelper.startContestVsActivity(this, contestId, contestName, contestmode, list, gameCategory);
            finish();
            /**
         * 我的对战
         */
        } else if ("/myVsList".equals(uri.getPath())) {
            PlatformRouterHelper.startMyVsList(this);
            finish();
        } else if ("/myContestVsList".equals(uri.getPath())) {
            /**
         * 赛事视频列表、成绩列表跳转
         */
            String contestId = uri.getQueryParameter("contestid");
            String gameName = uri.getQueryParameter("gameName");
            String contestName = uri.getQueryParameter("contestName");
            String contestmode = uri.getQueryParameter("contestmode");
            PlatformRouterHelper.startContestVsList(this, contestId, gameName, contestName, contestmode);
            finish();
            /**
         * 登录
         */
        } else if ("/goLogin".equals(uri.getPath())) {
            PlatformRouterHelper.startLogin(this);
            finish();
        }   else if ("/userCard".equalsIgnoreCase(uri.getPath())) {
            // userid is passed as null when the parameter is absent.
            PlatformRouterHelper.startUserCardActivity(this, uri.getQueryParameter("userid"));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the child's result code and data straight back to this activity's caller, then
        // closes.
        setResult(resultCode, data);
        finish();
    }
}

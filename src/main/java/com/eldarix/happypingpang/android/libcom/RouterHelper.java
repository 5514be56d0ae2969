package com.eldarix.happypingpang.android.libcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class RouterHelper {
    /**
     * Path-only routes like this one carry no arguments.
     */
    public static void startMyGameActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example/" + "myGame"));
        context.startActivity(intent);
    }

    public static void startCreateFastActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example/" + "createfast"));
        context.startActivity(intent);
    }

    public static void startGameTieActivity(Context context, String gameid) {
        StringBuilder sb = new StringBuilder();
        sb.append("appscheme://router.demo-host.example/").append("gameTie");
        // Produces, for example, .../gameTie?gameid=42; a null gameid is appended as the text
        // "null".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.append("?gameid=").append(gameid).toString()));
        context.startActivity(intent);
    }

    /**
     * request_code travels twice: as the reqId query parameter and, parsed by Integer.valueOf, as
     * the startActivityForResult code. It must therefore be a decimal int string, or
     * NumberFormatException is thrown after the URI is built. The answer comes back to the
     * caller's onActivityResult under that same code.
     */
    public static void startShuangdaSelectActivity(Activity context, String contestid, String request_code) {
        StringBuilder sb = new StringBuilder();
        sb.append("appscheme://router.demo-host.example/").append("shuangdaSelect");
        sb.append("?").append("contestId").append("=").append(contestid);
        sb.append("&").append("reqId").append("=").append(request_code);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        context.startActivityForResult(intent, Integer.valueOf(request_code));
    }

    /**
     * Uses the same query layout and request-code rule as startTeamEnrollActivity and differs only
     * in the teamApply path, so for example contestName "Open" and gender "1" give
     * ...&contestName=Open&gender=1&reqId=....
     */
    public static void startTeamEnrolledListActivity(Activity context, String contestid, String contestname, String gender, String request_code) {
        StringBuilder sb = new StringBuilder();
        sb.append("appscheme://router.demo-host.example/").append("teamApply");
        sb.append("?").append("contestId").append("=").append(contestid);
        sb.append("&").append("contestName").append("=").append(contestname);
        sb.append("&").append("gender").append("=").append(gender);
        sb.append("&").append("reqId").append("=").append(request_code);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        context.startActivityForResult(intent, Integer.valueOf(request_code));
    }

    /**
     * The teamGroup route; contest id is sent under the camel-case key contestId, as in the other
     * enrollment routes.
     */
    public static void startTeamEnrollActivity(Activity context, String contestid, String contestname, String gender, String request_code) {
        StringBuilder sb = new StringBuilder();
        sb.append("appscheme://router.demo-host.example/").append("teamGroup");
        sb.append("?").append("contestId").append("=").append(contestid);
        sb.append("&").append("contestName").append("=").append(contestname);
        sb.append("&").append("gender").append("=").append(gender);
        sb.append("&").append("reqId").append("=").append(request_code);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        context.startActivityForResult(intent, Integer.valueOf(request_code));
    }

    /**
     * The receiver gets two parameters, gameid and gameCategory, both appended as given, with null
     * becoming "null".
     */
    public static void startShowFastGameActivity(Context context, String gameid, String gameCategory) {
        StringBuilder sb = new StringBuilder();
        sb.append("appscheme://router.demo-host.example/").append("fastGame");
        sb.append("?").append("gameid").append("=").append(gameid);
        sb.append("&").append("gameCategory").append("=").append(gameCategory);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        context.startActivity(intent);
    }

    /**
     * The contest id key here is lowercase contestid, unlike contestId in the enrollment routes,
     * so the receiver must read this exact spelling.
     */
    public static void startContestVSListActivity(Activity activity, String tourneyId, String tourneyName, String tourneyMode, ArrayList<String> sechemeIds, String gameCategory) {
        StringBuilder sb = new StringBuilder();
        sb.append("appscheme://router.demo-host.example/").append("showContestVs");
        sb.append("?").append("contestid").append("=").append(tourneyId);
        sb.append("&").append("contestName").append("=").append(tourneyName);
        sb.append("&").append("contestmode").append("=").append(tourneyMode);
        sb.append("&").append("gameCategory").append("=").append(gameCategory);
        // Scheme ids become numbered parameters secheme1, secheme2 and so on. Empty entries and
        // the literal "null" are skipped without taking a number, so ["a", null, "b"] yields
        // secheme1=a&secheme2=b.
        if (sechemeIds != null) {
            int i = 1;
            for (String id : sechemeIds) {
                if (TextUtils.isEmpty(id) || "null".equals(id)) {
                    continue;
                }
                sb.append("&").append("secheme").append(i).append("=").append(id);
                i++;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        activity.startActivity(intent);
    }

    public static void startMyVsListActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example/" + "myVsList"));
        context.startActivity(intent);
    }

    /**
     * Also uses the lowercase contestid and contestmode keys; gameName is the only argument not
     * shared with startContestVSListActivity.
     */
    public static void startMyContestVSListActivity(Activity activity, String gameName, String tourneyId, String tourneyName, String tourneyMode) {
        StringBuilder sb = new StringBuilder();
        sb.append("appscheme://router.demo-host.example/").append("myContestVsList");
        sb.append("?").append("contestid").append("=").append(tourneyId);
        sb.append("&").append("contestName").append("=").append(tourneyName);
        sb.append("&").append("gameName").append("=").append(gameName);
        sb.append("&").append("contestmode").append("=").append(tourneyMode);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        activity.startActivity(intent);
    }

    public static void startLogin(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example/" + "goLogin"));
        context.startActivity(intent);
    }

    /**
     * userid is appended as given, so "7" gives .../userCard?userid=7.
     */
    public static void startUserCardActivity(Context context, String userid) {
        StringBuilder sb = new StringBuilder();
        sb.append("appscheme://router.demo-host.example/").append("userCard");
        sb.append("?").append("userid").append("=").append(userid);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        context.startActivity(intent);
    }

}

/*
 * Static helpers that turn string arguments (ids, names, request codes) into Intents for game,
 * team, match, login and user screens, then start them from the caller's activity. Most routes
 * parse numeric strings and pack contest fields into a GameContest that travels as an extra. The
 * routes wrapped in try/catch swallow parse and launch failures by printing the stack trace, so a
 * bad id simply opens nothing. The ForResult routes pass the parsed request code, so results come
 * back to the caller's onActivityResult. No state is kept between calls.
 */
package com.eldarix.happypingpang.android.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldarix.happypingpang.android.user.UserCardActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.GameTieActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.MyVsListActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordMatchListActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.ShuangdaSelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamGroupActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.VsListActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.GameFastContestActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.GameTypeSelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.business.DiliverInfo;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.game.GamesActivity;
import com.eldarix.happypingpang.oldandroid.game.TeamApplyActivity;

import java.util.List;

public class PlatformRouterHelper {

    public static void startFastGameCreater(Activity activity) {
        GameTypeSelectActivity.launch(activity);
    }

    public static void startMyGameActivity(Activity activity) {
        activity.startActivity(new Intent(activity, GamesActivity.class));
    }

    /**
     * The id is passed unparsed as a string under "id", and any failure while starting is printed
     * and ignored.
     */
    public static void startGameTieActivity(Activity activity, String gametieId) {
        try {
            Intent intent = new Intent(activity, GameTieActivity.class);
            intent.putExtra("id", gametieId);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startShuangdaSelectActivityForResult(Activity activity, String contestId, String requestCode) {
        try {
            Intent intent = new Intent(activity, ShuangdaSelectActivity.class);
            // The contest id goes in as an Integer extra, so the receiver must read it as an int.
            // It is parsed before the request code, so a contestId such as "x" throws before
            // anything starts.
            intent.putExtra("contestId", Integer.valueOf(contestId));
            // Example: "12" becomes request code 12 and the result returns to the caller with that
            // code. "12a" throws NumberFormatException, which is caught below, and the screen
            // never opens.
            int rc = Integer.parseInt(requestCode);
            activity.startActivityForResult(intent, rc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startTeamEnrolledListActivityForResult(
            Activity activity, String contestId, String name, String gender, String requestCode) {
        try {
            Intent intent = new Intent(activity, TeamApplyActivity.class);
            // The contest travels as one object extra under "contest" and carries only id, name
            // and gender.
            GameContest gameContest = new GameContest();
            gameContest.id = Integer.parseInt(contestId);
            gameContest.name = name;
            gameContest.gender = gender;
            intent.putExtra("contest", gameContest);
            int rc = Integer.parseInt(requestCode);
            activity.startActivityForResult(intent, rc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startTeamEnrollActivityForResult(
            Activity activity, String contestId, String name, String gender, String requestCode) {
        try {
            Intent intent = new Intent(activity, TeamGroupActivity.class);
            // Unlike the enrolled-list route, the contest is written field by field into a Bundle
            // through toBundle under "contest", next to apply type "enroll". putExtras merges that
            // bundle before the jumpToTeam flag is added.
            Bundle bundle = new Bundle();
            GameContest gameContest = new GameContest();
            gameContest.id = Integer.parseInt(contestId);
            gameContest.name = name;
            gameContest.gender = gender;
            gameContest.toBundle(bundle, "contest");
            bundle.putString("contest_apply_type", "enroll");
            intent.putExtras(bundle);
            intent.putExtra("jumpToTeam", true);
            int rc = Integer.parseInt(requestCode);
            activity.startActivityForResult(intent, rc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startShowFastGameActivity(Activity activity, String gameId, String gameName) {
        try {
            Bundle bundle = new Bundle();
            // The game id stays a string. gameName serves both as the "category" extra and as a
            // separate argument to the launcher.
            bundle.putString("game_id", "" + gameId);
            bundle.putString("category", gameName);
            GameFastContestActivity.launchGameFastContestActivity(activity, bundle, gameName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startContestVsActivity(
            Activity activity, String contestId, String name, String mode, List<String> scheme, String gameCategory) {
        try {
            Intent intent = new Intent(activity, RecordMatchListActivity.class);
            GameContest gameContest = new GameContest();
            // Integer.valueOf is unboxed into id, so a null or non-numeric contestId throws here,
            // is caught, and nothing starts.
            gameContest.id = Integer.valueOf(contestId);
            gameContest.name = name;
            gameContest.mode = mode;
            gameContest.schemeText = scheme;
            gameContest.gameCategory = gameCategory;
            intent.putExtra("contest", gameContest);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startMyVsList(Activity activity) {
        activity.startActivity(new Intent(activity, MyVsListActivity.class));
    }

    public static void startContestVsList(
            Activity activity, String contestId, String gameName, String name, String mode) {
        try {
            Intent intent = new Intent(activity, VsListActivity.class);
            Bundle bundle = new Bundle();
            // Two carriers are used. A DiliverInfo holding only gameName goes into the bundle
            // under "diliver_info", and the contest goes separately under "contest" with name, id
            // and mode.
            DiliverInfo diliverinfo = new DiliverInfo();
            diliverinfo.gameName = gameName;
            diliverinfo.toBundle(bundle, "diliver_info");
            intent.putExtras(bundle);

            GameContest gameContest = new GameContest();
            gameContest.name = name;
            gameContest.id = Integer.valueOf(contestId);
            gameContest.mode = mode;
            intent.putExtra("contest", gameContest);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Login opens for a result with the fixed request code 1024 and the extras will_back and
     * action_login 1000, so callers match 1024 in onActivityResult. There is no try here, so
     * exceptions reach the caller.
     */
    public static void startLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("will_back", true);
        intent.putExtra("action_login", 1000);
        activity.startActivityForResult(intent, 1024);
    }

    public static void startUserCardActivity(Activity activity, String userId) {
        Intent intent = new Intent(activity, UserCardActivity.class);
        // The user id is not parsed and is passed as a string under "user_id_string".
        intent.putExtra("user_id_string", userId);
        activity.startActivity(intent);
    }
}

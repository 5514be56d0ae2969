package com.eldarix.happypingpang.android.hppgame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.hppgame.ui.ContestActivity;
import com.eldarix.happypingpang.android.hppgame.ui.GameDetailActivity;
import com.eldarix.happypingpang.android.main.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoCompleteActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the local server answers the games tab's screens: entrants, entrant counts, the profile gate. */
public class GamesServerTest extends AppTest {

    @Before
    public void permissions() {
        AppDriver.grantPermissions();
    }

    @Test
    public void entrantRowsShowThePlayersPointsAndNoPlacingBeforePlay() {
        View single = entrantRow("1001", "101");
        assertEquals("积分：1500", ((TextView) single.findViewById(R.id.points)).getText().toString());
        assertEquals(View.INVISIBLE, single.findViewById(R.id.result).getVisibility());

        View team = entrantRow("1004", "103"); // 鼓楼队: 张伟 1680 and 王强 1500
        assertEquals("积分和：3180", ((TextView) team.findViewById(R.id.points)).getText().toString());
    }

    /** Each entrants list keeps its own row style: a doubles list loading later doesn't break a team list's rows. */
    @Test
    public void aTeamListStillDrawsAfterADoublesListHasLoaded() {
        ListView team = entrants("1004", "103");
        entrants("1002", "101"); // 混合双打
        View row = team.getAdapter().getView(team.getHeaderViewsCount(), null, team);
        assertEquals("积分和：3180", ((TextView) row.findViewById(R.id.points)).getText().toString());
    }

    @Test
    public void enrollingRaisesTheContestsEntrantCount() {
        login("zhangwei", "pingpong1");
        GameDetailActivity detail = gameDetail(102);
        assertEquals("0", entrantCount(detail, 0)); // 学生组单打
        contestRow(detail, 0).findViewById(R.id.button_01).performClick();
        dialog(detail, "applyHintDialog").getView().findViewById(R.id.apply_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "1".equals(entrantCount(detail, 0)), 5000));
    }

    @Test
    public void afterCompletingTheProfileAGenderedContestCanBeEntered() {
        StubServer.store().get("contests", "1003").addProperty("gender", "male");
        StubServer.store().user("1").getAsJsonObject("profile").remove("mobile");
        login("zhangwei", "pingpong1");
        GameDetailActivity detail = gameDetail(102);
        contestRow(detail, 0).findViewById(R.id.button_01).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent started = AppDriver.nextStarted(2000);
        assertEquals(UserInfoCompleteActivity.class.getName(), started.getComponent().getClassName());
        UserInfoCompleteActivity form = (UserInfoCompleteActivity) AppDriver.launch(started).get();
        ((EditText) form.findViewById(com.eldarix.happypingpang.oldandroid.R.id.edit_phone)).setText("13800000001");
        form.findViewById(com.eldarix.happypingpang.oldandroid.R.id.submit_btn).performClick();
        assertTrue(AppDriver.waitFor(form::isFinishing, 5000));
        shadowOf(detail).receiveResult(started, shadowOf(form).getResultCode(), null);

        dialog(detail, "applyHintDialog").getView().findViewById(R.id.apply_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.store().find("enrollments", "contest_id", "1003") != null, 5000));
    }

    /** The contest screen's spinner goes when its contest can't load: refused, unreachable, or no network. */
    @Test
    public void aContestThatCanNotLoadClearsTheSpinner() {
        contest("9999");
        assertTrue(AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));

        String base = StubServer.baseUrl();
        StubServer.stop();
        contest("1001");
        boolean cleared = AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        StubServer.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
        assertTrue(cleared);
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        contest("1001");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers

    private static void login(String user, String password) {
        boolean[] back = new boolean[1];
        ((SportsApp) AppDriver.app()).getmAccount().login(user, password, json -> back[0] = true, false);
        assertTrue(AppDriver.waitFor(() -> back[0], 5000));
    }

    private static GameDetailActivity gameDetail(int id) {
        GameDetailActivity a = (GameDetailActivity) AppDriver.launch(
                new Intent(AppDriver.app(), GameDetailActivity.class).putExtra("game_id", id)).get();
        ListView contests = a.findViewById(R.id.saixiang);
        assertTrue(AppDriver.waitFor(() -> contests.getAdapter() != null && contests.getAdapter().getCount() > 0, 5000));
        return a;
    }

    private static View contestRow(GameDetailActivity a, int position) {
        ListView l = a.findViewById(R.id.saixiang);
        return l.getAdapter().getView(position, null, l);
    }

    /** The number in the bubble before a contest row's entrant avatars. */
    private static String entrantCount(GameDetailActivity a, int position) {
        ViewGroup avatars = contestRow(a, position).findViewById(R.id.avatar_list);
        return ((TextView) avatars.getChildAt(0)).getText().toString();
    }

    private static DialogFragment dialog(GameDetailActivity a, String tag) {
        DialogFragment[] d = new DialogFragment[1];
        assertTrue(AppDriver.waitFor(() -> (d[0] = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && d[0].getDialog() != null && d[0].getDialog().isShowing(), 5000));
        return d[0];
    }

    /** The first entrant row of a contest's entrants page (the contest screen as a game's detail opens it). */
    private static View entrantRow(String contestId, String gameId) {
        ListView players = entrants(contestId, gameId);
        return players.getAdapter().getView(players.getHeaderViewsCount(), null, players);
    }

    private static ContestActivity contest(String contestId) {
        return (ContestActivity) AppDriver.launch(new Intent(AppDriver.app(), ContestActivity.class)
                .putExtra("contest_id", contestId).putExtra("game_id", "101")).get();
    }

    /** A contest's entrants page, once its entrants have loaded. */
    private static ListView entrants(String contestId, String gameId) {
        ContestActivity contest = (ContestActivity) AppDriver.launch(new Intent(AppDriver.app(), ContestActivity.class)
                .putExtra("contest_id", contestId).putExtra("game_id", gameId).putExtra("show_result", true)).get();
        contest.findViewById(R.id.rl_02).performClick();
        ListView[] players = new ListView[1];
        assertTrue(AppDriver.waitFor(() -> {
            android.support.v4.app.Fragment f = contest.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vp_contest + ":1");
            players[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.load_more_small_image_list_view);
            return players[0] != null && players[0].getAdapter() != null;
        }, 5000));
        return players[0];
    }
}

package com.eldarix.happypingpang.oldandroid.activities.recode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.libcom.widget.CustomProgressDialog;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.android.widget.HppFragmentTabHost;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordMatchListActivity;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.SectionContestListItem;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordPointsActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamVsSettingActivity;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.google.gson.JsonObject;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelView;
import server.StubServer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording scores: Me -> scores, the record sheet by stage, a group's table, a match, a team line-up. */
public class RecordScoresTest extends AppTest {

    /** Each test starts from the seeded data (recording changes the matches). */
    @Before
    public void seed() {
        StubServer.reset();
    }

    /** Logs in through the app's own account helper, against the local server. */
    public static void logIn(String user, String password) {
        SportsApp.mAppInstance.mAccount.login(user, password, null, false);
        assertTrue(AppDriver.waitFor(() -> SportsApp.mAppInstance.isLogined(), 5000));
    }

    public static void drainStarted() {
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
        }
    }

    public static <T extends Activity> T follow(Class<T> cls) {
        Intent next = AppDriver.nextStarted(5000);
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> c = AppDriver.launch(next);
        return c.get();
    }

    /** Opens the Me tab of the main screen and taps one of its entries. */
    public static void tapOnMeTab(int id) {
        ActivityController<HppMainActivity> home = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://hpp/")));
        HppFragmentTabHost tabs = home.get().findViewById(com.eldarix.happypingpang.android.R.id.tabhost);
        tabs.setCurrentTab(3);
        AppDriver.waitFor(() -> home.get().findViewById(id) != null, 3000);
        drainStarted();
        home.get().findViewById(id).performClick();
    }

    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((SectionContestListItem) list.getAdapter().getItem(i)).contest.stageName);
        }
        return out;
    }

    @Test
    public void meScoresListsOneRowPerStageAndSaysWhenAStageHasNotStarted() {
        AppDriver.grantPermissions();
        logIn("zhangwei", "pingpong1");
        tapOnMeTab(com.eldarix.happypingpang.android.R.id.user_card_score_game_linear);
        MyRecordListActivity records = follow(MyRecordListActivity.class);
        ListView list = records.findViewById(R.id.lv_vs);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5, 5000));
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("男子单打  小组赛对阵"));
        assertTrue(rows.toString(), rows.contains("男子单打  淘汰赛对阵"));
        assertTrue(rows.toString(), rows.contains("公开组单打  排位赛对阵"));

        // the second stage of the open singles has no draw yet
        list.performItemClick(null, rows.indexOf("公开组单打  排位赛对阵"), 0);
        assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("很抱歉，当前比赛第二阶段尚未开始录分", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());

        // the group stage of the men's singles opens its record sheet
        list.performItemClick(null, rows.indexOf("男子单打  小组赛对阵"), 0);
        Intent sheet = AppDriver.nextStarted(5000);
        assertEquals(RecordMatchListActivity.class.getName(), sheet.getComponent().getClassName());
        GameContest contest = (GameContest) sheet.getSerializableExtra("contest");
        assertEquals(1005, contest.id);
        assertEquals(0, contest.stageNow);
    }

    static final String ROUTER = "appscheme://router.demo-host.example";

    /** Opens a contest's record sheet through the router's showContestVs, as the web pages link it. */
    static RecordMatchListActivity sheet(String contestId, String name, String mode, String... schemes) {
        return sheetOf("regular", contestId, name, mode, schemes);
    }

    static RecordMatchListActivity sheetOf(String category, String contestId, String name, String mode, String... schemes) {
        String uri = ROUTER + "/showContestVs?contestid=" + contestId + "&contestName=" + Uri.encode(name)
                + "&contestmode=" + mode + "&gameCategory=" + category;
        for (int i = 0; i < schemes.length; i++) {
            uri += "&secheme" + (i + 1) + "=" + Uri.encode(schemes[i]);
        }
        drainStarted();
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        return follow(RecordMatchListActivity.class);
    }

    static android.support.v4.app.Fragment fragment(FragmentActivity a, int id) {
        return a.getSupportFragmentManager().findFragmentById(id);
    }

    /** The rows of a pinned match list, as match ids. */
    static List<Integer> matchIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((SectionMatchListItem) list.getAdapter().getItem(i)).match.id);
        }
        return ids;
    }

    @Test
    public void theRouterOpensTheSheetWithTheGroupGridFirstAndTheMatchListSecond() {
        logIn("zhangwei", "pingpong1");
        RecordMatchListActivity sheet = sheet("1005", "男子单打", "single", "小组赛", "淘汰赛");
        ListView groups = fragment(sheet, R.id.firstStage).getView().findViewById(R.id.content_list);
        assertTrue(AppDriver.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1, 5000));
        View row = groups.getAdapter().getView(0, null, groups);
        assertTrue(allTexts(row).toString(), allTexts(row).contains("第1组3人(共1组)"));

        ((android.widget.RadioButton) sheet.findViewById(R.id.second_stage)).setChecked(true);
        ListView matches = fragment(sheet, R.id.sencondStage).getView().findViewById(R.id.lv_record_match);
        assertTrue(AppDriver.waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() > 0, 5000));
        // the matches the user may still record: the final and the two open group matches
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(511, 512, 521)), new java.util.HashSet<>(matchIds(matches)));
    }

    /** Every text under a view, shown or not (a list row not yet attached). */
    static List<String> allTexts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(allTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The grid cell of a match, found by the Match it carries. */
    static View cell(View root, int matchId) {
        if (root.getId() == -2 && root.getTag() instanceof Match && ((Match) root.getTag()).id == matchId) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = cell(((ViewGroup) root).getChildAt(i), matchId);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Test
    public void aGroupTableShowsResultsAndRanksAndATapRecordsThatMatch() {
        logIn("zhangwei", "pingpong1");
        RecordMatchListActivity sheet = sheet("1005", "男子单打", "single", "小组赛", "淘汰赛");
        ListView groups = fragment(sheet, R.id.firstStage).getView().findViewById(R.id.content_list);
        assertTrue(AppDriver.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1, 5000));
        groups.performItemClick(null, 0, 0);
        FirstStagRecordActivity table = follow(FirstStagRecordActivity.class);
        View root = table.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> cell(root, 511) != null, 5000));
        // the recorded 李娜 3:1 王强 shows as a win in 李娜's row and a loss in 王强's
        List<String> texts = AppDriver.texts(root);
        assertTrue(texts.toString(), texts.contains("胜") && texts.contains("负") && texts.contains("3:1") && texts.contains("1:3"));
        // 李娜 has 2 points (one win) and ranks first; 王强 1 point (one loss); 张伟 has not played
        assertTrue(texts.toString(), texts.contains("1/0") && texts.contains("0/1") && texts.contains("3/1") && texts.contains("43/32"));

        cell(root, 511).performClick();
        Intent record = AppDriver.nextStarted(3000);
        assertEquals(RecordPointsActivity.class.getName(), record.getComponent().getClassName());
        Match m = ((SectionMatchListItem) record.getSerializableExtra("match")).match;
        assertEquals(511, m.id);
        assertEquals(1101, m.opponent1.id);
        assertEquals(1102, m.opponent2.id);
    }

    /** Taps a round's row, turns the two score wheels and confirms. */
    static void enterRound(RecordPointsActivity r, ListView rows, int round, int left, int right) {
        rows.performItemClick(null, round, 0);
        ((WheelView) r.findViewById(R.id.wheelview_left_score)).setCurrentItem(left);
        ((WheelView) r.findViewById(R.id.wheelview_right_score)).setCurrentItem(right);
        r.findViewById(R.id.btn_ok).performClick();
    }

    static AlertDialog dialog() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    /** Taps a button of the dialog on top and lets its handler run. */
    static void answer(int which) {
        dialog().getButton(which).performClick();
        AppDriver.waitFor(() -> true, 0);
    }

    /** Opens the recorder on one match of a sheet's pinned list. */
    static RecordPointsActivity record(RecordMatchListActivity sheet, int fragmentId, int matchId, Intent[] started) {
        ListView list = fragment(sheet, fragmentId).getView().findViewById(R.id.lv_record_match);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && matchIds(list).contains(matchId), 5000));
        list.performItemClick(null, matchIds(list).indexOf(matchId), 0);
        started[0] = AppDriver.nextStarted(3000);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        RecordPointsActivity r = (RecordPointsActivity) AppDriver.launch(started[0]).get();
        // the match is loaded: its rounds are listed, or the recorder asks (not an earlier dialog, nor its loading one)
        AppDriver.waitFor(() -> ((ListView) r.findViewById(R.id.lv_data_port1)).getAdapter() != null
                || ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog), 5000);
        return r;
    }

    @Test
    public void recordingAMatchSubmitsOnlyWhenItIsOverAndTheSheetShowsTheStoredResult() {
        logIn("zhangwei", "pingpong1");
        RecordMatchListActivity sheet = sheet("1006", "公开组单打", "single", "淘汰赛", "排位赛");
        Intent[] started = new Intent[1];
        RecordPointsActivity r = record(sheet, R.id.firstStage, 531, started);
        ListView rows = r.findViewById(R.id.lv_data_port1);
        assertEquals(5, rows.getAdapter().getCount());
        enterRound(r, rows, 0, 11, 7);
        enterRound(r, rows, 1, 12, 10);
        r.findViewById(R.id.bar_tv_submit).performClick();
        // two rounds won: the recorder offers the next round and sends nothing
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(StubServer.requests("/external/score/save").isEmpty());

        enterRound(r, rows, 2, 11, 5);
        // the big score steps through the digit images
        assertEquals(R.drawable.green_no3, shadowOf(((android.widget.ImageView) r.findViewById(R.id.left_score_fast)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.green_no0, shadowOf(((android.widget.ImageView) r.findViewById(R.id.right_score_fast)).getDrawable()).getCreatedFromResId());
        r.findViewById(R.id.bar_tv_submit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitFor(r::isFinishing, 5000));
        JsonObject sent = StubServer.lastBody("/external/score/save");
        assertEquals("11,12,11", sent.get("score_a").getAsString());
        assertEquals("7,10,5", sent.get("score_b").getAsString());
        assertEquals(100, shadowOf(r).getResultCode());

        // back on the sheet, the list reloads and shows what the server stored
        shadowOf(sheet).receiveResult(started[0], 100, shadowOf(r).getResultIntent());
        ListView list = fragment(sheet, R.id.firstStage).getView().findViewById(R.id.lv_record_match);
        assertTrue(AppDriver.waitFor(() -> {
            SectionMatchListItem item = (SectionMatchListItem) list.getAdapter().getItem(matchIds(list).indexOf(531));
            return item.match.result != null && item.match.result.opponent1FinalScore == 3;
        }, 5000));
        SectionMatchListItem item = (SectionMatchListItem) list.getAdapter().getItem(matchIds(list).indexOf(531));
        assertEquals(0, item.match.result.opponent2FinalScore);
        assertEquals(1104, item.match.result.winnerOpponentId);
        assertEquals(12, item.match.result.details.get(1).opponent1Score);
    }

    @Test
    public void aGiveUpSendsAWalkoverAndAByeIsSubmittedAsADefaultWin() {
        logIn("zhangwei", "pingpong1");
        RecordMatchListActivity sheet = sheet("1006", "公开组单打", "single", "淘汰赛", "排位赛");
        Intent[] started = new Intent[1];
        RecordPointsActivity r = record(sheet, R.id.firstStage, 531, started);
        r.findViewById(R.id.iv_left_player_abstention_port).performClick();
        assertEquals("提交", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitFor(r::isFinishing, 5000));
        JsonObject sent = StubServer.lastBody("/external/score/save");
        assertEquals("1", sent.get("giveup").getAsString());
        assertEquals("0,0,0", sent.get("score_a").getAsString());
        assertEquals("11,11,11", sent.get("score_b").getAsString());
        JsonObject stored = StubServer.store().get("matches", "531").getAsJsonObject("result");
        assertEquals("1105", stored.get("winner_opponent_id").getAsString());
        assertTrue(stored.get("is_giveup_1").getAsBoolean());

        // match 532 has no second player: the recorder can only submit it as a bye
        RecordPointsActivity bye = record(sheet, R.id.firstStage, 532, started);
        assertEquals("比赛轮空，直接提交比分", shadowOf(dialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitFor(bye::isFinishing, 5000));
        sent = StubServer.lastBody("/external/score/save");
        assertEquals("11,11,11", sent.get("score_a").getAsString());
        assertEquals("0,0,0", sent.get("score_b").getAsString());
        assertEquals("1105", StubServer.store().get("matches", "532").getAsJsonObject("result").get("winner_opponent_id").getAsString());
    }

    /** Opens match 532 of contest 1006 from its sheet: the intent that starts its recording screen. */
    static Intent recordingOfMatch532() {
        logIn("zhangwei", "pingpong1");
        RecordMatchListActivity sheet = sheet("1006", "公开组单打", "single", "淘汰赛", "排位赛");
        ListView list = fragment(sheet, R.id.firstStage).getView().findViewById(R.id.lv_record_match);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && matchIds(list).contains(532), 5000));
        list.performItemClick(null, matchIds(list).indexOf(532), 0);
        return AppDriver.nextStarted(3000);
    }

    @Test
    public void aGiveUpWithAnEmptySeatSendsTheRemainingPlayerUnderHisOwnSide() {
        Intent started = recordingOfMatch532();
        // the draw marks match 532, whose second seat is empty, as given up by that side
        SectionMatchListItem item = (SectionMatchListItem) started.getSerializableExtra("match");
        item.match.status = "giveup_2";
        started.putExtra("match", item);
        RecordPointsActivity r = (RecordPointsActivity) AppDriver.launch(started).get();
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && shadowOf(dialog()).getMessage().toString().endsWith("弃权，直接提交比分"), 5000));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitFor(r::isFinishing, 5000));
        JsonObject sent = StubServer.lastBody("/external/score/save");
        assertEquals("2", sent.get("giveup").getAsString());
        assertEquals("1105", sent.get("opponent1_id").getAsString());
        assertTrue(sent.toString(), !sent.has("opponent2_id"));
    }

    static List<String> memberNames(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((com.eldarix.happypingpang.oldandroid.business.User) list.getAdapter().getItem(i)).profile.fullname);
        }
        return out;
    }

    @Test
    public void aTeamMatchOnTheSheetOpensTheLineUpWithBothTeamsMembers() {
        logIn("zhangwei", "pingpong1");
        RecordMatchListActivity sheet = sheet("1004", "团体赛", "team", "循环赛");
        ListView list = fragment(sheet, R.id.firstStage).getView().findViewById(R.id.lv_record_match);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && matchIds(list).contains(501), 5000));
        list.performItemClick(null, matchIds(list).indexOf(501), 0);
        TeamVsSettingActivity lineUp = follow(TeamVsSettingActivity.class);
        assertEquals("鼓楼队", ((android.widget.TextView) lineUp.findViewById(R.id.tv_left_team_name)).getText().toString());
        assertEquals("玄武队", ((android.widget.TextView) lineUp.findViewById(R.id.tv_right_team_name)).getText().toString());
        assertEquals(java.util.Arrays.asList("张伟", "王强"), memberNames(lineUp.findViewById(R.id.lv_left_team_member_list)));
        assertEquals(java.util.Arrays.asList("李娜"), memberNames(lineUp.findViewById(R.id.lv_right_team_member_list)));
    }

    @Test
    public void inASandContestRoundsEndAtFifteenAndAScorePastItIsNotAFinishedRound() {
        logIn("zhangwei", "pingpong1");
        RecordMatchListActivity sheet = sheetOf("sand", "1006", "公开组单打", "single", "淘汰赛", "排位赛");
        Intent[] started = new Intent[1];
        RecordPointsActivity r = record(sheet, R.id.firstStage, 531, started);
        ListView rows = r.findViewById(R.id.lv_data_port1);
        enterRound(r, rows, 0, 15, 14);
        enterRound(r, rows, 1, 13, 15);
        enterRound(r, rows, 2, 16, 15);
        // 16:15 is past the end of a sand round: the next round can't be entered
        rows.performItemClick(null, 3, 0);
        assertEquals("第3局尚未完成录分", ShadowToast.getTextOfLatestToast());

        enterRound(r, rows, 2, 15, 12);
        enterRound(r, rows, 3, 16, 15);
        // the record counts 16:15 as a third win, but the recorder will not submit it
        r.findViewById(R.id.bar_tv_submit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(r.getString(R.string.match_not_over_round, 4), shadowOf(dialog()).getMessage().toString());
        assertTrue(StubServer.requests("/external/score/save").isEmpty());

        enterRound(r, rows, 3, 15, 9);
        r.findViewById(R.id.bar_tv_submit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitFor(r::isFinishing, 5000));
        assertEquals("15,13,15,15", StubServer.lastBody("/external/score/save").get("score_a").getAsString());
        assertEquals("14,15,12,9", StubServer.lastBody("/external/score/save").get("score_b").getAsString());
    }

    @Test
    public void aByeWhoseEmptySeatHasNoOpponentIsSubmittedAsADefaultWin() {
        Intent started = recordingOfMatch532();
        // the draw gives match 532's empty seat no opponent at all
        SectionMatchListItem item = (SectionMatchListItem) started.getSerializableExtra("match");
        item.match.opponent2 = null;
        started.putExtra("match", item);
        RecordPointsActivity bye = (RecordPointsActivity) AppDriver.launch(started).get();
        String byeText = bye.getString(R.string.message_match_bye);
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && byeText.equals(shadowOf(dialog()).getMessage().toString()), 5000));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitFor(bye::isFinishing, 5000));
        JsonObject sent = StubServer.lastBody("/external/score/save");
        assertEquals("1105", sent.get("opponent1_id").getAsString());
        assertEquals("11,11,11", sent.get("score_a").getAsString());
        assertEquals("0,0,0", sent.get("score_b").getAsString());
    }
}

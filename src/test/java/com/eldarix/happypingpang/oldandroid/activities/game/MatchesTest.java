package com.eldarix.happypingpang.oldandroid.activities.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.adapter.VsScoreAdapter;
import com.eldarix.happypingpang.oldandroid.game.ContestResultActivity;
import com.eldarix.happypingpang.oldandroid.business.Enrollment;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.MatchStatItem;
import com.eldarix.happypingpang.oldandroid.business.SectionContestListItem;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

import static com.eldarix.happypingpang.oldandroid.activities.recode.RecordScoresTest.drainStarted;
import static com.eldarix.happypingpang.oldandroid.activities.recode.RecordScoresTest.follow;
import static com.eldarix.happypingpang.oldandroid.activities.recode.RecordScoresTest.logIn;
import static com.eldarix.happypingpang.oldandroid.activities.recode.RecordScoresTest.tapOnMeTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Following matches: my schedule, a contest's matches, one match, my results, the opponents. */
public class MatchesTest extends AppTest {

    @Before
    public void seed() {
        StubServer.reset();
    }

    static List<String> contestNames(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((SectionContestListItem) list.getAdapter().getItem(i)).contest.name);
        }
        return out;
    }

    static List<Integer> matchIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((SectionMatchListItem) list.getAdapter().getItem(i)).match.id);
        }
        return ids;
    }

    @Test
    public void myScheduleLeadsToAContestsMatchesAndOneMatchWithRoundsStatsAndRoundDetail() {
        AppDriver.grantPermissions();
        logIn("lina", "pingpong2");
        tapOnMeTab(com.eldarix.happypingpang.android.R.id.user_card_my_against_linear);
        MyVsListActivity mine = follow(MyVsListActivity.class);
        ListView contests = mine.findViewById(R.id.lv_vs);
        assertTrue(AppDriver.waitFor(() -> contests.getAdapter() != null && contests.getAdapter().getCount() > 0, 5000));
        assertTrue(contestNames(contests).toString(), contestNames(contests).containsAll(Arrays.asList("团体赛", "男子单打")));

        contests.performItemClick(null, contestNames(contests).indexOf("男子单打"), 0);
        VsListActivity vs = follow(VsListActivity.class);
        ListView matches = vs.findViewById(R.id.lv_vs);
        assertTrue(AppDriver.waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 3, 5000));
        // the latest recorded match first, then those still to play
        assertEquals(Arrays.asList(513, 511, 521), matchIds(matches));

        matches.performItemClick(null, 0, 0);
        VsActivity match = follow(VsActivity.class);
        ListView rounds = match.findViewById(R.id.lv_score);
        assertEquals(4, rounds.getAdapter().getCount());

        match.findViewById(R.id.bar_tv_more).performClick();
        MatchDetailActivity detail = follow(MatchDetailActivity.class);
        ListView stats = detail.findViewById(R.id.lv_data);
        assertTrue(AppDriver.waitFor(() -> stats.getAdapter() != null, 5000));
        MatchStatItem serve = (MatchStatItem) stats.getAdapter().getItem(0);
        assertEquals(18, serve.opponent1Stat);
        assertEquals(14, serve.opponent2Stat);

        // a round's own screen (the score list's round click listener)
        drainStarted();
        ((VsScoreAdapter) rounds.getAdapter()).new ClickListener(2).onClick(null);
        RoundDetailActivity round = follow(RoundDetailActivity.class);
        ListView lines = round.findViewById(R.id.lv_data_port);
        assertTrue(AppDriver.waitFor(() -> lines.getAdapter() != null, 5000));
        assertEquals("第3局 12:10", lines.getAdapter().getItem(0));
    }

    @Test
    public void theRouterOpensMyScheduleAndAContestsMatchList() {
        logIn("zhangwei", "pingpong1");
        String router = "appscheme://router.demo-host.example";
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(router + "/myVsList")));
        follow(MyVsListActivity.class);
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(router + "/myContestVsList?contestid=1005&gameName="
                + Uri.encode("鼓楼区秋季快乐赛") + "&contestName=" + Uri.encode("男子单打") + "&contestmode=single")));
        VsListActivity vs = follow(VsListActivity.class);
        ListView matches = vs.findViewById(R.id.lv_vs);
        assertTrue(AppDriver.waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 3, 5000));
        assertEquals(Arrays.asList(511, 512, 521), matchIds(matches));
    }

    @Test
    public void myResultsListTheContestsWithRecordedMatches() {
        logIn("lina", "pingpong2");
        MyResultListActivity results = (MyResultListActivity) AppDriver.launch(
                new Intent(AppDriver.app(), MyResultListActivity.class)).get();
        ListView list = results.findViewById(R.id.lv_vs);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
        assertEquals(Arrays.asList("男子单打"), contestNames(list));
        drainStarted();
        list.performItemClick(null, 0, 0);
        Intent next = AppDriver.nextStarted(3000);
        assertEquals(ContestResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1005, ((GameContest) next.getSerializableExtra("contest")).id);
    }

    static List<String> entrants(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
            out.add(((Enrollment) a.getItem(i)).user.profile.fullname);
        }
        return out;
    }

    @Test
    public void theOpponentsOfAContestCanBeSearchedByNameAndMyEntryCancelled() {
        logIn("lina", "pingpong2");
        GameContest contest = new GameContest();
        contest.id = 1005;
        contest.name = "男子单打";
        contest.mode = "single";
        Bundle extras = new Bundle();
        contest.toBundle(extras, "contest");
        OpponentListActivity opponents = (OpponentListActivity) AppDriver.launch(
                new Intent(AppDriver.app(), OpponentListActivity.class).putExtras(extras)).get();
        ListView list = opponents.findViewById(R.id.lv_opponent);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && entrants(list).size() == 4, 5000));
        // my own entry first, then all three entrants
        assertEquals(Arrays.asList("李娜", "张伟", "李娜", "王强"), entrants(list));

        ((EditText) opponents.findViewById(R.id.edit_search)).setText("王");
        opponents.findViewById(R.id.btn_search).performClick();
        assertTrue(AppDriver.waitFor(() -> entrants(list).equals(Arrays.asList("王强")), 5000));
        assertEquals("王", StubServer.lastBody("/external/xmatch/getEnrolledMembers").get("searchKeyWords").getAsString());

        ((EditText) opponents.findViewById(R.id.edit_search)).setText("");
        opponents.findViewById(R.id.btn_search).performClick();
        assertTrue(AppDriver.waitFor(() -> entrants(list).size() == 4, 5000));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        View cancel = row.findViewById(R.id.tv_apply_time);
        cancel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> entrants(list).size() == 3, 5000));
        assertTrue(StubServer.store().where("enrollments", "contest_id", "1005").stream()
                .noneMatch(e -> "2".equals(e.get("user_id").getAsString())));
    }

    /** Opens a match's data screen with the match as a server without ready-made defaults sends it. */
    private static MatchDetailActivity detailOf(String match) throws Exception {
        Bundle extras = new Bundle();
        com.eldarix.happypingpang.oldandroid.business.Match.createFromJson(new org.json.JSONObject(match))
                .toBundle(extras, "match111");
        return (MatchDetailActivity) AppDriver.launch(
                new Intent(AppDriver.app(), MatchDetailActivity.class).putExtras(extras)).get();
    }

    @Test
    public void theDataOfAMatchStillToPlayOpenWithoutAWinner() throws Exception {
        // no result yet
        MatchDetailActivity detail = detailOf("{id:521, opponents:{"
                + "'1':{id:1102, user_id:2, nickname:'李娜'}, '2':{id:1101, user_id:1, nickname:'小张'}}}");
        assertFalse(detail.isFinishing());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_left_player_win).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_right_player_win).getVisibility());
    }

    @Test
    public void theDataOfAMatchWithOneSideStillOpenShowTheOtherSide() throws Exception {
        // the second place is not decided yet
        MatchDetailActivity detail = detailOf("{id:532, opponent_two:'待定', result:{giveups:[]}, opponents:{"
                + "'1':{id:1105, user_id:3, nickname:'强子', fullname:'王强'}}}");
        assertFalse(detail.isFinishing());
        List<String> shown = AppDriver.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("王强") && shown.contains("待定"));
    }

    @Test
    public void tappingARoundOfAMatchOpensItsDetail() {
        logIn("lina", "pingpong2");
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example/myContestVsList?contestid=1005&gameName="
                + Uri.encode("鼓楼区秋季快乐赛") + "&contestName=" + Uri.encode("男子单打") + "&contestmode=single")));
        VsListActivity vs = follow(VsListActivity.class);
        ListView matches = vs.findViewById(R.id.lv_vs);
        assertTrue(AppDriver.waitFor(() -> matches.getAdapter() != null && matchIds(matches).contains(513), 5000));
        matches.performItemClick(null, matchIds(matches).indexOf(513), 0);
        ListView rounds = follow(VsActivity.class).findViewById(R.id.lv_score);
        drainStarted();
        rounds.getAdapter().getView(2, null, rounds).performClick();
        RoundDetailActivity round = follow(RoundDetailActivity.class);
        assertEquals(2, round.getIntent().getIntExtra("position", -1));
    }
}

package com.eldarix.happypingpang.oldandroid.activities.recode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.hppgame.ui.GameDetailActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.game.MyVsListActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.VsActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.VsListActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordMatchListActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserCenterActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.business.SectionContestListItem;
import com.eldarix.happypingpang.oldandroid.tribune.TribuneTieActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Screens whose rows and controls a user could not see on a phone: each shows them at a visible size. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensShowTest extends AppTest {

    /** Lets the screens lay themselves out anew after their data arrived. */
    static void layout() {
        AppDriver.idleFor(100);
    }

    static boolean shown(View v) {
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }

    @Test
    public void aKnockoutStageListsItsMatchesAndTheRecorderShowsThePlayersAndRounds() {
        RecordScoresTest.logIn("zhangwei", "pingpong1");
        RecordMatchListActivity sheet = RecordScoresTest.sheet("1006", "公开组单打", "single", "淘汰赛", "排位赛");
        ListView matches = RecordScoresTest.fragment(sheet, R.id.firstStage).getView().findViewById(R.id.lv_record_match);
        assertTrue(AppDriver.waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() > 0, 5000));
        layout();
        assertTrue(shown(matches) && matches.getChildCount() > 0);

        matches.performItemClick(null, 0, 0);
        Activity recorder = AppDriver.launch(AppDriver.nextStarted(3000)).get();
        ListView rounds = recorder.findViewById(R.id.lv_data_port1);
        assertTrue(AppDriver.waitFor(() -> rounds.getAdapter() != null, 5000));
        layout();
        assertTrue(shown(recorder.findViewById(R.id.tv_left_player_name_port)) && shown(rounds));
    }

    @Test
    public void aTeamLineUpShowsEachTeamsMembers() {
        RecordScoresTest.logIn("zhangwei", "pingpong1");
        RecordMatchListActivity sheet = RecordScoresTest.sheet("1004", "团体赛", "team", "循环赛");
        ListView matches = RecordScoresTest.fragment(sheet, R.id.firstStage).getView().findViewById(R.id.lv_record_match);
        assertTrue(AppDriver.waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() > 0, 5000));
        matches.performItemClick(null, 0, 0);
        Activity lineUp = AppDriver.launch(AppDriver.nextStarted(3000)).get();
        ListView left = lineUp.findViewById(R.id.lv_left_team_member_list);
        assertTrue(AppDriver.waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 2, 5000));
        layout();
        assertTrue(shown(left) && left.getChildCount() == 2 && shown(lineUp.findViewById(R.id.lv_right_team_member_list)));
    }

    @Test
    public void contestResultsKeepTheirSearchBarWhenASearchFindsNothing() {
        Activity results = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://ContestResult/id/1004"))).get();
        ListView list = results.findViewById(R.id.lv_result);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        results.findViewById(R.id.iv_titlebar_search).performClick();
        ((TextView) results.findViewById(R.id.edit_search)).setText("无此队");
        results.findViewById(R.id.btn_search).performClick();
        assertTrue(AppDriver.waitFor(() -> results.findViewById(R.id.none_view).getVisibility() == View.VISIBLE, 5000));
        results.findViewById(R.id.iv_titlebar_search).performClick();
        layout();
        assertTrue(shown(results.findViewById(R.id.edit_search)) && shown(results.findViewById(R.id.btn_search)));
    }

    @Test
    public void aTopicKeepsItsReplyBarBelowTheReplies() {
        RecordScoresTest.logIn("zhangwei", "pingpong1");
        TribuneTieActivity tie = AppDriver.<TribuneTieActivity>launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://talkDetail/4/1"))).get();
        ListView list = ((PullToRefreshListView) tie.findViewById(R.id.game_tie_listView)).getRefreshableView();
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3, 5000));
        layout();
        assertTrue(shown(tie.findViewById(R.id.game_tie_editText)) && shown(tie.findViewById(R.id.game_tie_send_btn)));
    }

    @Test
    public void theLoginFormMyProfileAndTheSettingsShowEveryRow() {
        Activity login = AppDriver.launch(new Intent(AppDriver.app(), LoginActivity.class)).get();
        layout();
        assertTrue(shown(login.findViewById(R.id.edtUserName)) && shown(login.findViewById(R.id.btnPwLogin)));

        RecordScoresTest.logIn("zhangwei", "pingpong1");
        Activity info = AppDriver.launch(new Intent(AppDriver.app(), UserInfoActivity.class)).get();
        TextView nick = info.findViewById(R.id.nickname);
        assertTrue(AppDriver.waitFor(() -> "小张".equals(nick.getText().toString()), 5000));
        layout();
        assertTrue(shown(info.findViewById(R.id.location_right_arrow)));

        // the settings while a newer version is out
        JsonObject version = new JsonObject();
        version.addProperty("version", "99.0.0");
        version.addProperty("apk_url", "");
        StubServer.store().add("versions", version);
        Activity settings = AppDriver.launch(new Intent(AppDriver.app(), UserCenterActivity.class)).get();
        TextView shownVersion = settings.findViewById(R.id.version_value);
        assertTrue(AppDriver.waitFor(() -> "99.0.0".equals(shownVersion.getText().toString()), 5000));
        layout();
        assertTrue(shown(settings.findViewById(R.id.logout)) && shown(settings.findViewById(R.id.info)));
    }

    @Test
    public void theEnrolledDialogIsWideEnoughForItsMessage() {
        RecordScoresTest.logIn("zhangwei", "pingpong1");
        GameDetailActivity detail = AppDriver.<GameDetailActivity>launch(
                new Intent(AppDriver.app(), GameDetailActivity.class).putExtra("game_id", 102)).get();
        ListView contests = detail.findViewById(com.eldarix.happypingpang.android.hppgame.R.id.saixiang);
        assertTrue(AppDriver.waitFor(() -> contests.getAdapter() != null && contests.getAdapter().getCount() > 0, 5000));
        contests.getAdapter().getView(0, null, contests).findViewById(com.eldarix.happypingpang.android.hppgame.R.id.button_01).performClick();
        AppDriver.waitFor(() -> dialog(detail, "applyHintDialog") != null, 5000);
        dialog(detail, "applyHintDialog").getView().findViewById(com.eldarix.happypingpang.android.hppgame.R.id.apply_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> dialog(detail, "applySuccessDialog") != null, 5000));
        layout();
        View done = dialog(detail, "applySuccessDialog").getView();
        assertTrue(done.getWidth() >= 280 * detail.getResources().getDisplayMetrics().density);
    }

    @Test
    public void aMatchShowsThePlayersAndItsRounds() {
        AppDriver.grantPermissions();
        RecordScoresTest.logIn("lina", "pingpong2");
        RecordScoresTest.tapOnMeTab(com.eldarix.happypingpang.android.R.id.user_card_my_against_linear);
        ListView contests = RecordScoresTest.follow(MyVsListActivity.class).findViewById(R.id.lv_vs);
        assertTrue(AppDriver.waitFor(() -> contests.getAdapter() != null && contests.getAdapter().getCount() > 0, 5000));
        for (int i = 0; i < contests.getAdapter().getCount(); i++) {
            if ("男子单打".equals(((SectionContestListItem) contests.getAdapter().getItem(i)).contest.name)) {
                contests.performItemClick(null, i, 0);
            }
        }
        ListView matches = RecordScoresTest.follow(VsListActivity.class).findViewById(R.id.lv_vs);
        assertTrue(AppDriver.waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 3, 5000));
        matches.performItemClick(null, 0, 0);
        VsActivity match = RecordScoresTest.follow(VsActivity.class);
        layout();
        ListView rounds = match.findViewById(R.id.lv_score);
        assertTrue(shown(rounds) && rounds.getChildCount() >= 3);
        // a round reads on one line: its number, then the two scores
        View round = rounds.getChildAt(0);
        assertEquals(round.findViewById(R.id.tv_round_number).getTop(), round.findViewById(R.id.tv_right_score_unit).getTop());
        assertTrue(shown(match.findViewById(R.id.tv_left_player_name)) && shown(match.findViewById(R.id.tv_right_player_name)));
    }

    static DialogFragment dialog(GameDetailActivity a, String tag) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
    }
}

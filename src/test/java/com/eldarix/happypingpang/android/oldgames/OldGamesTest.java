package com.eldarix.happypingpang.android.oldgames;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;


import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.game.BulletinDetailActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.GameContestDetailActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.GameContestsFragment;
import com.eldarix.happypingpang.oldandroid.activities.game.GameNoticeFragment;
import com.eldarix.happypingpang.oldandroid.activities.game.GameTieActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.FastGameCreatedReceiver;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.GameFastContestActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.GameTypeSelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.GameTieChildReplyActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldarix.happypingpang.oldandroid.activities.game.ShuangdaRuleActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.ShuangdaSelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamCaptainSelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamGroupActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamListActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamMembersSelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamSnapActivity;
import com.eldarix.happypingpang.oldandroid.game.GamesActivity;
import com.eldarix.happypingpang.oldandroid.sports.SelectLocationActivity;
import com.eldarix.happypingpang.oldandroid.sports.bean.StadiumBean;
import com.eldarix.happypingpang.oldandroid.game.TeamApplyActivity;
import com.eldarix.happypingpang.oldandroid.game.TeamMemberListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

import static com.eldarix.happypingpang.android.AppDriver.field;
import static com.eldarix.happypingpang.android.AppDriver.fragment;
import static com.eldarix.happypingpang.android.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Games, enrolment, teams and quick games of the older screens. */
public class OldGamesTest extends AppTest {

    /** Each test starts from the seed data (the server otherwise keeps what earlier tests posted). */
    @Before
    public void seedData() {
        StubServer.reset();
    }

    private static Intent route(String path) {
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example" + path)));
        return AppDriver.nextStarted(3000);
    }

    /** Opens the team page of a contest's team entry, as its route does, and sends the team name typed in. */
    private static TeamSnapActivity namedTeam(String contestId, String contestName, String name) {
        Intent started = route("/teamGroup?contestId=" + contestId + "&contestName=" + Uri.encode(contestName) + "&gender=all&reqId=300");
        TeamSnapActivity snap = Robolectric.buildActivity(TeamSnapActivity.class,
                new Intent(AppDriver.app(), TeamSnapActivity.class).putExtras(started.getExtras())).setup().get();
        ((EditText) snap.findViewById(R.id.team_snap_input_name_editText)).setText(name);
        snap.findViewById(R.id.team_snap_create_name_submit_btn).performClick();
        return snap;
    }

    /** Logs in as the app does (AccountHelper against the server's users). */
    private static void login(String user, String password) {
        final boolean[] back = {false};
        SportsApp.mAppInstance.login(user, password, msg -> back[0] = true);
        assertTrue(AppDriver.waitFor(() -> back[0], 5000));
        assertTrue(SportsApp.mAppInstance.mAccount.isLogined());
    }

    @Test
    public void myGamesListsTheGamesIEnrolledIn() {
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        Intent started = route("/myGame");
        assertEquals(GamesActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<Activity> games = AppDriver.launch(started);
        ListView list = games.get().findViewById(R.id.all);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 5000));
        assertTrue(rows(list).toString(), rows(list).contains("鼓楼区秋季快乐赛"));
        assertEquals("enrolled", StubServer.lastBody("/external/games/myGames").get("type").getAsString());
    }

    @Test
    public void theOtherTabOfMyGamesStartsAtItsFirstPage() {
        for (int i = 1; i < 20; i++) {
            JsonObject g = StubServer.store().get("games", "103").deepCopy();
            g.remove("id");
            g.addProperty("name", "周末友谊赛" + i);
            StubServer.store().add("games", g);
        }
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        Activity games = AppDriver.launch(route("/myGame")).get();
        ListView list = games.findViewById(R.id.all);
        games.findViewById(R.id.my_opp).performClick();
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 20, 5000));
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(AppDriver.waitFor(() -> StubServer.lastBody("/external/games/myGames").has("page"), 5000));

        games.findViewById(R.id.my_apply).performClick();
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1, 5000));
        assertTrue(rows(list).contains("鼓楼区秋季快乐赛"));
    }

    @Test
    public void aGameLinkShowsItsBulletinsAndOneOfThem() {
        ActivityController<Activity> detail = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://gamedetail/101")));
        assertTrue(AppDriver.waitFor(() -> fragment(detail.get(), GameNoticeFragment.class) != null
                && fragment(detail.get(), GameNoticeFragment.class).getView() != null, 5000));
        ListView bulletins = fragment(detail.get(), GameNoticeFragment.class).getView().findViewById(R.id.lv_bulletin);
        assertTrue(AppDriver.waitFor(() -> bulletins.getAdapter() != null && bulletins.getAdapter().getCount() == 1, 5000));
        assertTrue(rows(bulletins).toString(), rows(bulletins).contains("报名须知"));

        bulletins.performItemClick(null, 0, 0);
        Intent next = AppDriver.nextStarted(2000);
        assertEquals(BulletinDetailActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<Activity> one = AppDriver.launch(next);
        WebView page = one.get().findViewById(R.id.webview);
        assertTrue(AppDriver.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("请携带身份证件到场检录。"));
    }

    /** Opens a game through its link and returns the contests tab once its cards are made. */
    private static GameContestsFragment contestsOf(int gameId) {
        ActivityController<Activity> detail = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://gamedetail/" + gameId)));
        assertTrue(AppDriver.waitFor(() -> fragment(detail.get(), GameContestsFragment.class) != null
                && fragment(detail.get(), GameContestsFragment.class).getView() != null, 5000));
        return fragment(detail.get(), GameContestsFragment.class);
    }

    /** The card of a contest on the contests tab. */
    private static View card(GameContestsFragment contests, String name) {
        for (int layout : new int[]{R.id.enable_layout, R.id.disable_layout}) {
            ViewGroup cards = contests.getView().findViewById(layout);
            for (int i = 0; i < cards.getChildCount(); i++) {
                TextView title = cards.getChildAt(i).findViewById(R.id.game_title);
                if (name.equals(title.getText().toString())) {
                    return cards.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no card " + name);
    }

    @Test
    public void enrolInAPaidContestShowsTheFeeLeavesItUnpaidThenCancel() {
        login("zhangwei", "pingpong1");
        GameContestsFragment contests = contestsOf(102);
        View card = card(contests, "学生组单打");
        assertEquals(View.VISIBLE, card.findViewById(R.id.apply_cost_linear).getVisibility());
        assertEquals("20元", ((TextView) card.findViewById(R.id.apply_cost)).getText().toString());
        card.findViewById(R.id.do_apply).performClick();
        PopupWindow confirm = field(contests, "popWindow");
        assertTrue(confirm.isShowing());
        confirm.getContentView().findViewById(R.id.submit).performClick();

        PopupWindow cost = field(contests, "costPopWindow");
        assertTrue(AppDriver.waitFor(cost::isShowing, 5000));
        assertTrue(AppDriver.texts(cost.getContentView()).toString().contains("该比赛需要支付宝缴费20.0元\n请点击按钮完成缴费"));
        JsonObject entry = StubServer.store().find("enrollments", "contest_id", "1003");
        assertEquals("created", entry.get("status").getAsString());
        cost.getContentView().findViewById(R.id.cost_cancel).performClick();

        // the contest now shows the entry, its pay button (still unpaid) and the cancel button
        contests = contestsOf(102);
        card = card(contests, "学生组单打");
        assertEquals("正在审核", ((TextView) card.findViewById(R.id.apply_left)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.apply_cost_btn).getVisibility());
        card.findViewById(R.id.cancel_apply).performClick();
        ((PopupWindow) field(contests, "popWindow")).getContentView().findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.store().find("enrollments", "contest_id", "1003") == null, 5000));
        assertEquals("1", StubServer.lastBody("/external/contests/cancel").get("userId").getAsString());
    }

    @Test
    public void aCreditContestAsksForTheIdNumberFirst() {
        login("zhangwei", "pingpong1");
        GameContestsFragment contests = contestsOf(101);
        card(contests, "男子单打").findViewById(R.id.do_apply).performClick();
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gate != null && gate.isShowing());
        assertFalse(((PopupWindow) field(contests, "popWindow")).isShowing());
        assertTrue(StubServer.requests("/external/contests/enroll").isEmpty());
    }

    /** Types a key into one of the app's search bars and taps its search button. */
    static void search(View bar, String key) {
        ((EditText) bar.findViewById(R.id.edit_search)).setText(key);
        bar.findViewById(R.id.btn_search).performClick();
    }

    /** A user who completed the profile for credit contests (ID number kept by the server). */
    private static void loginWithIdNumber() {
        StubServer.store().user("1").getAsJsonObject("profile").addProperty("zhengjianNumber", "320102199005010011");
        login("zhangwei", "pingpong1");
    }

    @Test
    public void doublesFindAPartnerAcceptTheRulesAndEnrol() {
        loginWithIdNumber();
        // the router opens the partner choice for a contest
        Intent viaRouter = route("/shuangdaSelect?contestId=1002&reqId=201");
        assertEquals(ShuangdaSelectActivity.class.getName(), viaRouter.getComponent().getClassName());
        assertEquals(1002, viaRouter.getIntExtra("contestId", 0));

        // so does the doubles contest on the game's contests tab, whose result enrols the pair
        GameContestsFragment contests = contestsOf(101);
        card(contests, "混合双打").findViewById(R.id.do_apply).performClick();
        ((PopupWindow) field(contests, "popWindow")).getContentView().findViewById(R.id.submit).performClick();
        Intent choose = AppDriver.nextStarted(2000);
        assertEquals(ShuangdaSelectActivity.class.getName(), choose.getComponent().getClassName());
        Activity select = AppDriver.launch(choose).get();
        search(select.findViewById(R.id.search_view), "娜娜");
        ListView people = select.findViewById(R.id.persons);
        assertTrue(AppDriver.waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1, 5000));
        people.performItemClick(null, 0, 0);
        select.findViewById(R.id.submit).performClick();
        assertEquals("勾选接受“相关条款”后才能进行报名", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        select.findViewById(R.id.bottom).performClick();
        assertEquals(ShuangdaRuleActivity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
        ((CheckBox) select.findViewById(R.id.agree)).setChecked(true);
        select.findViewById(R.id.submit).performClick();
        assertTrue(select.isFinishing());
        assertEquals(100, shadowOf(select).getResultCode());
        assertEquals("2", shadowOf(select).getResultIntent().getStringExtra("doublePlayerId"));

        shadowOf(contests.getActivity()).receiveResult(choose, 100, shadowOf(select).getResultIntent());
        assertTrue(AppDriver.waitFor(() -> StubServer.store().find("enrollments", "contest_id", "1002") != null, 5000));
        JsonObject pair = StubServer.store().find("enrollments", "contest_id", "1002");
        assertEquals("1", pair.get("user_id").getAsString());
        assertEquals("2", pair.get("partner_id").getAsString());
        assertEquals("created", pair.get("status").getAsString());   // 50 yuan, unpaid
    }

    private static final java.util.Map<String, Integer> REQUESTS = java.util.Map.of(
            TeamCaptainSelectActivity.class.getName(), 1, TeamMembersSelectActivity.class.getName(), 2);

    /** Picks people on one of the team pickers (search, tap each hit, next) and hands the result to the team screen. */
    private static void pick(Activity group, TeamSnapActivity snap, int searchBar, int list, int next, String... names) {
        Intent picker = AppDriver.nextStarted(2000);
        Activity p = AppDriver.launch(picker).get();
        for (String name : names) {
            ListView hits = p.findViewById(list);
            search(p.findViewById(searchBar), name);
            assertTrue(AppDriver.waitFor(() -> hits.getAdapter() != null && hits.getAdapter().getCount() == 1
                    && rows(hits).toString().contains(name), 5000));
            hits.performItemClick(null, 0, 0);
        }
        p.findViewById(next).performClick();
        assertTrue(p.isFinishing());
        snap.onChildActivityResult(REQUESTS.get(picker.getComponent().getClassName()), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void aNewTeamIsSavedThenListedAndCancelledAsMine() {
        login("zhangwei", "pingpong1");
        Intent started = route("/teamGroup?contestId=1009&contestName=" + Uri.encode("教工团体") + "&gender=all&reqId=300");
        assertEquals(TeamGroupActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric can't start a tab's activity inside a TabActivity (LocalActivityManager needs
        // a real ActivityThread): the new-team tab is built as TeamGroupActivity builds it, with the
        // group as its parent, and picker results go to it as the group hands them on.
        Activity group = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<TeamSnapActivity> tab = Robolectric.buildActivity(TeamSnapActivity.class,
                new Intent(group, TeamSnapActivity.class).putExtras(started.getExtras()));
        TeamSnapActivity snap = tab.setup().get();
        shadowOf(snap).setParent(group);
        ((EditText) snap.findViewById(R.id.team_snap_input_name_editText)).setText("教工一队");
        snap.findViewById(R.id.team_snap_create_name_submit_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> snap.findViewById(R.id.team_snap_create_team_linear).getVisibility() == View.VISIBLE, 5000));
        assertEquals("教工一队", StubServer.lastBody("/external/contests/checkTeamName").get("teamName").getAsString());

        snap.findViewById(R.id.team_snap_captain_linear).performClick();
        pick(group, snap, R.id.team_captain_search_input, R.id.team_captain_listview, R.id.team_captain_next_btn, "张伟");
        snap.findViewById(R.id.team_snap_members_linear).performClick();
        pick(group, snap, R.id.team_members_search_input, R.id.team_members_listview, R.id.team_members_next_btn, "张伟", "李娜");
        ((CheckBox) snap.findViewById(R.id.team_snap_checkbox)).setChecked(true);
        assertFalse(snap.findViewById(R.id.team_snap_create_team_submit_btn).isEnabled());   // two members are too few
        snap.findViewById(R.id.team_snap_members_linear).performClick();
        pick(group, snap, R.id.team_members_search_input, R.id.team_members_listview, R.id.team_members_next_btn, "王强");
        Button save = snap.findViewById(R.id.team_snap_create_team_submit_btn);
        assertTrue(save.isEnabled());
        save.performClick();
        Intent apply = AppDriver.nextStarted(5000);
        while (apply != null && !TeamApplyActivity.class.getName().equals(apply.getComponent().getClassName())) {
            apply = AppDriver.nextStarted(5000);   // ticking the rules opened them first
        }
        assertEquals(TeamApplyActivity.class.getName(), apply.getComponent().getClassName());
        JsonObject team = StubServer.store().find("enrollments", "team_name", "教工一队");
        assertEquals("1009", team.get("contest_id").getAsString());
        assertEquals("1,2,3", team.get("members").getAsString());

        // my teams of the contest, through the router, and cancelling one
        Activity mine = AppDriver.launch(route("/teamApply?contestId=1009&contestName=" + Uri.encode("教工团体") + "&gender=all&reqId=301")).get();
        ListView teams = mine.findViewById(R.id.teams);
        assertTrue(AppDriver.waitFor(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1, 5000));
        assertTrue(rows(teams).toString(), rows(teams).contains("教工一队"));
        teams.performItemClick(null, 0, 0);
        ((PopupWindow) field(mine, "popWindow")).getContentView().findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(mine::isFinishing, 5000));
        assertNull(StubServer.store().find("enrollments", "team_name", "教工一队"));
    }

    @Test
    public void aContestsEntrants() {
        GameContestsFragment contests = contestsOf(101);
        View card = card(contests, "男子单打");
        assertEquals(AppDriver.app().getString(R.string.apply_count, 1), ((TextView) card.findViewById(R.id.persons)).getText().toString());
        card.findViewById(R.id.persons).performClick();
        Intent opened = AppDriver.nextStarted(2000);
        assertEquals(GameContestDetailActivity.class.getName(), opened.getComponent().getClassName());
        ListView people = AppDriver.launch(opened).get().findViewById(R.id.all_person);
        assertTrue(AppDriver.waitFor(() -> people.getAdapter() != null
                && people.getAdapter().getCount() > people.getHeaderViewsCount() + people.getFooterViewsCount(), 5000));
        android.widget.Adapter entrants = ((android.widget.HeaderViewListAdapter) people.getAdapter()).getWrappedAdapter();
        assertEquals(1, entrants.getCount());
        assertTrue(rows(people).toString(), rows(people).toString().contains("王强"));
    }

    @Test
    public void theEntrantsFilterTabsReloadTheListWithTheirFilter() {
        GameContestsFragment contests = contestsOf(101);
        card(contests, "男子单打").findViewById(R.id.persons).performClick();
        Activity detail = AppDriver.launch(AppDriver.nextStarted(2000)).get();
        String path = "/external/xmatch/getEnrolledMembers";
        assertTrue(AppDriver.waitFor(() -> StubServer.lastBody(path) != null, 5000));
        assertEquals("all", StubServer.lastBody(path).get("sign").getAsString());
        detail.findViewById(R.id.phone).performClick();
        assertTrue(AppDriver.waitFor(() -> "phone".equals(StubServer.lastBody(path).get("sign").getAsString()), 5000));
        detail.findViewById(R.id.all).performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.requests(path).size() == 3
                && "all".equals(StubServer.lastBody(path).get("sign").getAsString()), 5000));
    }

    @Test
    public void aResultsLinkWithoutAContestIdClosesTheScreen() {
        Activity results = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://ContestResult/"))).get();
        assertTrue(results.isFinishing());
        assertTrue(StubServer.requests("/external/matchs/v2_result").isEmpty());
    }

    @Test
    public void contestResultsWithSearchAndATeamsMembers() {
        Activity results = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://ContestResult/id/1004"))).get();
        ListView list = results.findViewById(R.id.lv_result);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        assertTrue(rows(list).toString(), rows(list).containsAll(java.util.Arrays.asList("鼓楼队", "玄武队")));

        search(results.getWindow().getDecorView(), "鼓楼");
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        assertTrue(rows(list).contains("鼓楼队"));
        assertEquals("鼓楼", StubServer.lastBody("/external/matchs/v2_result").get("searchKeyWords").getAsString());

        list.performItemClick(null, 0, 0);
        Intent team = AppDriver.nextStarted(2000);
        assertEquals(TeamMemberListActivity.class.getName(), team.getComponent().getClassName());
        ListView members = AppDriver.launch(team).get().findViewById(R.id.lv_members);
        assertTrue(AppDriver.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() >= 2, 5000));
        String shown = rows(members).toString();
        assertTrue(shown, shown.contains("张伟") && shown.contains("王强") && !shown.contains("李娜"));
    }

    /** The rows of the game thread (the topic header first), through its own adapter. */
    private static List<String> thread(GameTieActivity tie) {
        ListView list = ((PullToRefreshListView) tie.findViewById(R.id.game_tie_listView)).getRefreshableView();
        return rows(list);
    }

    private static int replies(GameTieActivity tie) {
        return ((android.widget.BaseAdapter) field(tie, "adapter")).getCount() - 1;
    }

    @Test
    public void theGameThreadFilterReplyWithAnImageFloorReplyAndDelete() throws Exception {
        login("wangqiang", "pingpong3");
        Intent started = route("/gameTie?gameid=101");
        assertEquals(GameTieActivity.class.getName(), started.getComponent().getClassName());
        GameTieActivity tie = (GameTieActivity) AppDriver.launch(started).get();
        assertTrue(AppDriver.waitFor(() -> replies(tie) == 2, 5000));
        assertTrue(thread(tie).toString(), thread(tie).contains("期待比赛！"));

        // only the organiser's replies
        tie.findViewById(R.id.right1).performClick();
        assertTrue(AppDriver.waitFor(() -> replies(tie) == 1, 5000));
        assertFalse(thread(tie).contains("期待比赛！"));
        tie.findViewById(R.id.right1).performClick();
        assertTrue(AppDriver.waitFor(() -> replies(tie) == 2, 5000));

        // a reply with a picture from the gallery
        ((EditText) tie.findViewById(R.id.game_tie_editText)).setText("我也报名了");
        java.io.File png = new java.io.File(AppDriver.app().getCacheDir(), "shot.png");
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        tie.findViewById(R.id.take_pic_layout).performClick();
        android.widget.Gallery pics = tie.findViewById(R.id.game_tie_gallery);
        pics.performItemClick(null, pics.getAdapter().getCount() - 1, 0);
        tie.findViewById(R.id.btn_select_gallery).performClick();
        Intent gallery = AppDriver.nextStarted(2000);
        shadowOf(tie).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        tie.findViewById(R.id.game_tie_send_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> replies(tie) == 3, 5000));
        JsonObject sent = StubServer.lastBody("/external/talk/replyTopic");
        assertEquals("我也报名了", sent.get("content").getAsString());
        assertTrue(sent.toString(), sent.has("images") && sent.get("images").toString().length() > 10);
        assertTrue(thread(tie).contains("我也报名了"));

        // a floor reply: floor 1 (the organiser's) opens its own screen; the answer comes back to the thread
        ListView list = ((PullToRefreshListView) tie.findViewById(R.id.game_tie_listView)).getRefreshableView();
        android.widget.BaseAdapter rowsOf = field(tie, "adapter");
        rowsOf.getView(1, null, list).findViewById(R.id.game_tie_list_item_content).performClick();
        Intent floor = AppDriver.nextStarted(2000);
        assertEquals(GameTieChildReplyActivity.class.getName(), floor.getComponent().getClassName());
        Activity floorScreen = AppDriver.launch(floor).get();
        ((EditText) floorScreen.findViewById(R.id.game_tie_child_reply_input).findViewById(R.id.game_tie_editText)).setText("加油");
        floorScreen.findViewById(R.id.game_tie_child_reply_input).findViewById(R.id.game_tie_send_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.lastBody("/external/talk/replyFloor") != null, 5000));
        assertEquals("加油", StubServer.lastBody("/external/talk/replyFloor").get("content").getAsString());
        assertTrue(AppDriver.waitFor(() -> StubServer.store().find("child_replies", "content", "加油") != null, 5000));

        // delete my reply (the newest floor)
        int mineAt = replies(tie);
        rowsOf.getView(mineAt, null, list).findViewById(R.id.game_tie_list_item_reply).performClick();
        PopupWindow actions = field(field(tie, "adapter"), "popupWindow");
        actions.getContentView().findViewById(R.id.game_tie_list_item_reply_delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> replies(tie) == 2, 5000));
        assertFalse(thread(tie).contains("我也报名了"));
        assertEquals("1", StubServer.store().find("replies", "content", "我也报名了").get("is_deleted").getAsString());
    }

    /** Opens the screen the app started next, lets the test act on it, and hands its result back. */
    private static Activity answer(Activity caller, java.util.function.Consumer<Activity> act) {
        Intent started = AppDriver.nextStarted(2000);
        Activity screen = AppDriver.launch(started).get();
        act.accept(screen);
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** The first view under a root that shows a text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Test
    public void createAQuickGame() {
        login("zhangwei", "pingpong1");
        System.setProperty("location.latitude", "32.07");
        System.setProperty("location.longitude", "118.78");
        System.setProperty("location.city", "南京");
        // the city the main screen keeps once the user has one (tags are made in it)
        com.eldarix.happypingpang.android.locationlib.citydb.City city = new com.eldarix.happypingpang.android.locationlib.citydb.City();
        city.name = "南京";
        city.code = "320100";
        com.eldarix.happypingpang.android.locationlib.LocationHelper.saveSelectCity(AppDriver.app(), city);
        try {
            Intent started = route("/createfast");
            assertEquals(GameTypeSelectActivity.class.getName(), started.getComponent().getClassName());
            AppDriver.launch(started).get().findViewById(R.id.game_type_select_sbs).performClick();
            AppDriver.launch(AppDriver.nextStarted(2000)).get().findViewById(R.id.game_select_xhs).performClick();
            Activity form = AppDriver.launch(AppDriver.nextStarted(2000)).get();

            ((EditText) form.findViewById(R.id.game_create_contacts)).setText("张伟");
            ((EditText) form.findViewById(R.id.game_create_phone)).setText("13800000001");
            String name = ((EditText) form.findViewById(R.id.game_create_name)).getText().toString();
            assertTrue(name, name.startsWith("张伟-") && name.endsWith("乒乓比赛"));
            form.findViewById(R.id.game_create).performClick();
            assertEquals("请选择比赛地点！", ShadowToast.getTextOfLatestToast());

            // The venue map (sports.SelectLocationActivity) can't list venues here: on a fix it reads the
            // city database it copies to the absolute /data/data/<package>/databases, which a test
            // machine lacks. Its answer is handed back as it makes it: the chosen venue under "stadium".
            form.findViewById(R.id.game_create_location_linear).performClick();
            Intent map = AppDriver.nextStarted(2000);
            assertEquals(SelectLocationActivity.class.getName(), map.getComponent().getClassName());
            StadiumBean venue = new StadiumBean();
            venue.id = 1;
            venue.name = "鼓楼体育馆";
            venue.location = "118.78,32.07";
            shadowOf(form).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("stadium", venue));
            form.findViewById(R.id.game_create_time_linear).performClick();
            android.app.Dialog clock = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            clock.findViewById(R.id.btn_finish_datetimepicker).performClick();
            form.findViewById(R.id.game_create_tag_linear).performClick();
            answer(form, tags -> {
                assertTrue(AppDriver.waitFor(() -> withText(tags.findViewById(R.id.ll_tags), "鼓楼周末球队") != null, 5000));
                withText(tags.findViewById(R.id.ll_tags), "鼓楼周末球队").performClick();
                withText(tags.findViewById(R.id.title), "完成").performClick();
            });
            ((EditText) form.findViewById(R.id.game_create_name)).setText("周末快乐赛");
            form.findViewById(R.id.game_create).performClick();

            Intent game = AppDriver.nextStarted(5000);
            assertEquals(GameFastContestActivity.class.getName(), game.getComponent().getClassName());
            JsonObject made = StubServer.store().find("games", "name", "周末快乐赛");
            assertEquals("1", made.get("creator_id").getAsString());
            assertEquals("sand", made.get("category").getAsString());
            assertEquals("1", made.get("tag_id").getAsString());
            assertEquals("鼓楼体育馆", made.get("arena").getAsString());
            assertEquals("single_round_robin", StubServer.lastBody("/v1/games/create").get("contest_scheme").getAsString());
            assertTrue(shadowOf(AppDriver.app()).getBroadcastIntents().stream()
                    .anyMatch(b -> FastGameCreatedReceiver.ACTION_CREATED.equals(b.getAction())));
        } finally {
            System.clearProperty("location.latitude");
            System.clearProperty("location.longitude");
            System.clearProperty("location.city");
        }
    }

    /** A quick game user 1 made, open for entries (as /v1/games/create leaves it). */
    public static String quickGame() {
        JsonObject g = new JsonObject();
        g.addProperty("name", "周末快乐赛");
        g.addProperty("prefix", "mobile");
        g.addProperty("status", "open");
        g.addProperty("category", "regular");
        g.addProperty("creator_id", "1");
        g.addProperty("arena", "鼓楼体育馆");
        g.addProperty("scheduled_start_date", "2027-01-09");
        StubServer.store().add("games", g);
        JsonObject c = new JsonObject();
        c.addProperty("game_id", g.get("id").getAsString());
        c.addProperty("name", "单打");
        c.addProperty("status", "open");
        c.addProperty("mode", "single");
        c.addProperty("gender", "all");
        c.addProperty("enroll_cost", "0");
        c.addProperty("contest_scheme", "single_round_robin");
        StubServer.store().add("contests", c);
        return g.get("id").getAsString();
    }

    private static List<String> entrants(String gameId) {
        String contest = StubServer.store().find("contests", "game_id", gameId).get("id").getAsString();
        List<String> out = new ArrayList<>();
        StubServer.store().where("enrollments", "contest_id", contest).forEach(e -> out.add(e.get("user_id").getAsString()));
        return out;
    }

    @Test
    public void runAQuickGameEnrolAddByPhoneAndFromFriendsCancelStartAndItsQr() {
        login("zhangwei", "pingpong1");
        String gameId = quickGame();
        Intent started = route("/fastGame?gameid=" + gameId + "&gameCategory=regular");
        assertEquals(GameFastContestActivity.class.getName(), started.getComponent().getClassName());
        GameFastContestActivity game = (GameFastContestActivity) AppDriver.launch(started).get();
        Button add = game.findViewById(R.id.game_fast_content_add);
        assertTrue(AppDriver.waitFor(() -> "添加报名".equals(add.getText().toString()), 5000));

        // myself, by my phone (the account is found and the name filled in)
        add.performClick();
        answer(game, form -> {
            ((EditText) form.findViewById(R.id.game_fast_apply_phone)).setText("13800000001");
            EditText nick = form.findViewById(R.id.game_fast_apply_nickName);
            assertTrue(AppDriver.waitFor(() -> "张伟".equals(nick.getText().toString()), 5000));
            form.findViewById(R.id.game_fast_apply_add).performClick();
            assertTrue(AppDriver.waitFor(form::isFinishing, 5000));
        });
        // a newcomer by phone and name
        add.performClick();
        answer(game, form -> {
            ((EditText) form.findViewById(R.id.game_fast_apply_phone)).setText("13900000009");
            assertTrue(AppDriver.waitFor(() -> StubServer.lastBody("/v1/easy/addMember") != null
                    && "13900000009".equals(StubServer.lastBody("/v1/easy/addMember").get("mobile").getAsString()), 5000));
            form.findViewById(R.id.game_fast_apply_add).performClick();
            assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(R.id.game_fast_apply_nickName)).setText("赵六");
            form.findViewById(R.id.game_fast_apply_add).performClick();
            assertTrue(AppDriver.waitFor(form::isFinishing, 5000));
        });
        JsonObject newcomer = null;
        for (JsonObject u : StubServer.store().list("users")) {
            if ("13900000009".equals(u.getAsJsonObject("profile").get("mobile").getAsString())) {
                newcomer = u;
            }
        }
        assertEquals("赵六", newcomer.getAsJsonObject("profile").get("fullname").getAsString());
        assertEquals(java.util.Arrays.asList("1", newcomer.get("id").getAsString()), entrants(gameId));

        // from recent friends
        add.performClick();
        Activity form = AppDriver.launch(AppDriver.nextStarted(2000)).get();
        withText(form.findViewById(R.id.game_fast_apply_titleBar), "最近添加").performClick();
        Activity recent = AppDriver.launch(AppDriver.nextStarted(2000)).get();
        ListView friends = ((PullToRefreshListView) recent.findViewById(R.id.game_apply_recent_listView)).getRefreshableView();
        assertTrue(AppDriver.waitFor(() -> friends.getAdapter() != null && rows(friends).contains("lina"), 5000));
        android.widget.Adapter rowsOf = ((android.widget.HeaderViewListAdapter) friends.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rowsOf.getCount(); i++) {
            View row = rowsOf.getView(i, null, friends);
            if ("lina".equals(((TextView) row.findViewById(R.id.game_apply_recent_item_name)).getText().toString())) {
                row.findViewById(R.id.game_apply_recent_addBtn).performClick();
            }
        }
        assertTrue(AppDriver.waitFor(() -> entrants(gameId).contains("2"), 5000));

        // cancel the newcomer's entry
        game.findViewById(R.id.game_fast_content_refresh_linear).performClick();
        assertTrue(AppDriver.waitFor(() -> ((java.util.List<?>) field(game, "data")).size() == 4, 5000));
        android.widget.BaseAdapter members = field(game, "adapter");
        for (int i = 0; i < members.getCount() - 1; i++) {
            View row = members.getView(i, null, game.findViewById(R.id.game_fast_content_listview));
            if ("赵六".equals(((TextView) row.findViewById(R.id.fast_content_item_name)).getText().toString())) {
                row.findViewById(R.id.fast_content_item_apply).performClick();
            }
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> entrants(gameId).size() == 2, 5000));

        // its QR image
        ((View) field(game, "page1")).findViewById(R.id.game_icon).performClick();
        PopupWindow qr = field(game, "popup");
        assertTrue(qr.isShowing());
        assertTrue(((android.widget.ImageView) qr.getContentView().findViewById(R.id.popup_qrcode_image)).getDrawable() != null);
        qr.dismiss();

        // groups and start: the draw is made and the contest starts
        View start = ((View) field(game, "listHeadView")).findViewById(R.id.game_fast_adjust_bar_btn);
        start.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(game, f -> {
            ((EditText) f.findViewById(R.id.game_format_grouping)).setText("1");
            f.findViewById(R.id.game_format_create_linear).performClick();
            assertTrue(AppDriver.waitFor(f::isFinishing, 5000));
        });
        assertEquals("started", StubServer.store().find("contests", "game_id", gameId).get("status").getAsString());
        assertEquals(1, StubServer.store().where("matches", "contest_id",
                StubServer.store().find("contests", "game_id", gameId).get("id").getAsString()).size());
    }

    @Test
    public void aContestOfTheOtherGenderCantBeEnteredAndAServerRefusalIsShown() {
        login("lina", "pingpong2");
        GameContestsFragment contests = contestsOf(101);
        View men = card(contests, "男子单打");
        assertEquals(contests.getView().findViewById(R.id.disable_layout), men.getParent());
        assertEquals(View.INVISIBLE, men.findViewById(R.id.do_apply).getVisibility());

        // a refusal from the server (the contest closed meanwhile) keeps the user out, with its message
        StubServer.store().get("contests", "1003").addProperty("status", "closed");
        contests = contestsOf(102);
        card(contests, "学生组单打").findViewById(R.id.do_apply).performClick();
        ((PopupWindow) field(contests, "popWindow")).getContentView().findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("报名未开放"), 5000));
        assertNull(StubServer.store().find("enrollments", "contest_id", "1003"));
    }

    @Test
    public void aTeamNameTakenInTheContestIsRefused() {
        login("zhangwei", "pingpong1");
        TeamSnapActivity snap = namedTeam("1004", "团体赛", "玄武队");
        assertTrue(AppDriver.waitFor(() -> snap.findViewById(R.id.team_snap_input_name_error).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, snap.findViewById(R.id.team_snap_create_team_linear).getVisibility());
    }

    @Test
    public void cancellingATeamEntryFromTheContestsTabOpensTheTeamListForThatContest() {
        // GameContestsFragment hands the contest over in the bundle form TeamListActivity reads,
        // so the team list stays open and asks for that contest's teams.
        login("zhangwei", "pingpong1");
        StubServer.store().get("contests", "1004").addProperty("status", "open");
        GameContestsFragment contests = contestsOf(103);
        card(contests, "团体赛").findViewById(R.id.cancel_apply).performClick();
        ((PopupWindow) field(contests, "popWindow")).getContentView().findViewById(R.id.submit).performClick();
        Intent opened = AppDriver.nextStarted(2000);
        assertEquals(TeamListActivity.class.getName(), opened.getComponent().getClassName());
        Activity teams = AppDriver.launch(opened).get();
        assertFalse(teams.isFinishing());
        assertTrue(AppDriver.waitFor(() -> StubServer.lastBody("/external/xmatch/getTeamList") != null, 5000));
        assertEquals("1004", StubServer.lastBody("/external/xmatch/getTeamList").get("contestId").getAsString());
    }

    @Test
    public void aQuickGameStartsOnlyWithTwoEntrants() {
        login("zhangwei", "pingpong1");
        String gameId = quickGame();
        GameFastContestActivity game = (GameFastContestActivity) AppDriver.launch(route("/fastGame?gameid=" + gameId + "&gameCategory=regular")).get();
        assertTrue(AppDriver.waitFor(() -> field(game, "listHeadView") != null
                && ((View) field(game, "listHeadView")).findViewById(R.id.game_fast_adjust_bar_btn).getVisibility() == View.VISIBLE, 5000));
        ((View) field(game, "listHeadView")).findViewById(R.id.game_fast_adjust_bar_btn).performClick();
        assertEquals("开赛需要2人以上报名！", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.requests("/v1/contest/arrange").isEmpty());
    }

    @Test
    public void enrolAClubTeamILead() {
        login("zhangwei", "pingpong1");
        Intent started = route("/teamGroup?contestId=1009&contestName=" + Uri.encode("教工团体") + "&gender=all&reqId=300");
        // the club tab, built as TeamGroupActivity builds it (see aNewTeamIsSaved...)
        Activity group = Robolectric.buildActivity(Activity.class).setup().get();
        TeamListActivity clubs = Robolectric.buildActivity(TeamListActivity.class,
                new Intent(group, TeamListActivity.class).putExtras(started.getExtras())).setup().get();
        shadowOf(clubs).setParent(group);
        ListView list = clubs.findViewById(R.id.lv_team);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        assertTrue(rows(list).toString(), rows(list).contains("鼓楼俱乐部"));
        list.performItemClick(null, 0, 0);
        clubs.findViewById(R.id.team_list_next_btn).performClick();
        assertEquals(View.VISIBLE, clubs.findViewById(R.id.team_list_snap_view).getVisibility());

        clubs.findViewById(R.id.team_snap_members_linear).performClick();
        Intent picker = AppDriver.nextStarted(2000);
        Activity members = AppDriver.launch(picker).get();
        ListView club = members.findViewById(R.id.team_members_listview);
        assertTrue(AppDriver.waitFor(() -> club.getAdapter() != null && club.getAdapter().getCount() == 2, 5000));
        club.performItemClick(null, 0, 0);
        club.performItemClick(null, 1, 0);
        members.findViewById(R.id.team_members_next_btn).performClick();
        clubs.onChildActivityResult(2, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());

        ((CheckBox) clubs.findViewById(R.id.team_snap_checkbox)).setChecked(true);
        Button save = clubs.findViewById(R.id.team_snap_create_team_submit_btn);
        assertTrue(save.isEnabled());
        save.performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.store().find("enrollments", "club_id", "1") != null, 5000));
        JsonObject entry = StubServer.store().find("enrollments", "club_id", "1");
        assertEquals("1009", entry.get("contest_id").getAsString());
        assertEquals("鼓楼俱乐部", entry.get("team_name").getAsString());
        assertEquals("1,3", entry.get("members").getAsString());
    }

    @Test
    public void aGameThreadWhoseAuthorSetNoGenderShowsItsHeader() {
        StubServer.store().user("2").getAsJsonObject("profile").remove("gender");
        login("wangqiang", "pingpong3");
        GameTieActivity tie = (GameTieActivity) AppDriver.launch(route("/gameTie?gameid=101")).get();
        assertTrue(AppDriver.waitFor(() -> replies(tie) == 2, 5000));
        assertTrue(thread(tie).toString(), thread(tie).contains("期待比赛！"));
    }

    @Test
    public void completingTheProfileForATeamEntryGoesOnWithThatTeamEntryAndCancelsNoOther() {
        StubServer.store().user("1").getAsJsonObject("profile").addProperty("mobile", "");
        JsonObject mine = new JsonObject();
        mine.addProperty("contest_id", "1003");
        mine.addProperty("user_id", "1");
        mine.addProperty("status", "approve");
        StubServer.store().add("enrollments", mine);
        login("zhangwei", "pingpong1");
        GameContestsFragment contests = contestsOf(102);
        // a look at the contest I entered, then back
        card(contests, "学生组单打").performClick();
        assertEquals(GameContestDetailActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());

        card(contests, "教工组团体").findViewById(R.id.team_apply).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent complete = AppDriver.nextStarted(2000);
        SportsApp.mAppInstance.mAccount.mUser.profile.mobile = "13800000001";
        shadowOf(contests.getActivity()).receiveResult(complete, 100, new Intent());

        Intent next = AppDriver.nextStarted(2000);
        assertEquals(TeamGroupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(StubServer.requests("/external/contests/cancel").isEmpty());
        assertTrue(StubServer.store().find("enrollments", "contest_id", "1003") != null);
    }

    @Test
    public void aContestPaidFromItsDetailNoLongerOffersToPay() {
        JsonObject mine = new JsonObject();
        mine.addProperty("contest_id", "1003");
        mine.addProperty("user_id", "1");
        mine.addProperty("status", "created");
        mine.addProperty("amount", 20);
        mine.addProperty("payment_type", 0);
        StubServer.store().add("enrollments", mine);
        login("zhangwei", "pingpong1");
        card(contestsOf(102), "学生组单打").performClick();
        Activity detail = AppDriver.launch(AppDriver.nextStarted(2000)).get();
        View pay = detail.findViewById(R.id.cost_btn);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        PopupWindow cost = field(detail, "costPopWindow");
        assertTrue(AppDriver.waitFor(cost::isShowing, 5000));
        cost.getContentView().findViewById(R.id.cost_submit).performClick();
        // the payment page answers paid
        shadowOf(detail).receiveResult(AppDriver.nextStarted(2000), 100, new Intent());
        assertEquals(View.GONE, pay.getVisibility());
    }

    @Test
    public void aNewTeamIsNotSavedBeforeItsCaptainAndMembersArePicked() {
        login("zhangwei", "pingpong1");
        TeamSnapActivity snap = namedTeam("1009", "教工团体", "教工二队");
        assertTrue(AppDriver.waitFor(() -> snap.findViewById(R.id.team_snap_create_team_linear).getVisibility() == View.VISIBLE, 5000));
        snap.findViewById(R.id.team_snap_create_team_submit_btn).performClick();
        assertFalse(snap.findViewById(R.id.team_snap_create_team_submit_btn).isEnabled());
        assertTrue(StubServer.requests("/external/contests/saveTeam").isEmpty());
    }

    @Test
    public void theClubTabsNextDoesNothingWhenILeadNoClub() {
        login("lina", "pingpong2");
        Intent started = route("/teamGroup?contestId=1009&contestName=" + Uri.encode("教工团体") + "&gender=all&reqId=300");
        TeamListActivity clubs = Robolectric.buildActivity(TeamListActivity.class,
                new Intent(AppDriver.app(), TeamListActivity.class).putExtras(started.getExtras())).setup().get();
        assertTrue(AppDriver.waitFor(() -> clubs.findViewById(R.id.team_list_none_view).getVisibility() == View.VISIBLE, 5000));
        clubs.findViewById(R.id.team_list_next_btn).performClick();
        assertEquals(View.GONE, clubs.findViewById(R.id.team_list_snap_view).getVisibility());
    }

    @Test
    public void editingAQuickGameKeepsItsStartTime() throws Exception {
        login("zhangwei", "pingpong1");
        String gameId = quickGame();
        StubServer.store().find("contests", "game_id", gameId).addProperty("scheduled_start_date", "2027-01-09 14:30");
        GameFastContestActivity game = (GameFastContestActivity) AppDriver.launch(route("/fastGame?gameid=" + gameId + "&gameCategory=regular")).get();
        assertTrue(AppDriver.waitFor(() -> field(game, "contestInfo") != null, 5000));
        game.findViewById(R.id.game_fast_content_edit).performClick();
        Activity form = AppDriver.launch(AppDriver.nextStarted(2000)).get();
        ((EditText) form.findViewById(R.id.game_create_contacts)).setText("张伟");
        ((EditText) form.findViewById(R.id.game_create_phone)).setText("13800000001");
        form.findViewById(R.id.game_create_location_linear).performClick();
        StadiumBean venue = new StadiumBean();   // the venue map's answer (see runAQuickGame...)
        venue.id = 1;
        venue.name = "鼓楼体育馆";
        venue.location = "118.78,32.07";
        shadowOf(form).receiveResult(AppDriver.nextStarted(2000), Activity.RESULT_OK, new Intent().putExtra("stadium", venue));
        form.findViewById(R.id.game_create).performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.lastBody("/v1/games/create") != null, 5000));
        assertEquals("edit", StubServer.lastBody("/v1/games/create").get("type").getAsString());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-01-09 14:30").getTime() / 1000,
                StubServer.lastBody("/v1/games/create").get("contest_start_time").getAsLong());
    }
}

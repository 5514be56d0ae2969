package com.eldarix.happypingpang.android.hppgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.android.share.SharePopupWindow;
import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.hppgame.bean.PlayerSingleBean;
import com.eldarix.happypingpang.android.hppgame.bean.PlayerTeamBean;
import com.eldarix.happypingpang.android.hppgame.ui.ContestActivity;
import com.eldarix.happypingpang.android.hppgame.ui.GameBulletinActivity;
import com.eldarix.happypingpang.android.hppgame.ui.GameDetailActivity;
import com.eldarix.happypingpang.android.hppgame.ui.GamePhotosActivity;
import com.eldarix.happypingpang.android.hppgame.ui.MainGameFragment;
import com.eldarix.happypingpang.android.hppgame.ui.MyGamesActivity;
import com.eldarix.happypingpang.android.hppgame.ui.TeamMembersActivity;
import com.eldarix.happypingpang.android.locationlib.CitySelectionActivity;
import com.eldarix.happypingpang.android.main.SportsApp;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.ShuangdaSelectActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamGroupActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoCompleteActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Games tab of the main screen and the hppgame screens it leads to, against the local server. */
public class GamesTabTest extends AppTest {

    /** Whether a screen with a pull-to-refresh frame is up: then the looper runs task by task (see until). */
    private static boolean refreshFrames;

    @Before
    public void freshData() {
        refreshFrames = false;
        AppDriver.startServer();
        AppDriver.grantPermissions();
    }

    // ---- browse, search, filter, next page

    @Test
    public void browseTheChosenCitysGamesAndLoadTheNextPage() {
        for (int i = 1; i <= 21; i++) { // a city with more than one page of games
            JsonObject g = new JsonObject();
            g.addProperty("name", "南京第" + i + "站公开赛");
            g.addProperty("status", "open");
            g.addProperty("category", i % 2 == 0 ? "credit" : "regular");
            g.addProperty("city_code", "320100");
            g.addProperty("focus", i);
            g.addProperty("scheduled_start_date", "2027-03-01");
            g.addProperty("scheduled_end_date", "2027-03-01");
            StubServer.store().add("games", g);
        }
        HppMainActivity main = mainScreen();
        MainGameFragment tab = fragment(main, MainGameFragment.class);
        ListView list = tab.getView().findViewById(R.id.load_more_small_image_list_view);
        assertTrue(until(() -> names(list).size() == 20)); // the whole country first
        pump(3000);

        // choose the city from the title
        tab.getView().findViewById(R.id.titlebar_title_content).performClick();
        Intent pick = startedFor(CitySelectionActivity.class);
        CitySelectionActivity cities = GamesTabTest.<CitySelectionActivity>open(pick).get();
        ListView rows = cities.findViewById(R.id.city_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i).toString().length() > 0 && cityName(rows.getAdapter(), i).startsWith("南京")) {
                rows.performItemClick(null, i, i);
                break;
            }
        }
        assertTrue(cities.isFinishing());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(until(() -> StubServer.lastBody("/v1/matches") != null
                && "320100".equals(StubServer.lastBody("/v1/matches").get("city_code").getAsString()) && names(list).size() == 20));
        assertEquals("320100", StubServer.lastBody("/v1/matches").get("city_code").getAsString());
        assertTrue(texts(tab.getView()).contains("南京市"));

        // the next page comes when the list reaches its end
        pump(3000);
        scrollTo(list, list.getAdapter().getCount() - 1);
        assertTrue(until(() -> names(list).size() == 23));
        assertEquals(2, StubServer.lastBody("/v1/matches").get("page").getAsInt());
    }

    // ---- a game's details

    @Test
    public void openAGameSeeItsDetailsCallTheContactAndShare() {
        nanjing();
        HppMainActivity main = mainScreen();
        ListView list = fragment(main, MainGameFragment.class).getView().findViewById(R.id.load_more_small_image_list_view);
        assertTrue(until(() -> names(list).contains("南京城市乒乓球联赛")));
        int row = names(list).indexOf("南京城市乒乓球联赛") + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(0), row, row);
        Intent open = startedFor(GameDetailActivity.class);
        assertEquals(101, open.getIntExtra("game_id", 0));

        GameDetailActivity detail = GamesTabTest.<GameDetailActivity>open(open).get();
        assertTrue(until(() -> "南京城市乒乓球联赛".equals(text(detail, R.id.game_title))));
        assertEquals("鼓楼体育馆", text(detail, R.id.game_location));
        assertEquals("2027年01月16日-2027年01月17日", text(detail, R.id.game_time));
        assertEquals("1", text(detail, R.id.game_baoming));
        assertEquals("35", text(detail, R.id.game_renqi));
        assertEquals("赵老师", text(detail, R.id.game_contact));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_game_photo).getVisibility());
        assertEquals(2, contests(detail).getCount());
        assertTrue(texts(contestRow(detail, 0)).contains("男子单打"));
        assertTrue(texts(contestRow(detail, 1)).contains("50元"));
        ListView bulletins = detail.findViewById(R.id.gonggao);
        assertTrue(texts(bulletins.getAdapter().getView(0, null, bulletins)).contains("报名须知"));
        int replies = StubServer.store().where("replies", "topic_id", "1").size() - 1;
        assertEquals(replies + "条新评论", text(detail, R.id.game_comment_top_hint));
        assertEquals(replies, ((ListView) detail.findViewById(R.id.pinglun)).getAdapter().getCount());

        detail.findViewById(R.id.game_call_contact).performClick();
        Intent dial = next(1000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:025-80000001"), dial.getData());

        detail.findViewById(R.id.titlebar_menu).performClick();
        PopupWindow share = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(share instanceof SharePopupWindow && share.isShowing());

        detail.findViewById(R.id.game_comment_bottom_hint).performClick();
        assertEquals("/gameTie", next(1000).getData().getPath());
    }

    // ---- enrol and cancel

    @Test
    public void enrolInAPaidSingleAfterCompletingTheProfileTheFeeIsShownAndStaysUnpaid() {
        JsonObject profile = StubServer.store().user("1").getAsJsonObject("profile");
        String mobile = profile.remove("mobile").getAsString();
        login("zhangwei", "pingpong1");
        GameDetailActivity detail = gameDetail(102);
        contestButton(detail, 0, R.id.button_01).performClick(); // 学生组单打, 20 元

        // the profile lacks a mobile: the prompt leads to completing it
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent complete = startedFor(UserInfoCompleteActivity.class);
        assertNull(dialog(detail, "applyHintDialog"));
        profile.addProperty("mobile", mobile); // completed there
        login("zhangwei", "pingpong1");
        shadowOf(detail).receiveResult(complete, Activity.RESULT_OK, null);

        DialogFragment ask = dialog(detail, "applyHintDialog");
        assertTrue(texts(ask.getView()).contains("您确定要报名：学生组单打?"));
        ask.getView().findViewById(R.id.apply_submit).performClick();
        assertTrue(until(() -> dialog(detail, "applySuccessDialog") != null));
        DialogFragment done = dialog(detail, "applySuccessDialog");
        assertTrue(texts(done.getView()).contains("该比赛需要支付报名费20元"));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

        JsonObject entry = StubServer.store().find("enrollments", "contest_id", "1003");
        assertEquals("1", entry.get("user_id").getAsString());
        assertEquals("created", entry.get("status").getAsString()); // unpaid
        done.getView().findViewById(R.id.apply_success_button_01).performClick(); // "go pay" only closes
        assertNull(next(300));
        assertEquals("created", StubServer.store().find("enrollments", "contest_id", "1003").get("status").getAsString());
        assertTrue(until(() -> texts(contestRow(detail, 0)).contains("正在审核")));
        assertEquals("1", text(detail, R.id.game_baoming));
    }

    @Test
    public void enrolInDoublesWithAPartnerFromTheRouterAndCancel() {
        login("zhangwei", "pingpong1");
        GameDetailActivity detail = gameDetail(102);
        contestButton(detail, 1, R.id.button_01).performClick(); // 教工组双打
        dialog(detail, "applyHintDialog").getView().findViewById(R.id.apply_submit).performClick();

        Intent link = next(1000);
        assertEquals(Uri.parse("appscheme://router.demo-host.example/shuangdaSelect?contestId=1010&reqId=10001"), link.getData());
        open(link);
        Intent select = startedFor(ShuangdaSelectActivity.class);
        assertEquals(1010, select.getIntExtra("contestId", 0));

        Intent partner = new Intent().putExtra("doublePlayerId", "2").putExtra("contestId", "1010");
        shadowOf(detail).receiveResult(link, Activity.RESULT_OK, partner);
        assertTrue(until(() -> dialog(detail, "applySuccessDialog") != null));
        JsonObject entry = StubServer.store().find("enrollments", "contest_id", "1010");
        assertEquals("2", entry.get("partner_id").getAsString());
        assertTrue(until(() -> "取消报名".equals(((TextView) contestButton(detail, 1, R.id.button_02)).getText().toString())
                && contestButton(detail, 1, R.id.button_01).getVisibility() == View.GONE));
        assertEquals("1", text(detail, R.id.game_baoming));

        dialog(detail, "applySuccessDialog").getView().findViewById(R.id.apply_success_close).performClick();
        contestButton(detail, 1, R.id.button_02).performClick();
        dialog(detail, "cancelHintDialog").getView().findViewById(R.id.apply_submit).performClick();
        assertTrue(until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(StubServer.store().find("enrollments", "contest_id", "1010"));
        assertTrue(until(() -> contestButton(detail, 1, R.id.button_01).getVisibility() == View.VISIBLE
                && "0".equals(text(detail, R.id.game_baoming))));
    }

    @Test
    public void enrolATeamThroughTheRoutersTeamGroupScreen() {
        login("zhangwei", "pingpong1");
        GameDetailActivity detail = gameDetail(102);
        contestButton(detail, 2, R.id.button_01).performClick(); // 教工组团体
        dialog(detail, "applyHintDialog").getView().findViewById(R.id.apply_submit).performClick();

        Intent link = next(1000);
        assertEquals("/teamGroup", link.getData().getPath());
        assertEquals("1011", link.getData().getQueryParameter("contestId"));
        assertEquals("教工组团体", link.getData().getQueryParameter("contestName"));
        assertEquals("10003", link.getData().getQueryParameter("reqId"));
        open(link);
        assertNotNull(startedFor(TeamGroupActivity.class));

        int detailLoads = StubServer.requests("/v1/matches/detail").size();
        shadowOf(detail).receiveResult(link, 100, null); // the team screen reports its enrolment
        DialogFragment done = dialog(detail, "applySuccessDialog");
        assertTrue(texts(done.getView()).contains("去赛事帖"));
        assertTrue(until(() -> StubServer.requests("/v1/matches/detail").size() > detailLoads));
        done.getView().findViewById(R.id.apply_success_button_01).performClick();
        assertEquals(Uri.parse("appscheme://router.demo-host.example/gameTie?gameid=102"), next(1000).getData());
    }

    // ---- a contest's info and entrants

    @Test
    public void aContestsInfoEntrantsSearchAndATeamsMembers() {
        GameDetailActivity detail = gameDetail(103);
        contestRow(detail, 0).findViewById(R.id.ll_contest).performClick();
        Intent open = startedFor(ContestActivity.class);
        assertEquals("1004", open.getStringExtra("contest_id"));

        ContestActivity contest = GamesTabTest.<ContestActivity>open(open).get();
        assertTrue(until(() -> texts(contest.findViewById(R.id.title)).contains("团体赛")));
        assertTrue(texts(contest.getWindow().getDecorView()).contains("鼓楼全民健身中心"));
        contest.findViewById(R.id.rl_02).performClick();
        ListView players = playersList(contest);
        assertTrue(until(() -> entrants(players).size() == 2));

        search(players, "鼓楼");
        assertTrue(until(() -> entrants(players).size() == 1));
        PlayerTeamBean team = (PlayerTeamBean) entrants(players).get(0);
        assertEquals("鼓楼队", team.colony_name);
        View row = players.getAdapter().getView(players.getHeaderViewsCount(), null, players);
        assertTrue(texts(row).contains("鼓楼队"));
        row.performClick();

        TeamMembersActivity members = GamesTabTest.<TeamMembersActivity>open(startedFor(TeamMembersActivity.class)).get();
        ListView list = members.findViewById(R.id.team_members);
        assertEquals(2, list.getAdapter().getCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            shown.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(shown.toString(), shown.contains("张伟") && shown.contains("王强"));
    }

    // ---- photo album and a bulletin

    @Test
    public void theGamesPhotoAlbumAndOneBulletin() {
        GameDetailActivity detail = gameDetail(101);
        detail.findViewById(R.id.ll_game_photo).performClick();
        refreshFrames = true;
        GamePhotosActivity album = GamesTabTest.<GamePhotosActivity>open(startedFor(GamePhotosActivity.class)).get();
        int count = StubServer.store().get("games", "101").getAsJsonArray("photos").size();
        assertTrue(until(() -> String.valueOf(count).equals(text(album, R.id.image_count))));
        android.widget.GridView grid = album.findViewById(R.id.load_more_grid_view);
        assertTrue(grid.getAdapter().getCount() >= count);
        album.findViewById(R.id.gotie).performClick();
        assertEquals(Uri.parse("appscheme://router.demo-host.example/gameTie?gameid=101"), next(1000).getData());

        ListView bulletins = detail.findViewById(R.id.gonggao);
        bulletins.getAdapter().getView(0, null, bulletins).findViewById(R.id.game_notice).performClick();
        Intent open = startedFor(GameBulletinActivity.class);
        GameBulletinActivity notice = GamesTabTest.<GameBulletinActivity>open(open).get();
        assertTrue(until(() -> "南京城市乒乓球联赛".equals(text(notice, R.id.game_title))));
        assertEquals("1", StubServer.lastBody("/v1/matches/bulletinDetail").get("bulletin_id").getAsString());
        assertEquals("赵老师", text(notice, R.id.game_contact));
        assertEquals("2026年12月01日 09:00", text(notice, R.id.game_time));
        notice.findViewById(R.id.game_call_contact).performClick();
        assertEquals(Uri.parse("tel:025-80000001"), next(1000).getData());
    }

    @Test
    public void anAlbumThatCouldNotLoadLoadsItsPhotosWhenItsFooterIsTapped() {
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        refreshFrames = true;
        GamePhotosActivity album = GamesTabTest.<GamePhotosActivity>open(new Intent(AppDriver.app(), GamePhotosActivity.class)
                .putExtra(GamePhotosActivity.INTENT_GAME_ID, "101")).get();
        TextView footer = AppDriver.field(album.findViewById(R.id.load_more_grid_view_container), "mFooterView");
        assertTrue(until(() -> "加载失败，点击重试".equals(footer.getText().toString())));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        footer.performClick();
        int count = StubServer.store().get("games", "101").getAsJsonArray("photos").size();
        assertTrue(until(() -> String.valueOf(count).equals(text(album, R.id.image_count))));
    }

    // ---- my games

    @Test
    public void myGamesNeedALoginThenShowEnrolledAndCreatedGames() {
        HppMainActivity main = mainScreen();
        MainGameFragment tab = fragment(main, MainGameFragment.class);
        tab.getView().findViewById(R.id.titlebar_back).performClick();
        Intent link = next(1000);
        assertEquals("/goLogin", link.getData().getPath());
        open(link);
        assertNotNull(startedFor(LoginActivity.class));

        login("wangqiang", "pingpong3");
        tab.getView().findViewById(R.id.titlebar_back).performClick();
        MyGamesActivity mine = GamesTabTest.<MyGamesActivity>open(startedFor(MyGamesActivity.class)).get();
        ListView attended = fragment(mine, 0).getView().findViewById(R.id.load_more_small_image_list_view);
        assertTrue(until(() -> names(attended).equals(List.of("南京城市乒乓球联赛", "鼓楼区秋季快乐赛"))));
        assertTrue(texts(rows(attended).get(0)).contains("男子单打"));
        assertFalse(StubServer.requests("/v1/user/enrolledGames/3").isEmpty());

        mine.findViewById(R.id.rl_02).performClick();
        assertTrue(until(() -> fragment(mine, 1) != null && fragment(mine, 1).getView() != null));
        ListView created = fragment(mine, 1).getView().findViewById(R.id.load_more_small_image_list_view);
        assertTrue(until(() -> names(created).equals(List.of("苏州高校乒乓球邀请赛"))));
    }

    // ---- rules and error paths

    @Test
    public void enrolmentNeedsALoginASuitablePlayerAndForCreditGamesAnIdentityCard() {
        GameDetailActivity detail = gameDetail(101);
        contestButton(detail, 0, R.id.button_01).performClick();
        assertEquals("/goLogin", next(1000).getData().getPath()); // logged out

        login("lina", "pingpong2"); // a woman: the men's singles are not for her
        GameDetailActivity again = gameDetail(101);
        View row = contestRow(again, 0);
        assertEquals(View.GONE, row.findViewById(R.id.button_01).getVisibility());
        assertEquals("报名条件不符", ((TextView) row.findViewById(R.id.button_03)).getText().toString());

        // a credit game wants the identity card number too, before anything is asked or sent
        contestButton(again, 1, R.id.button_01).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(dialog(again, "applyHintDialog"));
        assertTrue(StubServer.requests("/external/contests/saveDouble").isEmpty());
    }

    @Test
    public void aRefusedEnrolmentShowsTheServersMessageAndStoresNothing() {
        login("zhangwei", "pingpong1");
        GameDetailActivity detail = gameDetail(102);
        JsonObject taken = new JsonObject(); // the partner enrolled meanwhile
        taken.addProperty("contest_id", "1010");
        taken.addProperty("user_id", "3");
        taken.addProperty("status", "approve");
        StubServer.store().add("enrollments", taken);
        contestButton(detail, 1, R.id.button_01).performClick();
        dialog(detail, "applyHintDialog").getView().findViewById(R.id.apply_submit).performClick();
        Intent link = next(1000);
        shadowOf(detail).receiveResult(link, Activity.RESULT_OK,
                new Intent().putExtra("doublePlayerId", "3").putExtra("contestId", "1010"));
        assertTrue(until(() -> "搭档不可报名".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(dialog(detail, "applySuccessDialog"));
        assertEquals(1, StubServer.store().where("enrollments", "contest_id", "1010").size());

        // no partner chosen: nothing is sent
        contestButton(detail, 1, R.id.button_01).performClick();
        dialog(detail, "applyHintDialog").getView().findViewById(R.id.apply_submit).performClick();
        shadowOf(detail).receiveResult(next(1000), Activity.RESULT_CANCELED, null);
        AppDriver.idleFor(500);
        assertEquals(1, StubServer.requests("/external/contests/saveDouble").size());
    }

    // ---- helpers

    private static HppMainActivity mainScreen() {
        refreshFrames = true;
        ActivityController<HppMainActivity> c = open(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://hpp/")));
        return c.get();
    }

    private static void nanjing() {
        com.eldarix.happypingpang.android.locationlib.citydb.City c = new com.eldarix.happypingpang.android.locationlib.citydb.City();
        c.name = "南京";
        c.code = "320100";
        com.eldarix.happypingpang.android.locationlib.LocationHelper.saveSelectCity(AppDriver.app(), c);
    }

    private static GameDetailActivity gameDetail(int id) {
        GameDetailActivity a = GamesTabTest.<GameDetailActivity>open(
                new Intent(AppDriver.app(), GameDetailActivity.class).putExtra("game_id", id)).get();
        assertTrue(until(() -> contests(a).getCount() > 0
                && StubServer.store().get("games", String.valueOf(id)).get("name").getAsString().equals(text(a, R.id.game_title))));
        return a;
    }

    private static void login(String user, String password) {
        SportsApp app = (SportsApp) AppDriver.app();
        boolean[] back = new boolean[1];
        app.getmAccount().login(user, password, json -> back[0] = true, false);
        assertTrue(until(() -> back[0]));
        assertTrue(app.getmAccount().isLogined());
    }

    /**
     * Runs the main looper task by task while its clock moves on, until the condition holds. The
     * pull-to-refresh frame scrolls by re-posting itself until its Scroller's time is up; Robolectric's
     * idle() runs such a task forever on a stopped clock, so time passes a little with every task here.
     */
    private static boolean until(java.util.function.BooleanSupplier condition) {
        if (!refreshFrames) {
            return AppDriver.waitFor(condition, 5000);
        }
        for (int i = 0; i < 16; i++) {
            pump(200); // a refresh scrolls its header in, loads, waits its minimum and scrolls back
        }
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            pump(100);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets this much app time pass on the main looper, a few milliseconds for each task run. */
    private static void pump(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long stop = SystemClock.uptimeMillis() + millis;
        for (int i = 0; i < 100000; i++) {
            Duration next = looper.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > stop) {
                break;
            }
            boolean due = next.toMillis() <= SystemClock.uptimeMillis();
            looper.runOneTask();
            if (due) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(16)); // a frame
            }
        }
        long left = stop - SystemClock.uptimeMillis();
        if (left > 0) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(left));
        }
    }

    /** Pumps until no task is due at once any more (a scrolling frame re-posts itself at once). */
    private static void quiet() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200; i++) {
            pump(250);
            Duration next = looper.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) {
                return;
            }
        }
        throw new AssertionError("the main looper does not settle");
    }

    /** The next screen the app started (the pump stands in for AppDriver.nextStarted, see until). */
    private static Intent next(long millis) {
        if (!refreshFrames) {
            return AppDriver.nextStarted(millis);
        }
        Intent[] found = new Intent[1];
        long end = System.currentTimeMillis() + millis;
        while (found[0] == null && System.currentTimeMillis() <= end) {
            pump(20);
            found[0] = shadowOf(AppDriver.app()).getNextStartedActivity();
        }
        return found[0];
    }

    /** Launches a screen once the screens behind it have settled (their refresh animations done). */
    private static <T extends Activity> ActivityController<T> open(Intent intent) {
        if (refreshFrames) {
            quiet(); // launching idles the looper, which must not meet a frame still scrolling
        }
        return AppDriver.launch(intent);
    }

    private static Intent startedFor(Class<?> screen) {
        for (Intent i; (i = next(1500)) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static Fragment fragment(FragmentActivity a, int page) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_contest + ":" + page);
    }

    private static DialogFragment dialog(FragmentActivity a, String tag) {
        until(() -> true);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
    }

    private static Adapter contests(GameDetailActivity a) {
        return ((ListView) a.findViewById(R.id.saixiang)).getAdapter();
    }

    private static View contestRow(GameDetailActivity a, int position) {
        ListView l = a.findViewById(R.id.saixiang);
        return l.getAdapter().getView(position, null, l);
    }

    private static View contestButton(GameDetailActivity a, int position, int button) {
        return contestRow(a, position).findViewById(button);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts a view shows, also for a list row the adapter drew but nothing attached yet. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(texts(g.getChildAt(i)));
            }
        }
        return out;
    }

    private static String cityName(Adapter a, int i) {
        Object o = a.getItem(i);
        return o instanceof com.eldarix.happypingpang.android.locationlib.citydb.City
                ? String.valueOf(((com.eldarix.happypingpang.android.locationlib.citydb.City) o).name) : "";
    }

    private static List<Object> items(ListView l) {
        List<Object> out = new ArrayList<>();
        if (l.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            if (o != null && !(o instanceof View)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The rows of a list (headers and footers left out), as the adapter draws them. */
    private static List<View> rows(ListView l) {
        List<View> out = new ArrayList<>();
        if (l.getAdapter() == null) {
            return out;
        }
        for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            out.add(l.getAdapter().getView(i, null, l));
        }
        return out;
    }

    /** The game names a list of games shows. */
    private static List<String> names(ListView l) {
        List<String> out = new ArrayList<>();
        for (View row : rows(l)) {
            out.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    private static ListView playersList(ContestActivity a) {
        return fragment(a, 1).getView().findViewById(R.id.load_more_small_image_list_view);
    }

    private static List<Object> entrants(ListView l) {
        List<Object> out = new ArrayList<>();
        for (Object o : items(l)) {
            if (o instanceof PlayerTeamBean || o instanceof PlayerSingleBean) {
                out.add(o);
            }
        }
        return out;
    }

    /**
     * Lets a pull-to-refresh frame finish its last refresh (loading minimum, header scrolled back):
     * until then it ignores a new refresh, as it does for a user acting that fast.
     */
    private static void settle(View frame) {
        try {
            java.lang.reflect.Field status = in.srain.cube.views.ptr.PtrFrameLayout.class.getDeclaredField("mStatus");
            status.setAccessible(true);
            for (int i = 0; i < 40 && ((Number) status.get(frame)).intValue() != 1; i++) { // 1: PTR_STATUS_INIT
                pump(250);
            }
            assertEquals(1, ((Number) status.get(frame)).intValue());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls a list to a row, laying it out as the next frame would. */
    private static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Types into the search bar above a list and presses search. */
    private static void search(View root, String words) {
        View frame = root.findViewById(R.id.load_more_list_view_ptr_frame);
        if (frame != null) {
            settle(frame);
        }
        View bar = root.findViewById(R.id.search_view);
        View display = bar.findViewById(R.id.display);
        if (display != null && display.getVisibility() == View.VISIBLE) {
            display.performClick();
        }
        int asked = StubServer.requests("/v1/matches").size();
        ((EditText) bar.findViewById(R.id.edit_search)).setText(words);
        bar.findViewById(R.id.btn_search).performClick();
        if (frame != null) {
            refreshed(frame, asked);
        }
    }

    /**
     * Waits for the refresh an action asked for. Under the task-by-task looper the frame now and then
     * misses it (its state machine still busy); then the test makes the frame's own call again.
     */
    private static void refreshed(View frame, int asked) {
        for (int i = 0; i < 20 && StubServer.requests("/v1/matches").size() == asked; i++) {
            pump(200);
        }
        if (StubServer.requests("/v1/matches").size() == asked) {
            settle(frame);
            ((in.srain.cube.views.ptr.PtrFrameLayout) frame).autoRefresh(false);
        }
    }

    // ---- contests with no fee given; a contest screen recreated after a rotation

    @Test
    public void anEnrolledContestWithNoFeeGivenStillShowsInMyGames() {
        StubServer.store().get("contests", "1001").remove("enroll_cost");
        login("wangqiang", "pingpong3");
        refreshFrames = true;
        MyGamesActivity mine = GamesTabTest.<MyGamesActivity>open(new Intent(AppDriver.app(), MyGamesActivity.class)).get();
        ListView attended = fragment(mine, 0).getView().findViewById(R.id.load_more_small_image_list_view);
        assertTrue(until(() -> names(attended).equals(List.of("南京城市乒乓球联赛", "鼓楼区秋季快乐赛"))));
        View row = rows(attended).get(0);
        assertTrue(texts(row).contains("男子单打"));
        assertEquals(View.GONE, row.findViewById(R.id.contest_tax).getVisibility());
    }

    @Test
    public void aContestScreenRecreatedAfterARotationStillLoadsItsEntrants() {
        ActivityController<ContestActivity> c = open(new Intent(AppDriver.app(), ContestActivity.class)
                .putExtra("contest_id", "1004").putExtra("game_id", "103").putExtra("show_result", true));
        assertTrue(until(() -> entrants(playersList(c.get())).size() == 2));
        c.recreate();
        ContestActivity again = c.get();
        assertTrue(until(() -> fragment(again, 1).getView() != null && entrants(playersList(again)).size() == 2));
        assertFalse(AppDriver.<android.app.Dialog>field(again, "dialog").isShowing());
    }

    @Test
    public void aGamesContestWithNoFeeGivenStillShowsInItsDetails() {
        StubServer.store().get("contests", "1002").remove("enroll_cost");
        GameDetailActivity detail = gameDetail(101);
        View row = contestRow(detail, 1);
        assertTrue(texts(row).contains("混合双打"));
        assertEquals(View.GONE, row.findViewById(R.id.contest_tax).getVisibility());
    }
}

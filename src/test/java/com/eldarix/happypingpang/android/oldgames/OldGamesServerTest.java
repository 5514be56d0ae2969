package com.eldarix.happypingpang.android.oldgames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.hppgame.ui.MainGameFragment;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.android.locationlib.citydb.City;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.game.GameContestsFragment;
import com.eldarix.happypingpang.oldandroid.activities.game.MatchDetailActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.VsActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.VsListActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.GameCreateActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.gamefast.GameFastContestActivity;
import com.eldarix.happypingpang.oldandroid.sports.bean.StadiumBean;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

import static com.eldarix.happypingpang.android.AppDriver.field;
import static com.eldarix.happypingpang.android.AppDriver.fragment;
import static com.eldarix.happypingpang.android.AppDriver.rows;
import static com.eldarix.happypingpang.android.oldgames.OldGamesTest.search;
import static com.eldarix.happypingpang.oldandroid.activities.recode.RecordScoresTest.follow;
import static com.eldarix.happypingpang.oldandroid.activities.recode.RecordScoresTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the local server answers the older game screens and quick games. */
public class OldGamesServerTest extends AppTest {

    @Before
    public void permissions() {
        AppDriver.grantPermissions();
    }

    @Test
    public void aTeamRowSumsItsPlayersPointsAndAQuickGameEntrantHasNoPlacingBeforePlay() {
        Activity game = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://gamedetail/103"))).get();
        assertTrue(AppDriver.waitFor(() -> fragment(game, GameContestsFragment.class) != null
                && fragment(game, GameContestsFragment.class).getView() != null, 5000));
        ViewGroup cards = fragment(game, GameContestsFragment.class).getView().findViewById(R.id.disable_layout);
        assertTrue(AppDriver.waitFor(() -> cards.getChildCount() > 0, 5000));
        cards.getChildAt(0).findViewById(R.id.persons).performClick(); // 团体赛
        ListView teams = AppDriver.launch(AppDriver.nextStarted(2000)).get().findViewById(R.id.all_person);
        assertTrue(AppDriver.waitFor(() -> rows(teams).contains("鼓楼队"), 5000));
        assertTrue(rows(teams).toString(), rows(teams).contains("积分和：3180积分")); // 张伟 1680 and 王强 1500

        logIn("zhangwei", "pingpong1");
        GameFastContestActivity quick = quickGame(1);
        android.widget.BaseAdapter members = field(quick, "adapter");
        View row = members.getView(0, null, quick.findViewById(R.id.game_fast_content_listview));
        assertEquals(View.GONE, row.findViewById(R.id.fast_content_item_rank).getVisibility());
    }

    @Test
    public void aSearchedEntrantKeepsItsRankInTheResults() {
        Activity results = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://ContestResult/id/1005"))).get();
        ListView list = results.findViewById(R.id.lv_result);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
        search(results.getWindow().getDecorView(), "王强"); // third: 李娜 won the only recorded match
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_rank)).getText().toString());
    }

    @Test
    public void aNewQuickGameIsListedOnlyInTheCityOfItsVenue() {
        logIn("zhangwei", "pingpong1");
        GameCreateActivity form = (GameCreateActivity) AppDriver.launch(
                new Intent(AppDriver.app(), GameCreateActivity.class).putExtra("type", "regular")).get();
        ((EditText) form.findViewById(R.id.game_create_contacts)).setText("张伟");
        ((EditText) form.findViewById(R.id.game_create_phone)).setText("13800000001");
        form.findViewById(R.id.game_create_location_linear).performClick();
        StadiumBean venue = new StadiumBean(); // the venue map's answer (see OldGamesTest)
        venue.id = 1;
        venue.name = "鼓楼体育馆";
        venue.location = "118.78,32.07";
        shadowOf(form).receiveResult(AppDriver.nextStarted(2000), Activity.RESULT_OK, new Intent().putExtra("stadium", venue));
        ((EditText) form.findViewById(R.id.game_create_name)).setText("周末快乐赛");
        form.findViewById(R.id.game_create).performClick();
        assertEquals(GameFastContestActivity.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());

        assertTrue(gamesTabOf("320100").contains("周末快乐赛"));
        List<String> suzhou = gamesTabOf("320500");
        assertTrue(suzhou.toString(), suzhou.contains("苏州高校乒乓球邀请赛") && !suzhou.contains("周末快乐赛"));
    }

    @Test
    public void startingAQuickGameInTwoGroupsDrawsEachGroup() {
        logIn("zhangwei", "pingpong1");
        GameFastContestActivity game = quickGame(4);
        ((View) field(game, "listHeadView")).findViewById(R.id.game_fast_adjust_bar_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent started = AppDriver.nextStarted(2000);
        Activity format = AppDriver.launch(started).get();
        ((EditText) format.findViewById(R.id.game_format_grouping)).setText("2");
        format.findViewById(R.id.game_format_create_linear).performClick();
        assertTrue(AppDriver.waitFor(format::isFinishing, 5000));

        String contest = StubServer.store().find("contests", "game_id", StubServer.lastBody("/v1/contest/arrange")
                .get("game_id").getAsString()).get("id").getAsString();
        List<String> groups = new ArrayList<>();
        StubServer.store().where("matches", "contest_id", contest).forEach(m -> groups.add(m.get("group").getAsString()));
        assertEquals(Arrays.asList("A", "B"), groups); // a round robin of two in each group
    }

    @Test
    public void anUnplayedMatchsDetailOpens() {
        logIn("zhangwei", "pingpong1");
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example/myContestVsList?contestid=1005&gameName="
                + Uri.encode("鼓楼区秋季快乐赛") + "&contestName=" + Uri.encode("男子单打") + "&contestmode=single")));
        ListView matches = follow(VsListActivity.class).findViewById(R.id.lv_vs);
        assertTrue(AppDriver.waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 3, 5000));
        matches.performItemClick(null, 0, 0); // 张伟 against 李娜, still to play
        follow(VsActivity.class).findViewById(R.id.bar_tv_more).performClick();
        MatchDetailActivity detail = follow(MatchDetailActivity.class);
        assertFalse(detail.isFinishing());
        String names = ((TextView) detail.findViewById(R.id.tv_left_player_name)).getText() + " "
                + ((TextView) detail.findViewById(R.id.tv_right_player_name)).getText();
        assertTrue(names, names.contains("李娜"));
    }

    // ---- helpers

    /** A quick game user 1 made with this many entrants (users 1 to 3, then newcomers), opened on its screen. */
    private static GameFastContestActivity quickGame(int entrants) {
        String gameId = OldGamesTest.quickGame();
        JsonObject c = StubServer.store().find("contests", "game_id", gameId);
        for (int i = 1; i <= entrants; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("contest_id", c.get("id").getAsString());
            e.addProperty("user_id", String.valueOf(i));
            e.addProperty("fullname", "球友" + i);
            e.addProperty("status", "approve");
            StubServer.store().add("enrollments", e);
        }
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example/fastGame?gameid="
                + gameId + "&gameCategory=regular")));
        GameFastContestActivity game = follow(GameFastContestActivity.class);
        assertTrue(AppDriver.waitFor(() -> field(game, "listHeadView") != null
                && ((List<?>) field(game, "data")).size() == entrants + 1, 5000)); // and the end row
        return game;
    }

    /** The game names the games tab lists for a city. */
    private static List<String> gamesTabOf(String cityCode) {
        City city = new City();
        city.code = cityCode;
        city.name = "320100".equals(cityCode) ? "南京" : "苏州";
        LocationHelper.saveSelectCity(AppDriver.app(), city);
        int asked = StubServer.requests("/v1/matches").size();
        Activity main = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://hpp/"))).get();
        ListView list = fragment(main, MainGameFragment.class).getView()
                .findViewById(com.eldarix.happypingpang.android.hppgame.R.id.load_more_small_image_list_view);
        List<String> names = new ArrayList<>();
        AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            names.clear();
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                names.add(((TextView) row.findViewById(com.eldarix.happypingpang.android.hppgame.R.id.title)).getText().toString());
            }
            return StubServer.requests("/v1/matches").size() > asked && !names.isEmpty();
        }, 8000);
        return names;
    }
}

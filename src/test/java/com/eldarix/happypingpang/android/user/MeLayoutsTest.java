package com.eldarix.happypingpang.android.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.oldgames.OldGamesTest;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.activities.MainActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.TeamSnapActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.MobileRegisterActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Layouts of the welcome guide, the Me tab, the energy screen, the quick-game format and a new team. */
public class MeLayoutsTest extends AppTest {

    @Before
    public void setUp() {
        MeTest.fresh();
    }

    @After
    public void forgetPlace() {
        MeTest.fresh();
    }

    private static Intent route(String path) {
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example" + path)));
        return AppDriver.nextStarted(3000);
    }

    /** The view with this id that the user sees (shown, with a height), as a tap would find it. */
    private static View seen(View v, int id) {
        if (v.getId() == id && v.isShown() && v.getHeight() > 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = seen(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the screen to the view and tells whether it then shows on screen, with a height. */
    private static boolean scrolledIntoSight(View v) {
        for (Object s = v.getParent(); s instanceof View; s = ((View) s).getParent()) {
            if (s instanceof ScrollView) {
                ((ScrollView) s).scrollTo(0, v.getTop());
                AppDriver.idleFor(100);
            }
        }
        return v.isShown() && v.getHeight() > 0 && v.getLocalVisibleRect(new Rect());
    }

    @Test
    public void theWelcomeGuidesButtonsWorkOnItsFirstPage() {
        AppDriver.launch(new Intent(AppDriver.app(), MainActivity.class));
        Intent guide = AppDriver.nextStarted(5000);
        int[] buttons = {R.id.login, R.id.signin, R.id.see};
        String[] opens = {LoginActivity.class.getName(), MobileRegisterActivity.class.getName(), null};
        for (int i = 0; i < buttons.length; i++) {
            Activity welcome = AppDriver.launch(guide).get();
            AppDriver.idleFor(100);
            View tapped = seen(welcome.getWindow().getDecorView(), buttons[i]);
            assertNotNull(tapped);
            tapped.performClick();
            Intent next = AppDriver.nextStarted(2000);
            assertNotNull(next);
            if (opens[i] != null) {
                assertEquals(opens[i], next.getComponent().getClassName());
            } else {
                assertEquals(Uri.parse("eldarix://hpp/"), next.getData());
            }
            assertTrue(welcome.isFinishing());
        }
    }

    @Test
    public void theFormatScreenSendsTheChosenRoundCount() {
        MeTest.logIn("zhangwei", "pingpong1");
        String gameId = OldGamesTest.quickGame();
        JsonObject contest = StubServer.store().find("contests", "game_id", gameId);
        for (String user : new String[]{"1", "2"}) {
            JsonObject entry = new JsonObject();
            entry.addProperty("contest_id", contest.get("id").getAsString());
            entry.addProperty("user_id", user);
            entry.addProperty("status", "approve");
            StubServer.store().add("enrollments", entry);
        }
        Activity fast = AppDriver.launch(route("/fastGame?gameid=" + gameId + "&gameCategory=regular")).get();
        int start = com.eldarix.happypingpang.oldandroid.R.id.game_fast_adjust_bar_btn;
        assertTrue(AppDriver.waitFor(() -> fast.findViewById(start) != null && fast.findViewById(start).getVisibility() == View.VISIBLE, 5000));
        fast.findViewById(start).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity format = AppDriver.launch(AppDriver.nextStarted(2000)).get();

        TextView five = format.findViewById(com.eldarix.happypingpang.oldandroid.R.id.game_format_radio_group_item2);
        assertEquals("五局三胜", five.getText().toString());
        five.performClick();
        format.findViewById(com.eldarix.happypingpang.oldandroid.R.id.game_format_create_linear).performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.lastBody("/v1/contest/arrange") != null, 5000));
        assertEquals("5", StubServer.lastBody("/v1/contest/arrange").get("round_count").getAsString());
    }

    @Test
    public void aNewTeamsSaveButtonWaitsForACaptain() {
        MeTest.logIn("zhangwei", "pingpong1");
        Intent started = route("/teamGroup?contestId=1009&contestName=" + Uri.encode("教工团体") + "&gender=all&reqId=300");
        // the new-team tab, built as TeamGroupActivity builds it (see OldGamesTest)
        TeamSnapActivity snap = Robolectric.buildActivity(TeamSnapActivity.class,
                new Intent(AppDriver.app(), TeamSnapActivity.class).putExtras(started.getExtras())).setup().get();
        ((EditText) snap.findViewById(com.eldarix.happypingpang.oldandroid.R.id.team_snap_input_name_editText)).setText("教工一队");
        snap.findViewById(com.eldarix.happypingpang.oldandroid.R.id.team_snap_create_name_submit_btn).performClick();
        View save = snap.findViewById(com.eldarix.happypingpang.oldandroid.R.id.team_snap_create_team_submit_btn);
        assertTrue(AppDriver.waitFor(save::isShown, 5000));
        assertFalse(save.isEnabled());
    }

    @Test
    @Config(qualifiers = "w411dp-h780dp")
    public void theMeTabsRowsAreReachedByScrolling() {
        MeTest.inNanjing();
        MeTest.logIn("zhangwei", "pingpong1");
        HppMainActivity main = MeTest.meTab().get();
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.user_card_bind).isShown(), 5000));
        for (int row : new int[]{R.id.user_card_score_game_linear, R.id.user_card_find_linear, R.id.user_card_coin_linear,
                R.id.user_card_duihuan, R.id.user_card_sports_data, R.id.user_card_coins, R.id.user_card_bind}) {
            assertTrue(main.getResources().getResourceEntryName(row), scrolledIntoSight(main.findViewById(row)));
        }
    }

    @Test
    public void theEnergyScreensFiguresShow() {
        MeTest.inNanjing();
        MeTest.logIn("zhangwei", "pingpong1");
        HppMainActivity main = MeTest.meTab().get();
        View coins = main.findViewById(R.id.user_card_coins);
        assertTrue(AppDriver.waitFor(() -> coins.getVisibility() == View.VISIBLE, 3000));
        coins.performClick();
        Activity energy = AppDriver.launch(AppDriver.nextStarted(2000)).get();
        TextView name3 = energy.findViewById(R.id.txtName3);
        TextView swings = energy.findViewById(R.id.txtHuipai);
        assertTrue(AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            return name3.getText().length() > 0 && swings.getText().length() > 0;   // the products and today's figures are in
        }, 5000));
        for (int figure : new int[]{R.id.txtCoins, R.id.txtHuipai, R.id.txtDianqiu, R.id.txtTime, R.id.txtSpeed,
                R.id.panelData, R.id.txtName3, R.id.btnScan}) {
            assertTrue(energy.getResources().getResourceEntryName(figure), scrolledIntoSight(energy.findViewById(figure)));
        }
    }
}

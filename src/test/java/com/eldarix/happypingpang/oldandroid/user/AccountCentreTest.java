package com.eldarix.happypingpang.oldandroid.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.user.BuddySearchActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.DuanweiActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.FunctionActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.HelpCenterActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.HelpCenterListActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.InviteByGameActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.LocationActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.MemberInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.PrivacyActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.SuggestionActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserCenterActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.business.Zone;
import com.eldarix.happypingpang.oldandroid.widget.viewflow.ViewFlow;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountCentreTest extends AppTest {

    @Before
    public void freshData() {
        StubServer.reset();
    }

    /** Logs in and opens the account centre from Me's settings. */
    static Activity centre() {
        LoginTest.logIn("zhangwei", "pingpong1");
        ActivityController<HppMainActivity> home = LoginTest.meTab();
        home.get().findViewById(com.eldarix.happypingpang.android.R.id.user_card_setting_linear).performClick();
        return AppDriver.launch(RegisterTest.started(UserCenterActivity.class)).get();
    }

    @Test
    public void checkForAnUpdateNoneNewerThenOneOffered() {
        Activity c = centre();
        assertTrue(AppDriver.waitFor(() -> StubServer.lastRequest("/external/users/version") != null, 5000));
        AppDriver.idleFor(200);
        assertEquals(View.GONE, c.findViewById(R.id.version_new).getVisibility());
        c.findViewById(R.id.version).performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.lastRequest("/v1/version") != null, 5000));
        AppDriver.idleFor(300);
        Dialog shown = ShadowAlertDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing() || !(shown instanceof AlertDialog)
                || ((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE) == null);

        JsonObject v = new JsonObject();
        v.addProperty("version", "9.9.9");
        v.addProperty("version_code", 999);
        v.addProperty("describe", "更快的记分");
        v.addProperty("apk_url", StubServer.baseUrl() + "/download/hpp.apk");
        StubServer.store().add("versions", v);
        Activity again = AppDriver.launch(new Intent(AppDriver.app(), UserCenterActivity.class)).get();
        again.findViewById(R.id.version).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString().contains("9.9.9"), 5000));
    }

    @Test
    public void helpPagesAndFeedback() throws Exception {
        Activity c = centre();
        c.findViewById(R.id.help).performClick();
        Activity list = AppDriver.launch(RegisterTest.started(HelpCenterListActivity.class)).get();
        ListView items = list.findViewById(R.id.lv_help);
        assertTrue(items.getAdapter().getCount() > 0);
        items.performItemClick(null, 0, 0);
        Activity page = AppDriver.launch(RegisterTest.started(HelpCenterActivity.class)).get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/help_center1.htm", url);
        assertNotNull(page.getAssets().open("help_center1.htm"));

        c.findViewById(R.id.feed).performClick();
        Activity s = AppDriver.launch(RegisterTest.started(SuggestionActivity.class)).get();
        s.findViewById(R.id.tv_titlebar_submit).performClick();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        ((EditText) s.findViewById(R.id.edit_suggestion)).setText("记分页面希望加大字体");
        assertEquals("10", ((TextView) s.findViewById(R.id.tv_suggestion_length)).getText().toString());
        s.findViewById(R.id.tv_titlebar_submit).performClick();
        assertTrue(AppDriver.waitFor(s::isFinishing, 5000));
        List<JsonObject> topics = StubServer.store().where("topics", "user_id", "1");
        JsonObject last = topics.get(topics.size() - 1);
        assertEquals("用户反馈", last.get("subject").getAsString());
        assertTrue(last.get("content").getAsString().endsWith("记分页面希望加大字体"));
    }

    @Test
    public void levelCardApplicationKeepsThePickedNativePlace() {
        LoginTest.logIn("zhangwei", "pingpong1");
        Activity d = AppDriver.launch(new Intent(AppDriver.app(), DuanweiActivity.class)).get();
        ((EditText) d.findViewById(R.id.location)).setText("");
        d.findViewById(R.id.title_right).performClick();
        assertEquals("请输入住址", ShadowToast.getTextOfLatestToast());

        ((EditText) d.findViewById(R.id.location)).setText("南京 鼓楼区 中山路1号");
        ProfileTest.edit(d, R.id.jiguan, LocationActivity.class, ProfileTest::pickFirsts);
        String place = ((EditText) d.findViewById(R.id.jiguan)).getText().toString();
        // the picker opens again on the place picked before
        d.findViewById(R.id.jiguan).performClick();
        Intent reopen = RegisterTest.started(LocationActivity.class);
        Zone before = (Zone) reopen.getSerializableExtra("data");
        assertNotNull(before);
        Activity loc = AppDriver.launch(reopen).get();
        assertEquals(before.province.district, ((TextView) loc.findViewById(R.id.tv_province)).getText().toString());

        ((EditText) d.findViewById(R.id.birth)).setText("1990-05-01");
        ((EditText) d.findViewById(R.id.id_no)).setText("11010519491231002X");
        d.findViewById(R.id.title_right).performClick();
        assertTrue(AppDriver.waitFor(() -> "申请已提交".equals(ShadowToast.getTextOfLatestToast()), 5000));
        JsonObject applied = StubServer.store().list("level_card_applications").get(0);
        assertEquals(place, applied.get("native_place").getAsString());
        assertEquals("1", applied.get("user_id").getAsString());
        assertEquals("13800000001", applied.get("mobile").getAsString());
    }

    @Test
    public void inviteThroughAGame() {
        LoginTest.logIn("zhangwei", "pingpong1");
        Activity invite = AppDriver.launch(new Intent(AppDriver.app(), InviteByGameActivity.class)).get();
        ListView games = invite.findViewById(R.id.listView);
        assertTrue(AppDriver.waitFor(() -> games.getAdapter().getCount() > 0, 5000));
        games.performItemClick(null, 0, 0);
        Intent toPlayers = RegisterTest.started(BuddySearchActivity.class);
        assertEquals("103", toPlayers.getStringExtra("game_id"));
        Activity players = AppDriver.launch(toPlayers).get();
        ListView list = players.findViewById(R.id.listView);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals("强哥", list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);
        Intent member = RegisterTest.started(UserInfoActivity.class);
        AppDriver.launch(member);
        RegisterTest.started(MemberInfoActivity.class);
    }

    @Test
    public void privacySwitchesAndFeatureIntro() {
        LoginTest.logIn("zhangwei", "pingpong1");
        Activity p = AppDriver.launch(new Intent(AppDriver.app(), PrivacyActivity.class)).get();
        TextView phone = p.findViewById(R.id.tv_phone_switch);
        boolean was = phone.isEnabled();
        p.findViewById(R.id.linear_phone).performClick();
        assertEquals(!was, phone.isEnabled());
        p.findViewById(R.id.linear_phone).performClick();
        assertEquals(was, phone.isEnabled());

        Activity f = AppDriver.launch(new Intent(AppDriver.app(), FunctionActivity.class)).get();
        assertEquals(4, ((ViewFlow) f.findViewById(R.id.flow_navi)).getAdapter().getCount());
    }
}

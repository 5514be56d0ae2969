package com.eldarix.happypingpang.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.hppgame.ui.GameDetailActivity;
import com.eldarix.happypingpang.android.hppgame.ui.MyGamesActivity;
import com.eldarix.happypingpang.android.locationlib.CitySelectionActivity;
import com.eldarix.happypingpang.android.main.MyPushMessageReceiver;
import com.eldarix.happypingpang.android.sports.FindMateActivity;
import com.eldarix.happypingpang.android.user.FindActivity;
import com.eldarix.happypingpang.android.user.MeTest;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.PushMessageActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.MemberInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.eldarix.happypingpang.oldandroid.coach.CoachCommentsActivity;
import com.eldarix.happypingpang.oldandroid.sports.ActivitiesListFragment;
import com.eldarix.happypingpang.oldandroid.sports.SelectLocationActivity;
import com.eldarix.happypingpang.oldandroid.sports.SportNewActivity;
import com.eldarix.happypingpang.oldandroid.widget.wheelview2.WheelView;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static com.eldarix.happypingpang.android.AppDriver.fragment;
import static com.eldarix.happypingpang.android.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Slips in the app's code, each tried as a user meets it. */
public class SlipsTest extends AppTest {

    @After
    public void forget() {
        MeTest.fresh();
        System.clearProperty("location.addr");
    }

    // ---- a new activity is saved in the chosen city and shows in its list

    @Test
    public void aNewActivityIsSavedInTheChosenCityAndShowsInItsList() {
        MeTest.logIn("zhangwei", "pingpong1");
        MeTest.inNanjing();
        System.setProperty("location.addr", "苏州市观前街1号");
        ActivitiesListFragment acts = fragment(findMate(), ActivitiesListFragment.class);
        acts.getView().findViewById(R.id.search_location).performClick();
        ActivityController<CitySelectionActivity> cities = AppDriver.launch(AppDriver.nextStarted(2000));
        ListView cityList = cities.get().findViewById(R.id.city_list);
        click(cityList, position(cityList, "苏州市"));

        acts.getView().findViewById(R.id.create_sport).performClick();
        ActivityController<SportNewActivity> form = AppDriver.launch(AppDriver.nextStarted(2000));
        ((EditText) form.get().findViewById(R.id.sport_title)).setText("观前街夜场");
        form.get().findViewById(R.id.ll_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((WheelView) time.findViewById(R.id.wheel_year)).setCurrentItem(1);
        time.findViewById(R.id.btn_finish_datetimepicker).performClick();
        form.get().findViewById(R.id.ll_address).performClick();
        Intent placeIntent = shadowOf(form.get()).getNextStartedActivity();
        ActivityController<SelectLocationActivity> place = Robolectric.buildActivity(SelectLocationActivity.class, placeIntent).setup();
        AppDriver.idleFor(500);
        place.get().findViewById(R.id.submit).performClick();
        shadowOf(form.get()).receiveResult(placeIntent, shadowOf(place.get()).getResultCode(), shadowOf(place.get()).getResultIntent());
        form.get().findViewById(R.id.create_sport).performClick();
        assertTrue(AppDriver.waitFor(() -> form.get().isFinishing(), 5000));
        assertEquals(320500, StubServer.store().find("activities", "title", "观前街夜场").get("region").getAsInt());

        ListView list = fragment(findMate(), ActivitiesListFragment.class).getView().findViewById(R.id.sport_list);
        assertTrue(AppDriver.waitFor(() -> rows(list).contains("观前街夜场"), 5000));
    }

    // ---- removing a buddy on another member's page

    @Test
    public void removingABuddyOnAMembersPageSaysSoAndOffersToAddAgain() throws Exception {
        MeTest.logIn("zhangwei", "pingpong1");
        User lina = User.createFromJson(new JSONObject("{\"id\":2,\"username\":\"lina\"}"));
        AppDriver.launch(new Intent(AppDriver.app(), UserInfoActivity.class).putExtras(lina.toBundle(new android.os.Bundle(), "user")));
        Intent member = AppDriver.nextStarted(2000);
        assertEquals(MemberInfoActivity.class.getName(), member.getComponent().getClassName());
        Activity m = AppDriver.launch(member).get();
        View button = m.findViewById(R.id.iv_add_buddy);
        assertTrue(AppDriver.waitFor(() -> button.getVisibility() == View.VISIBLE, 5000));
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String removed = m.getString(R.string.message_sended_break_buddy);
        assertTrue(AppDriver.waitFor(() -> removed.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.GONE, m.findViewById(R.id.tv_buddy_pending).getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    // ---- a push with a title and a description

    @Test
    public void aPushWithATitleAndADescriptionShowsTheDescription() {
        new MyPushMessageReceiver().onMessage(AppDriver.app(), "{\"title\":\"赛事通知\",\"description\":\"明天九点检录\"}", null);
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        Intent open = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        PushMessageActivity screen = AppDriver.<PushMessageActivity>launch(open).get();
        assertEquals("明天九点检录", ((TextView) screen.findViewById(R.id.tv_message_content)).getText().toString());
    }

    // ---- cancelling an entry in My games

    @Test
    public void cancellingAnEntryInMyGamesLeavesEachGameOnce() {
        MeTest.logIn("wangqiang", "pingpong3");
        MyGamesActivity mine = AppDriver.<MyGamesActivity>launch(new Intent(AppDriver.app(), MyGamesActivity.class)).get();
        Fragment attended = mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_contest + ":0");
        ListView list = attended.getView().findViewById(R.id.load_more_small_image_list_view);
        assertTrue(settle(() -> names(list).equals(List.of("南京城市乒乓球联赛", "鼓楼区秋季快乐赛"))));

        list.getAdapter().getView(0, null, list).findViewById(R.id.button_02).performClick(); // 男子单打: 取消报名
        assertTrue(settle(() -> dialog(mine, "cancelHintDialog") != null));
        dialog(mine, "cancelHintDialog").getView().findViewById(R.id.apply_submit).performClick();
        assertTrue(settle(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(settle(() -> names(list).equals(List.of("鼓楼区秋季快乐赛"))));
    }

    // ---- a fee with cents

    @Test
    public void aFeeWithCentsIsStatedInTheEnrolDialog() {
        StubServer.store().get("contests", "1003").addProperty("enroll_cost", "25.50");
        MeTest.logIn("zhangwei", "pingpong1");
        GameDetailActivity detail = AppDriver.<GameDetailActivity>launch(
                new Intent(AppDriver.app(), GameDetailActivity.class).putExtra("game_id", 102)).get();
        ListView contests = detail.findViewById(R.id.saixiang);
        assertTrue(AppDriver.waitFor(() -> contests.getAdapter().getCount() > 0, 5000));
        contests.getAdapter().getView(0, null, contests).findViewById(R.id.button_01).performClick(); // 学生组单打
        assertTrue(settle(() -> dialog(detail, "applyHintDialog") != null));
        dialog(detail, "applyHintDialog").getView().findViewById(R.id.apply_submit).performClick();
        assertTrue(settle(() -> dialog(detail, "applySuccessDialog") != null));
        assertTrue(AppDriver.texts(dialog(detail, "applySuccessDialog").getView()).contains("该比赛需要支付报名费25.5元"));
    }

    // ---- a coach's comments page past the first 20

    @Test
    public void aCoachsCommentsTurnToTheNextPageAtTheBottom() {
        for (int i = 1; i <= 25; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("coach_id", "2");
            c.addProperty("user_id", "3");
            c.addProperty("content", "第" + i + "次课很有收获");
            c.addProperty("time", "2026-12-06 10:00:00");
            StubServer.store().add("coach_comments", c);
        }
        int all = StubServer.store().where("coach_comments", "coach_id", "2").size();
        CoachCommentsActivity screen = AppDriver.<CoachCommentsActivity>launch(new Intent(AppDriver.app(), CoachCommentsActivity.class)
                .putExtra(CoachCommentsActivity.EXTRA_COACH, "2")).get();
        ListView list = screen.findViewById(R.id.comments);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 20, 5000));

        // the server refuses the next page once: the next scroll asks for that page again
        JsonObject coach = StubServer.store().user("2").remove("coach").getAsJsonObject();
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(AppDriver.waitFor(() -> StubServer.requests("/v1/coaches/commentList/2").size() == 2, 5000));
        AppDriver.idleFor(100);
        StubServer.store().user("2").add("coach", coach);
        list.setSelection(0);
        AppDriver.idleFor(100);
        list.setSelection(list.getAdapter().getCount() - 1);
        AppDriver.idleFor(100);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == all, 5000));
        assertEquals(2, StubServer.lastBody("/v1/coaches/commentList/2").get("page").getAsInt());
    }

    // ---- the Me tab's exchange row

    @Test
    public void theMeTabsExchangeRowOpensTheExchangeCentre() {
        MeTest.logIn("zhangwei", "pingpong1");
        MeTest.meTab().get().findViewById(R.id.user_card_duihuan).performClick();
        Intent next = AppDriver.nextStarted(2000);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        String center = StubServer.baseUrl() + "/exchange_center/index/1/1";
        assertEquals(center, next.getStringExtra("url"));
        WebViewActivity page = AppDriver.<WebViewActivity>launch(next).get();
        assertEquals(center, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // ---- a web page's share message, which comes on the bridge's own thread

    @Test
    public void aPagesShareMessageShowsTheShareButton() throws Exception {
        WebViewActivity page = AppDriver.<WebViewActivity>launch(new Intent(AppDriver.app(), WebViewActivity.class)
                .putExtra("url", StubServer.baseUrl() + "/exchange_center/index/1/1").putExtra("share", false)).get();
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                page.messageFromJS("{\"handlerName\":\"share\",\"data\":{\"title\":\"兑换中心\"}}");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        AppDriver.idleFor(100);
        assertEquals(null, thrown[0]);
        assertEquals(View.VISIBLE, page.findViewById(R.id.right).getVisibility());
    }

    // ---- helpers

    /** Me -> Find -> find a mate: the activities list. */
    private static FindMateActivity findMate() {
        ActivityController<FindActivity> find = AppDriver.launch(new Intent(AppDriver.app(), FindActivity.class));
        find.get().findViewById(R.id.find_person_linear).performClick();
        return AppDriver.<FindMateActivity>launch(AppDriver.nextStarted(2000)).get();
    }

    /** Lets app time pass (refresh frames, delayed loads) until the condition holds. */
    private static boolean settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppDriver.idleFor(100);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static DialogFragment dialog(FragmentActivity a, String tag) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
    }

    /** The game names a list of games shows. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppDriver.rowTexts(list, i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}

package com.eldarix.happypingpang.android.oldgames;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.game.BulletinDetailActivity;
import com.eldarix.happypingpang.oldandroid.activities.game.GameNoticeFragment;
import com.eldarix.happypingpang.oldandroid.game.GamesActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Games, enrolment, teams and quick games of the older screens (issue 10). */
public class OldGamesTest extends AppTest {

    private static Intent route(String path) {
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example" + path)));
        return AppDriver.nextStarted(3000);
    }

    /** Logs in as the app does (AccountHelper against the server's users). */
    private static void login(String user, String password) {
        final boolean[] back = {false};
        SportsApp.mAppInstance.login(user, password, msg -> back[0] = true);
        assertTrue(AppDriver.waitFor(() -> back[0], 5000));
        assertTrue(SportsApp.mAppInstance.mAccount.isLogined());
    }

    /** The texts of every row an adapter view's adapter makes (rows need not be on screen). */
    static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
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

    /** The fragment of a kind that a FragmentActivity shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(Activity activity, Class<T> kind) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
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
}

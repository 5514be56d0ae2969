package com.eldarix.happypingpang.oldandroid.activities.recode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.android.widget.HppFragmentTabHost;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.game.RecordMatchListActivity;
import com.eldarix.happypingpang.oldandroid.business.GameContest;
import com.eldarix.happypingpang.oldandroid.business.SectionContestListItem;

import org.junit.Test;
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

    /** Logs in through the app's own account helper, against the local server. */
    static void logIn(String user, String password) {
        SportsApp.mAppInstance.mAccount.login(user, password, null, false);
        assertTrue(AppDriver.waitFor(() -> SportsApp.mAppInstance.isLogined(), 5000));
    }

    static void drainStarted() {
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
        }
    }

    static <T extends Activity> T follow(Class<T> cls) {
        Intent next = AppDriver.nextStarted(5000);
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> c = AppDriver.launch(next);
        return c.get();
    }

    /** Opens the Me tab of the main screen and taps one of its entries. */
    static void tapOnMeTab(int id) {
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
}

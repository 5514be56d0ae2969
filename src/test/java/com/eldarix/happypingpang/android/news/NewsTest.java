package com.eldarix.happypingpang.android.news;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.news.NewDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NewsTest extends FreshServerTest {

    /** The main screen (eldarix://hpp/, as MainActivity opens it) with one of its bottom tabs chosen. */
    static ActivityController<HppMainActivity> home(int tab) {
        AppDriver.grantPermissions();
        ActivityController<HppMainActivity> home = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://hpp/")));
        android.widget.TabWidget tabs = home.get().findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(tab).performClick();
        AppDriver.idleFor(100);
        return home;
    }

    /** The next screen started, past the city choice the main screen opens when there is no location fix. */
    static Intent nextScreen(long millis) {
        Intent next;
        do {
            next = AppDriver.nextStarted(millis);
        } while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().endsWith("CitySelectionActivity"));
        return next;
    }

    static void login(String mobile, String pwd) {
        SportsApp.mAppInstance.login(mobile, pwd, null);
        assertTrue(AppDriver.waitFor(() -> SportsApp.mAppInstance.isLogined(), 5000));
    }

    static void type(android.app.Activity root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static boolean shows(android.view.View root, String text) {
        return AppDriver.texts(root).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void newsListSearchNextPageAndAReplyToAStory() {
        for (int i = 0; i < 20; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("type", "1");
            n.addProperty("title", "旧闻" + i);
            n.addProperty("summary", "第" + i + "条");
            n.addProperty("views", "1");
            StubServer.store().add("news", n);
        }
        ActivityController<HppMainActivity> home = home(0);
        ListView all = home.get().findViewById(R.id.all);
        // page 1: the top story and 20 more
        assertTrue(AppDriver.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == all.getHeaderViewsCount() + 21, 5000));
        // the banner shows the server's news ad above the list; the top story comes first
        android.view.View banner = all.findViewById(R.id.adview);
        assertEquals(android.view.View.VISIBLE, banner.getVisibility());
        assertTrue(AppDriver.texts(banner).contains("国乒公开赛"));
        Object first = all.getAdapter().getItem(all.getHeaderViewsCount());
        assertEquals("南京城市联赛一月开赛", ((com.eldarix.happypingpang.oldandroid.news.NewsFragment.NewsBean) first).getTitle());

        // the end of the list asks for the next page
        int before = all.getAdapter().getCount();
        all.setSelection(before - 1);
        assertTrue(AppDriver.waitFor(() -> all.getAdapter().getCount() > before, 5000));
        assertEquals(2, StubServer.lastBody("/external/news/getNewsList").get("page").getAsInt());

        // search
        home.get().findViewById(R.id.display).performClick();
        type(home.get(), R.id.edit_search, "反手");
        home.get().findViewById(R.id.btn_search).performClick();
        assertTrue(AppDriver.waitFor(() -> all.getAdapter().getCount() == all.getHeaderViewsCount() + 1, 5000));
        assertEquals("反手", StubServer.lastBody("/external/news/getNewsList").get("searchKeywords").getAsString());
        assertTrue(shows(all, "三招练好反手拧拉"));

        // open the story, reply
        login("13800000001", "pingpong1");
        all.performItemClick(null, all.getHeaderViewsCount(), 0);
        Intent open = nextScreen(2000);
        assertEquals(NewDetailActivity.class.getName(), open.getComponent().getClassName());
        NewDetailActivity detail = AppDriver.<NewDetailActivity>launch(open).get();
        type(detail, R.id.game_tie_editText, "好文");
        detail.findViewById(R.id.game_tie_send_btn).performClick();
        assertEquals("请输入4~140个字", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.game_tie_editText, "教学很实用，收藏了");
        detail.findViewById(R.id.game_tie_send_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        List<JsonObject> replies = StubServer.store().where("news_replies", "news_id", "3");
        assertEquals(1, replies.size());
        assertEquals("教学很实用，收藏了", replies.get(0).get("content").getAsString());
        assertEquals("1", replies.get(0).get("user_id").getAsString());
        assertEquals(1, StubServer.requests("/external/news/replyNews").size());
    }

    @Test
    public void aTapOnTheBannerRowAboveTheStoriesOpensNothing() {
        ActivityController<HppMainActivity> home = home(0);
        ListView all = home.get().findViewById(R.id.all);
        assertTrue(AppDriver.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > all.getHeaderViewsCount(), 5000));
        nextScreen(200);
        all.performItemClick(all.getChildAt(0), 0, 0);
        assertNull(nextScreen(500));
    }
}

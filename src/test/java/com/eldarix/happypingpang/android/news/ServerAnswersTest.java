package com.eldarix.happypingpang.android.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.locationlib.citydb.City;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.android.user.FindActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.game.GameTieChildReplyActivity;
import com.eldarix.happypingpang.oldandroid.message.MessageTribuneActivity;
import com.eldarix.happypingpang.oldandroid.news.NewsCommentsActivity;
import com.eldarix.happypingpang.oldandroid.news.NewsFragment;
import com.eldarix.happypingpang.oldandroid.tribune.TribuneTieActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the local server answers, as the app's screens show it. */
public class ServerAnswersTest extends FreshServerTest {

    /** Logs in (again) as the app does and waits for the answer. */
    static void login(String user, String password) {
        boolean[] back = {false};
        SportsApp.mAppInstance.login(user, password, msg -> back[0] = true);
        assertTrue(AppDriver.waitFor(() -> back[0], 5000));
    }

    /** The page a web view was last pointed at, as the server serves it. */
    static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bo);
        }
        return bo.toString(StandardCharsets.UTF_8);
    }

    static String lastPage(WebView web) throws Exception {
        return page(shadowOf(web).getLastLoadedUrl());
    }

    /** The texts of every row the list's adapter makes. */
    static String rowTexts(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            collect(((android.view.ViewGroup) v).getChildAt(i), sb);
        }
    }

    static ListView forumRows(Activity tie) {
        return ((PullToRefreshListView) tie.findViewById(R.id.game_tie_listView)).getRefreshableView();
    }

    @Test
    public void aStoryVoteAndACommentLikeStayOnReopeningTheComments() {
        login("zhangwei", "pingpong1");
        NewsFragment.NewsBean news = new NewsFragment.NewsBean();
        news.setId("1");
        Intent open = new Intent(AppDriver.app(), NewsCommentsActivity.class).putExtra("news", news);
        NewsCommentsActivity screen = AppDriver.<NewsCommentsActivity>launch(open).get();
        ListView all = screen.findViewById(R.id.all);
        assertTrue(AppDriver.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > all.getHeaderViewsCount(), 5000));
        screen.findViewById(R.id.thumb_up).performClick();
        assertTrue(AppDriver.waitFor(() -> screen.findViewById(R.id.tou_up).getVisibility() == View.VISIBLE, 5000));
        int first = all.getHeaderViewsCount();
        all.getAdapter().getView(first, null, all).findViewById(R.id.suppose).performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.store().get("news_replies", "1").get("supp").getAsInt() == 2, 5000));

        NewsCommentsActivity again = AppDriver.<NewsCommentsActivity>launch(open).get();
        ListView list = again.findViewById(R.id.all);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > first, 5000));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tou_up).getVisibility());
        assertTrue(list.getAdapter().getView(first, null, list).findViewById(R.id.suppose).isSelected());
        again.findViewById(R.id.thumb_up).performClick();
        AppDriver.idleFor(200);
        assertEquals(1, StubServer.requests("/external/news/addViewpoint").size());
    }

    @Test
    public void aFloorReplyNamesWhomItAnswersAndAnothersReplyStays() {
        JsonObject hers = new JsonObject();
        hers.addProperty("topic_id", "3");
        hers.addProperty("liaoba_id", "2");
        hers.addProperty("user_id", "2");
        hers.addProperty("floor", 2);
        hers.addProperty("content", "我用狂飙3也是这感觉");
        StubServer.store().add("replies", hers);
        login("zhangwei", "pingpong1");
        TribuneTieActivity tie = AppDriver.<TribuneTieActivity>launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://talkDetail/2/3"))).get();
        ListView list = forumRows(tie);
        String floor = "第" + hers.get("id").getAsString() + "楼";
        assertTrue(AppDriver.waitFor(() -> ForumTest.rowWith(list, floor) >= 0, 5000));

        // the topic's author is offered to delete her reply; the server keeps it
        list.getAdapter().getView(ForumTest.rowWith(list, floor), null, list).findViewById(R.id.game_tie_list_item_reply).performClick();
        ForumTest.latestPopup().getContentView().findViewById(R.id.game_tie_list_item_reply_delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.lastRequest("/external/talk/deleteReply") != null, 5000));
        AppDriver.idleFor(200);
        assertFalse(hers.has("is_deleted"));
        assertTrue(ForumTest.rowWith(list, floor) >= 0);

        // a reply to her floor names her
        list.getAdapter().getView(ForumTest.rowWith(list, floor), null, list).findViewById(R.id.game_tie_list_item_content).performClick();
        Intent toFloor = NewsTest.nextScreen(2000);
        assertEquals(GameTieChildReplyActivity.class.getName(), toFloor.getComponent().getClassName());
        Activity floorScreen = AppDriver.launch(toFloor).get();
        View input = floorScreen.findViewById(R.id.game_tie_child_reply_input);
        ((EditText) input.findViewById(R.id.game_tie_editText)).setText("一起练反手");
        input.findViewById(R.id.game_tie_send_btn).performClick();
        ListView replies = floorScreen.findViewById(R.id.game_tie_child_reply_listView);
        assertTrue(AppDriver.waitFor(() -> rowTexts(replies).contains("一起练反手"), 5000));
        assertTrue(rowTexts(replies), rowTexts(replies).contains("回复 娜娜: 一起练反手"));
    }

    @Test
    public void aForumMessageShowsTheTextRepliedTo() {
        login("lina", "pingpong2");
        TribuneTieActivity tie = AppDriver.<TribuneTieActivity>launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://talkDetail/2/3"))).get();
        assertTrue(AppDriver.waitFor(() -> StubServer.lastRequest("/external/talk/getDetailById") != null, 5000));
        ((EditText) tie.findViewById(R.id.game_tie_editText)).setText("手腕要多练");
        tie.findViewById(R.id.game_tie_send_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.store().find("messages", "content", "手腕要多练") != null, 5000));

        login("zhangwei", "pingpong1");
        Activity messages = AppDriver.launch(new Intent(AppDriver.app(), MessageTribuneActivity.class)).get();
        ListView rows = ((PullToRefreshListView) messages.findViewById(R.id.message_tribune_listView)).getRefreshableView();
        assertTrue(AppDriver.waitFor(() -> rowTexts(rows).contains("手腕要多练"), 5000));
        assertTrue(rowTexts(rows), rowTexts(rows).contains("手腕要多练 || 小张: 弧圈很顶，但对手腕要求高。"));
    }

    @Test
    public void theStoryAndVideoPagesCarryTheirContent() throws Exception {
        // the story opened from the news tab's ad, the user id appended
        login("zhangwei", "pingpong1");
        ListView all = NewsTest.home(0).get().findViewById(R.id.all);
        assertTrue(AppDriver.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > all.getHeaderViewsCount(), 5000));
        android.view.ViewGroup pager = all.findViewById(R.id.adview).findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getTag() != null) {
                pager.getChildAt(i).performClick();
                break;
            }
        }
        Intent ad = NewsTest.nextScreen(2000);
        assertEquals("eldarix://webview/" + StubServer.baseUrl() + "/news/detail/2/1", ad.getDataString());
        WebView web = AppDriver.launch(ad).get().findViewById(R.id.webview);
        assertTrue(lastPage(web).contains("国乒公开赛落幕"));

        // the story screen's page
        WebView story = NewsRulesTest.story("1").findViewById(R.id.content);
        String text = lastPage(story);
        assertTrue(text, text.contains("南京城市联赛一月开赛") && text.contains("联赛设男单、混双两个项目。"));

        // a video column lists that column's videos
        HppMainActivity home = NewsTest.home(1).get();
        VideoTest.clickTab(home.findViewById(R.id.tabs), 2);
        String classes = lastPage(((com.handmark.pulltorefresh.library.PullToRefreshWebView) home.findViewById(R.id.webview)).getRefreshableView());
        assertTrue(classes, classes.contains("正手攻球基本功") && classes.contains("发球旋转详解"));
        assertFalse(classes.contains("沙滩乒乓挑战赛"));
    }

    /** Me -> Find, then one of its tiles: the fragment of the screen it opens. */
    static <T extends android.support.v4.app.Fragment> T fromFind(int tile, Class<T> kind) {
        AppDriver.launch(new Intent(AppDriver.app(), FindActivity.class)).get().findViewById(tile).performClick();
        android.support.v4.app.FragmentActivity screen = (android.support.v4.app.FragmentActivity) AppDriver.launch(AppDriver.nextStarted(2000)).get();
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return kind.cast(f);
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /** The coach list filtered by one skill of its condition bar: the page it shows. */
    static String coachesOf(android.support.v4.app.Fragment coaches, int skill) throws Exception {
        WebView web = ((com.handmark.pulltorefresh.library.PullToRefreshWebView) coaches.getView().findViewById(R.id.coach_webView)).getRefreshableView();
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        coaches.getView().findViewById(R.id.search_condition).performClick();
        View filter = ForumTest.latestPopup().getContentView();
        filter.findViewById(skill).performClick();
        filter.findViewById(R.id.coach_condition_titleBar).findViewById(R.id.submit).performClick();
        return lastPage(web);
    }

    @Test
    public void allOfChinaListsEveryActivityAndCoachesGoBySkill() throws Exception {
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        JsonObject suzhou = StubServer.store().get("activities", "1").deepCopy();
        suzhou.remove("id");
        suzhou.addProperty("title", "苏州周末约球");
        suzhou.addProperty("region", 320500);
        StubServer.store().add("activities", suzhou);
        City all = new City();
        all.name = "全国";
        all.code = "0";
        LocationHelper.saveSelectCity(AppDriver.app(), all);
        ListView acts = fromFind(com.eldarix.happypingpang.android.R.id.find_person_linear,
                com.eldarix.happypingpang.oldandroid.sports.ActivitiesListFragment.class).getView().findViewById(R.id.sport_list);
        assertTrue(AppDriver.waitFor(() -> rowTexts(acts).contains("周六鼓楼约球") && rowTexts(acts).contains("苏州周末约球"), 5000));

        City nanjing = new City();
        nanjing.name = "南京市";
        nanjing.code = "320100";
        LocationHelper.saveSelectCity(AppDriver.app(), nanjing);
        android.support.v4.app.Fragment coaches = fromFind(com.eldarix.happypingpang.android.R.id.find_couch_linear,
                com.eldarix.happypingpang.oldandroid.coach.CoachFragment.class);
        String serve = coachesOf(coaches, R.id.coach_condition_tech_serve);
        assertFalse(serve, serve.contains("娜娜"));
        String loop = coachesOf(coaches, R.id.coach_condition_tech_loop);
        assertTrue(loop, loop.contains("娜娜"));
    }

    @Test
    public void aCoachFilterPickedWhileTheListLoadsIsLoadedAndThePageGetsItsLocation() {
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        com.eldarix.happypingpang.oldandroid.coach.CoachFragment coaches = fromFind(com.eldarix.happypingpang.android.R.id.find_couch_linear,
                com.eldarix.happypingpang.oldandroid.coach.CoachFragment.class);
        WebView web = ((com.handmark.pulltorefresh.library.PullToRefreshWebView) coaches.getView().findViewById(R.id.coach_webView)).getRefreshableView();
        // the first page has not finished loading
        coaches.getView().findViewById(R.id.search_condition).performClick();
        View filter = ForumTest.latestPopup().getContentView();
        filter.findViewById(R.id.coach_condition_tech_loop).performClick();
        filter.findViewById(R.id.coach_condition_titleBar).findViewById(R.id.submit).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("skill=loop"));

        coaches.messageFromJS("{\"handlerName\":\"location\"}");
        AppDriver.idleFor(100);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:locationcb('"));
    }
}

package com.eldarix.happypingpang.android.news;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.news.NewDetailActivity;
import com.eldarix.happypingpang.oldandroid.news.NewsCommentsActivity;
import com.eldarix.happypingpang.oldandroid.news.NewsFragment;
import com.eldarix.happypingpang.oldandroid.tribune.TribuneTieActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsRulesTest extends FreshServerTest {

    static NewDetailActivity story(String id) {
        return AppDriver.<NewDetailActivity>launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://newsDetail/" + id))).get();
    }

    static void send(android.app.Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.game_tie_editText)).setText(text);
        screen.findViewById(R.id.game_tie_send_btn).performClick();
    }

    @Test
    public void aStoryReplyNeedsALoginFourTo140CharactersAndAStoryTheServerKeeps() {
        NewDetailActivity detail = story("2");
        send(detail, "说得很好的");
        assertEquals(detail.getString(R.string.title_need_login),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        NewsTest.login("13800000001", "pingpong1");
        send(detail, "好".repeat(141));
        assertEquals("请输入4~140个字", ShadowToast.getTextOfLatestToast());
        send(detail, "好".repeat(140));
        assertTrue(AppDriver.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // a story the server no longer has: its message is shown and the count stays
        StubServer.store().remove("news", StubServer.store().get("news", "2"));
        send(detail, "还有后续吗");
        assertTrue(AppDriver.waitFor(() -> "新闻不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(StubServer.store().find("news_replies", "content", "还有后续吗"));
        assertEquals(2, StubServer.requests("/external/news/replyNews").size());
    }

    @Test
    public void linksInAStoryOpenATopicAStoryOrAWebPage() {
        NewDetailActivity detail = story("1");
        android.webkit.WebView page = detail.findViewById(R.id.content);
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        String base = StubServer.baseUrl();
        assertEquals(base + "/app/news.html?id=1", shadowOf(page).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(page, base + "/t_4_1_1.html"));
        Intent topic = NewsTest.nextScreen(1000);
        assertEquals("eldarix://talkDetail/4/1", topic.getDataString());
        AppDriver.launch(topic);
        assertTrue(AppDriver.waitFor(() -> StubServer.lastRequest("/external/talk/getDetailById") != null, 5000));
        assertEquals("1", StubServer.lastBody("/external/talk/getDetailById").get("topicId").getAsString());

        assertTrue(client.shouldOverrideUrlLoading(page, base + "/news/3.html"));
        assertEquals("eldarix://newsDetail/3", NewsTest.nextScreen(1000).getDataString());

        // another story named with its id, replies and title loads in place
        String other = base + "/app/news.html?id=2&discuss=7&title=%E5%9B%BD%E4%B9%92";
        assertTrue(client.shouldOverrideUrlLoading(page, other));
        assertEquals(other, shadowOf(page).getLastLoadedUrl());
        assertEquals("7评", ((TextView) detail.findViewById(R.id.comments)).getText().toString());
        assertNull(NewsTest.nextScreen(200));

        // any other page opens the web screen (an eldarix://webview link)
        assertTrue(client.shouldOverrideUrlLoading(page, base + "/help.html"));
        Intent web = NewsTest.nextScreen(1000);
        assertTrue(web.getDataString(), web.getDataString().startsWith("eldarix://webview"));
        assertEquals(com.eldarix.happypingpang.oldandroid.activities.WebViewActivity.class.getName(),
                AppDriver.app().getPackageManager().resolveActivity(web, 0).activityInfo.name);
    }

    @Test
    public void aCommentIsLikedOncePerUser() {
        NewsTest.login("13800000002", "pingpong2");
        NewsFragment.NewsBean news = new NewsFragment.NewsBean();
        news.setId("1");
        Intent open = new Intent(AppDriver.app(), NewsCommentsActivity.class).putExtra("news", news);
        for (String expected : new String[]{"2", "2"}) {
            NewsCommentsActivity screen = AppDriver.<NewsCommentsActivity>launch(open).get();
            ListView all = screen.findViewById(R.id.all);
            assertTrue(AppDriver.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > all.getHeaderViewsCount(), 5000));
            int first = all.getHeaderViewsCount();
            all.getAdapter().getView(first, null, all).findViewById(R.id.suppose).performClick();
            assertTrue(AppDriver.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())
                    || expected.equals(((TextView) all.getAdapter().getView(first, null, all).findViewById(R.id.suppose)).getText().toString()), 5000));
        }
        assertEquals(2, StubServer.store().get("news_replies", "1").get("supp").getAsInt());
    }

    @Test
    public void aTopicLinkWithoutItsForumClosesAndAReplyNeedsALogin() {
        TribuneTieActivity broken = AppDriver.<TribuneTieActivity>launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://talkDetail/4"))).get();
        assertTrue(broken.isFinishing());

        TribuneTieActivity tie = AppDriver.<TribuneTieActivity>launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://talkDetail/4/1"))).get();
        AppDriver.waitFor(() -> StubServer.lastRequest("/external/talk/getDetailById") != null, 5000);
        send(tie, "我来了");
        assertEquals(tie.getString(R.string.title_need_login),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(StubServer.requests("/external/talk/replyTopic").isEmpty());
    }
}

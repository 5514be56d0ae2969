package com.eldarix.happypingpang.android.news;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.main.MyPushMessageReceiver;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.activities.game.PushMessageActivity;
import com.eldarix.happypingpang.oldandroid.news.NewDetailActivity;
import com.eldarix.happypingpang.oldandroid.news.NewsCommentsActivity;
import com.eldarix.happypingpang.oldandroid.news.NewsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsCommentsTest extends FreshServerTest {

    /** A push message arrives; returns the intent its notification opens. */
    static Intent push(String message) {
        new MyPushMessageReceiver().onMessage(AppDriver.app(), message, null);
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    /** Story 1 gets n comments by user 3, none voted for yet. */
    static void storyComments(int n) {
        for (int i = 0; i < n; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("news_id", "1");
            r.addProperty("user_id", "3");
            r.addProperty("content", "评论" + i);
            r.addProperty("created", "2026-12-11 10:00");
            r.addProperty("supp", 0);
            StubServer.store().add("news_replies", r);
        }
    }

    @Test
    public void aStorysCommentsNextPageVotesLikeAndReply() {
        storyComments(25);
        NewsTest.login("13800000001", "pingpong1");
        // a pushed link to the story opens the main screen, which opens the story
        Intent main = push("{\"message\":\"联赛开赛\",\"redirect\":\"eldarix://newsDetail/1?title=%E8%81%94%E8%B5%9B\"}");
        AppDriver.launch(main);
        Intent open = NewsTest.nextScreen(2000);
        assertEquals("eldarix://newsDetail/1?title=%E8%81%94%E8%B5%9B", open.getDataString());
        NewDetailActivity detail = AppDriver.<NewDetailActivity>launch(open).get();
        detail.findViewById(R.id.comments).performClick();
        Intent comments = AppDriver.nextStarted(2000);
        assertEquals(NewsCommentsActivity.class.getName(), comments.getComponent().getClassName());
        NewsCommentsActivity screen = AppDriver.<NewsCommentsActivity>launch(comments).get();

        ListView all = screen.findViewById(R.id.all);
        assertTrue(AppDriver.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > 20, 5000));
        TextView up = screen.findViewById(R.id.thumb_up);
        assertEquals("5超赞", up.getText().toString());
        assertEquals("南京城市联赛一月开赛", ((TextView) screen.findViewById(R.id.new_title)).getText().toString());

        // the next page
        int before = all.getAdapter().getCount();
        all.setSelection(before - 1);
        assertTrue(AppDriver.waitFor(() -> all.getAdapter().getCount() == all.getHeaderViewsCount() + 26, 5000));
        assertEquals(2, StubServer.lastBody("/external/news/getReplyList").get("page").getAsInt());

        // thumbs up counts once; a thumbs down after it is not sent
        up.performClick();
        assertTrue(AppDriver.waitFor(() -> "6超赞".equals(up.getText().toString()), 5000));
        screen.findViewById(R.id.thumb_down).performClick();
        AppDriver.idleFor(200);
        assertEquals(1, StubServer.requests("/external/news/addViewpoint").size());
        assertEquals(6, StubServer.store().get("news", "1").get("good").getAsInt());

        // like the first comment
        int first = all.getHeaderViewsCount();
        TextView like = all.getAdapter().getView(first, null, all).findViewById(R.id.suppose);
        assertEquals("1", like.getText().toString());
        like.performClick();
        assertTrue(AppDriver.waitFor(() -> "2".equals(((TextView) all.getAdapter().getView(first, null, all)
                .findViewById(R.id.suppose)).getText().toString()), 5000));
        assertEquals(2, StubServer.store().get("news_replies", "1").get("supp").getAsInt());

        // reply with an emoticon: the list reloads from its first page
        android.widget.EditText input = screen.findViewById(R.id.game_tie_editText);
        input.setText("比赛一定精彩");
        input.setSelection(input.length());
        screen.findViewById(R.id.input_method).performClick();
        AppDriver.idleFor(100);
        android.widget.GridView faces = firstGrid(screen.findViewById(R.id.emoticon));
        faces.performItemClick(null, 0, 0);
        int asked = StubServer.requests("/external/news/getReplyList").size();
        screen.findViewById(R.id.game_tie_send_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("比赛一定精彩[惊讶]", StubServer.lastBody("/external/news/replyNews").get("content").getAsString());
        assertEquals(27, StubServer.store().where("news_replies", "news_id", "1").size());
        assertTrue(AppDriver.waitFor(() -> StubServer.requests("/external/news/getReplyList").stream().skip(asked)
                .anyMatch(r -> r.body.get("page").getAsInt() == 1), 5000));
    }

    static android.widget.GridView firstGrid(android.view.View v) {
        if (v instanceof android.widget.GridView) {
            return (android.widget.GridView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.GridView g = firstGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    @Test
    public void aPushedMessageShowsItsDetail() {
        Intent open = push("{\"message\":\"明天九点检录\",\"redirect\":\"eldarix://credit\"}");
        assertEquals(PushMessageActivity.class.getName(), open.getComponent().getClassName());
        PushMessageActivity screen = AppDriver.<PushMessageActivity>launch(open).get();
        assertEquals("明天九点检录", ((TextView) screen.findViewById(R.id.tv_message_content)).getText().toString());
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefreshedCommentListStillLoadsItsNextPage() {
        storyComments(25);
        NewsFragment.NewsBean news = new NewsFragment.NewsBean();
        news.setId("1");
        NewsCommentsActivity screen = AppDriver.<NewsCommentsActivity>launch(
                new Intent(AppDriver.app(), NewsCommentsActivity.class).putExtra("news", news)).get();
        ListView all = screen.findViewById(R.id.all);
        assertTrue(AppDriver.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() > 20, 5000));

        // pull to refresh, then the end of the list asks for page 2
        Object before = all.getAdapter();
        screen.onRefresh();
        assertTrue(AppDriver.waitFor(() -> all.getAdapter() != before && all.getAdapter().getCount() > 20, 5000));
        all.setSelection(all.getAdapter().getCount() - 1);
        assertTrue(AppDriver.waitFor(() -> all.getAdapter().getCount() == all.getHeaderViewsCount() + 26, 5000));
        assertEquals(2, StubServer.lastBody("/external/news/getReplyList").get("page").getAsInt());
    }
}

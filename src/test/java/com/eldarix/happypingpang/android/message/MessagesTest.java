package com.eldarix.happypingpang.android.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.android.user.MeTest;
import com.eldarix.happypingpang.oldandroid.message.MessageCoachActivity;
import com.eldarix.happypingpang.oldandroid.message.MessageGameActivity;
import com.eldarix.happypingpang.oldandroid.message.MessageNewsActivity;
import com.eldarix.happypingpang.oldandroid.message.MessageSportActivity;
import com.eldarix.happypingpang.oldandroid.message.MessageTribuneActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MessagesTest extends AppTest {

    static final String[] CHANNELS = {"news", "talks", "games", "coaches", "acts"};
    static final String[] NAMES = {"新闻", "论坛", "赛事", "教练", "活动"};
    static final Class<?>[] SCREENS = {MessageNewsActivity.class, MessageTribuneActivity.class,
            MessageGameActivity.class, MessageCoachActivity.class, MessageSportActivity.class};

    @Before
    public void loggedIn() {
        StubServer.reset();
        MeTest.fresh();
        MeTest.logIn("zhangwei", "pingpong1");
    }

    @After
    public void forgetPlace() {
        MeTest.fresh();
    }

    /** The message channels, opened from the Me tab. */
    static ActivityController<MessageActivity> channels() {
        HppMainActivity main = MeTest.meTab().get();
        main.findViewById(R.id.user_card_message_linear).performClick();
        ActivityController<MessageActivity> messages = AppDriver.launch(AppDriver.nextStarted(2000));
        ListView list = messages.get().findViewById(R.id.channels);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == CHANNELS.length, 5000));
        return messages;
    }

    static List<JsonObject> mine(String channel) {
        List<JsonObject> l = StubServer.store().where("messages", "user_id", "1");
        l.removeIf(m -> !channel.equals(m.get("channel").getAsString()));
        return l;
    }

    static int unread(String channel) {
        return (int) mine(channel).stream().filter(m -> m.get("read").getAsInt() == 0).count();
    }

    static ListView rowsOf(Activity screen, int id) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void theChannelsShowTheirUnreadCountsAndEachOpensItsMessages() {
        ActivityController<MessageActivity> messages = channels();
        ListView list = messages.get().findViewById(R.id.channels);
        for (int i = 0; i < CHANNELS.length; i++) {
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            assertEquals(NAMES[i], ((TextView) row.findViewById(R.id.channel_name)).getText().toString());
            assertEquals("" + unread(CHANNELS[i]), ((TextView) row.findViewById(R.id.channel_unread)).getText().toString());
        }
        int[] lists = {R.id.message_news_listView, R.id.message_tribune_listView, R.id.message_game_listView,
                R.id.message_common_listView, R.id.message_common_listView};
        for (int i = 0; i < CHANNELS.length; i++) {
            list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
            Intent next = AppDriver.nextStarted(2000);
            assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
            Activity screen = AppDriver.launch(next).get();
            ListView shown = rowsOf(screen, lists[i]);
            int expected = mine(CHANNELS[i]).size();
            assertTrue(NAMES[i], AppDriver.waitFor(() -> rows(shown) == expected, 5000));
            List<String> texts = AppDriver.texts(screen.getWindow().getDecorView());
            for (JsonObject m : mine(CHANNELS[i])) {
                assertTrue(NAMES[i] + " " + texts, texts.contains(m.get("title").getAsString())
                        || texts.contains("[原文] " + m.get("title").getAsString()));
            }
        }
    }

    @Test
    public void gameMessagesAreMarkedReadOneOrAllAndDeleted() {
        ActivityController<MessageActivity> messages = channels();
        ListView channelList = messages.get().findViewById(R.id.channels);
        channelList.performItemClick(null, channelList.getHeaderViewsCount() + 2, 0);
        ActivityController<MessageGameActivity> games = AppDriver.launch(AppDriver.nextStarted(2000));
        ListView list = rowsOf(games.get(), R.id.message_game_listView);
        assertTrue(AppDriver.waitFor(() -> rows(list) == 2, 5000));
        AppDriver.idleFor(100);
        int first = list.getHeaderViewsCount();
        View newest = list.getChildAt(first - list.getFirstVisiblePosition());
        assertEquals("比赛提醒", ((TextView) newest.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.hint).getVisibility());

        // tapping one marks it read
        newest.performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.store().get("messages", "6").get("read").getAsInt() == 1, 5000));
        assertTrue(AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            return list.getChildAt(first - list.getFirstVisiblePosition()).findViewById(R.id.hint).getVisibility() == View.INVISIBLE;
        }, 5000));
        assertEquals(0, StubServer.store().get("messages", "1").get("read").getAsInt());

        // all read from the title bar
        games.get().findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> unread("games") == 0, 5000));
        assertEquals("all", StubServer.lastBody("/external/message/readGames").get("type").getAsString());

        // a long press offers delete
        list.getChildAt(first + 1 - list.getFirstVisiblePosition()).performLongClick();
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete).performClick();
        assertTrue(AppDriver.waitFor(() -> rows(list) == 1, 5000));
        assertNull(StubServer.store().get("messages", "1"));

        // back on the channels, the games channel has nothing unread
        games.pause().stop().destroy();
        messages.pause().resume();
        assertTrue(AppDriver.waitFor(() -> "0".equals(((TextView) channelList.getAdapter()
                .getView(channelList.getHeaderViewsCount() + 2, null, channelList)
                .findViewById(R.id.channel_unread)).getText().toString()), 5000));
    }
}

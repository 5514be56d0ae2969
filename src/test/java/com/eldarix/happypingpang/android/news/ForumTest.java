package com.eldarix.happypingpang.android.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eldarix.android.share.SharePopupWindow;
import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.tribune.TribuneTieActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ForumTest extends AppTest {

    static PopupWindow latestPopup() {
        return org.robolectric.Shadows.shadowOf(AppDriver.app()).getLatestPopupWindow();
    }

    static void confirm() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aTopicFollowSortShareReplyAndDeleteMyReply() {
        NewsTest.login("13800000001", "pingpong1");
        TribuneTieActivity tie = AppDriver.<TribuneTieActivity>launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://talkDetail/4/1"))).get();
        ListView list = ((PullToRefreshListView) tie.findViewById(R.id.game_tie_listView)).getRefreshableView();
        assertTrue(AppDriver.waitFor(() -> rowWith(list, "第2楼") >= 0, 5000));

        // follow the topic's forum when asked
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        confirm();
        assertTrue(AppDriver.waitFor(() -> !StubServer.store().where("subscriptions", "user_id", "1").isEmpty(), 5000));
        assertEquals("4", StubServer.store().where("subscriptions", "user_id", "1").get(0).get("channel_id").getAsString());

        // newest first
        tie.findViewById(R.id.right).performClick();
        latestPopup().getContentView().findViewById(R.id.tribune_tie_daoxu_linear).performClick();
        assertTrue(AppDriver.waitFor(() -> "desc".equals(StubServer.lastBody("/external/talk/getDetailById").get("sort").getAsString()), 5000));

        // share
        tie.findViewById(R.id.right).performClick();
        latestPopup().getContentView().findViewById(R.id.tribune_tie_share_linear).performClick();
        assertTrue(latestPopup() instanceof SharePopupWindow && latestPopup().isShowing());
        latestPopup().dismiss();

        // reply, then delete that reply
        ((EditText) tie.findViewById(R.id.game_tie_editText)).setText("我也报名了");
        tie.findViewById(R.id.game_tie_send_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.store().find("replies", "content", "我也报名了") != null, 5000));
        JsonObject mine = StubServer.store().find("replies", "content", "我也报名了");
        assertEquals("1", mine.get("user_id").getAsString());
        String floor = "第" + mine.get("id").getAsString() + "楼";
        assertTrue(AppDriver.waitFor(() -> rowWith(list, floor) >= 0, 5000));
        View v = list.getAdapter().getView(rowWith(list, floor), null, list);
        v.findViewById(R.id.game_tie_list_item_reply).performClick();
        latestPopup().getContentView().findViewById(R.id.game_tie_list_item_reply_delete_btn).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(() -> mine.has("is_deleted"), 5000));
        assertEquals(mine.get("id").getAsString(), StubServer.lastBody("/external/talk/deleteReply").get("replyId").getAsString());
        AppDriver.idleFor(100);
        assertEquals(-1, rowWith(list, floor));
    }

    /** The list row (built by its adapter) showing the text, or -1. */
    static int rowWith(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (contains(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    static boolean contains(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

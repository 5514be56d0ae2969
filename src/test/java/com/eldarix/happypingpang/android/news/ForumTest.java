package com.eldarix.happypingpang.android.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.android.share.SharePopupWindow;
import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.tribune.ChannelActivity;
import com.eldarix.happypingpang.oldandroid.tribune.TribuneTieActivity;
import com.eldarix.happypingpang.oldandroid.venue.VenueApplyActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.askerov.dynamicgrid.DynamicGridView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForumTest extends FreshServerTest {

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
        assertTrue(AppDriver.waitFor(() -> rowWith(list, floor) == -1, 5000));
    }

    @Test
    public void aPhotoPickedForAReplyFitsTheSavedStateAndComesBack() throws Exception {
        NewsTest.login("13800000001", "pingpong1");
        ActivityController<TribuneTieActivity> topic = AppDriver.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://talkDetail/4/1")));
        TribuneTieActivity tie = topic.get();
        File photo = new File(AppDriver.app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tie.findViewById(R.id.take_pic_layout).performClick();
        Gallery pics = tie.findViewById(R.id.game_tie_gallery);
        pics.performItemClick(null, pics.getAdapter().getCount() - 1, 0);
        tie.findViewById(R.id.btn_select_gallery).performClick();
        shadowOf(tie).receiveResult(AppDriver.nextStarted(2000), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(2, pics.getAdapter().getCount());

        // the app goes to the background: its saved state must fit a binder transaction (1 MB)
        Bundle state = new Bundle();
        topic.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        assertTrue(parcel.dataSize() + " bytes", parcel.dataSize() < 1024 * 1024);
        parcel.recycle();

        // the rebuilt screen shows the photo again
        TribuneTieActivity again = Robolectric.buildActivity(TribuneTieActivity.class, tie.getIntent()).setup(state).get();
        Gallery restored = again.findViewById(R.id.game_tie_gallery);
        assertEquals(2, restored.getAdapter().getCount());
        assertEquals(480, ((Bitmap) restored.getAdapter().getItem(0)).getWidth());
    }

    @Test
    public void aReplyStillTakesEightPhotosAfterTheVenueFormWasOpened() {
        Robolectric.buildActivity(VenueApplyActivity.class).setup(); // the venue form takes up to 6 photos
        TribuneTieActivity tie = AppDriver.<TribuneTieActivity>launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://talkDetail/4/1"))).get();
        assertEquals("共可选照片8张", ((TextView) tie.findViewById(R.id.game_tie_more_text)).getText().toString());
    }

    @Test
    public void aFullFollowListIsManagedOnTheChannelScreen() {
        String[] subscribed = {"1", "2", "3", "5", "6", "7", "8", "9"};
        StubServer.store().list("subscriptions").clear();
        for (int i = 5; i <= 9; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", i);
            c.addProperty("name", "球友圈" + i);
            c.addProperty("type", "liaoba");
            c.addProperty("description", "");
            StubServer.store().add("channels", c);
        }
        for (String id : subscribed) {
            JsonObject s = new JsonObject();
            s.addProperty("user_id", "1");
            s.addProperty("channel_id", id);
            StubServer.store().add("subscriptions", s);
        }
        NewsTest.login("13800000001", "pingpong1");
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://talkDetail/4/1")));
        // eight followed: the topic sends the user to choose on the channel screen
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        confirm();
        Intent open = NewsTest.nextScreen(2000);
        assertEquals(ChannelActivity.class.getName(), open.getComponent().getClassName());
        ChannelActivity screen = AppDriver.<ChannelActivity>launch(open).get();
        DynamicGridView grid = screen.findViewById(R.id.channel_dynamic_grid);
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getCount() == 8, 5000));

        // a ninth is refused
        ListView liaoba = screen.findViewById(R.id.channel_simple_listView);
        int forum4 = rowWith(liaoba, "赛事贴");
        liaoba.getAdapter().getView(forum4, null, liaoba).findViewById(R.id.channel_simple_item_add).performClick();
        assertEquals("最多只能添加8个频道！", ShadowToast.getTextOfLatestToast());

        // edit: drop the third, drag the new third behind the fourth
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        AppDriver.idleFor(100);
        grid.getChildAt(2).findViewById(R.id.channel_drag_grid_item_del).performClick();
        AppDriver.idleFor(100);
        assertEquals(7, grid.getAdapter().getCount());
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        drag(grid, grid.getChildAt(2), grid.getChildAt(3));
        screen.findViewById(R.id.channel_finish_btn).performClick();

        // search and add
        screen.findViewById(R.id.submit).performClick();
        screen.findViewById(R.id.display).performClick();
        ((EditText) screen.findViewById(R.id.edit_search)).setText("赛事");
        screen.findViewById(R.id.btn_search).performClick();
        ListView found = screen.findViewById(R.id.channel_search_result_listView);
        assertTrue(AppDriver.waitFor(() -> found.getAdapter().getCount() == 1, 5000));
        found.getAdapter().getView(0, null, found).performClick();
        assertEquals(8, grid.getAdapter().getCount());

        // done: the server keeps the grid as the followed list, in its order
        screen.findViewById(R.id.cancel).performClick();
        assertTrue(AppDriver.waitFor(screen::isFinishing, 5000));
        List<String> kept = new java.util.ArrayList<>();
        for (JsonObject s : StubServer.store().where("subscriptions", "user_id", "1")) {
            kept.add(s.get("channel_id").getAsString());
        }
        assertEquals(java.util.Arrays.asList("1", "2", "6", "5", "7", "8", "9", "4"), kept);
    }

    static void drag(View grid, View from, View to) {
        long t = android.os.SystemClock.uptimeMillis();
        float fx = from.getLeft() + from.getWidth() / 2f, fy = from.getTop() + from.getHeight() / 2f;
        float tx = to.getLeft() + to.getWidth() / 2f, ty = to.getTop() + to.getHeight() / 2f;
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fx, fy, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, tx, ty, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, tx, ty, 0));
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

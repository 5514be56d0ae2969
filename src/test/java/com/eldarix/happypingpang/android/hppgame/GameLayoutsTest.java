package com.eldarix.happypingpang.android.hppgame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.hppgame.ui.ContestActivity;
import com.eldarix.happypingpang.android.hppgame.ui.GameDetailActivity;
import com.eldarix.happypingpang.android.libcom.widget.AlbumViewPager;
import com.eldarix.happypingpang.android.libcom.widget.PhotoPopupWindow;
import com.eldarix.happypingpang.android.user.FindActivity;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.game.GameContestsFragment;
import com.eldarix.happypingpang.oldandroid.sports.ActivitiesListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game screens' layouts at a phone's size: what they load can be seen and used. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameLayoutsTest extends AppTest {

    @Before
    public void permissions() {
        AppDriver.grantPermissions();
    }

    /** Waits while the main looper's clock runs on (the screens post their loads and animations). */
    private static boolean until(BooleanSupplier condition) {
        return AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            return condition.getAsBoolean();
        }, 8000);
    }

    private static Activity open(Intent intent) {
        return AppDriver.launch(intent).get();
    }

    private static Activity route(String link) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return open(AppDriver.nextStarted(3000));
    }

    private static void login() {
        boolean[] back = new boolean[1];
        SportsApp.mAppInstance.login("zhangwei", "pingpong1", msg -> back[0] = true);
        assertTrue(until(() -> back[0]));
    }

    private static <T> T fragment(Activity a, Class<T> kind) {
        for (Object f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f) && ((android.support.v4.app.Fragment) f).getView() != null) {
                return kind.cast(f);
            }
        }
        return null;
    }

    /** The first row a list laid out below its headers. */
    private static View firstRow(ListView list) {
        return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Draws the screen into a picture as the device would (Robolectric's own frames draw nothing). */
    private static void draw(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    // ---- the game detail's picture rows

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAlbumRowShowsTheGamesPhotosOnceDrawn() {
        Activity detail = open(new Intent(AppDriver.app(), GameDetailActivity.class).putExtra("game_id", 101));
        assertTrue(until(() -> ((TextView) detail.findViewById(R.id.game_title)).length() > 0));
        ViewGroup photos = detail.findViewById(R.id.game_image_list);
        detail.findViewById(R.id.game_scroll).scrollTo(0, photos.getTop());
        draw(detail);
        assertEquals(3, photos.getChildCount()); // both photos, then the "more" icon
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aContestRowShowsItsEntrantsAvatarsOnceDrawn() {
        Activity detail = open(new Intent(AppDriver.app(), GameDetailActivity.class).putExtra("game_id", 103));
        ListView contests = detail.findViewById(R.id.saixiang);
        assertTrue(until(() -> contests.getChildCount() > 0));
        draw(detail);
        ViewGroup avatars = contests.getChildAt(0).findViewById(R.id.avatar_list); // 团体赛: two teams
        assertEquals(4, avatars.getChildCount()); // the count, both avatars, then the "more" icon
    }

    // ---- a photo of the album opens large

    @Test
    public void tappingAnAlbumPhotoOpensItLarge() {
        Activity detail = open(new Intent(AppDriver.app(), GameDetailActivity.class).putExtra("game_id", 101));
        assertTrue(until(() -> ((TextView) detail.findViewById(R.id.game_title)).length() > 0));
        detail.findViewById(R.id.ll_game_photo).performClick();
        Activity album = open(AppDriver.nextStarted(2000));
        GridView grid = album.findViewById(R.id.load_more_grid_view);
        assertTrue(until(() -> grid.getChildAt(1) instanceof ImageView));
        grid.getChildAt(1).performClick(); // the first photo, below the grid's header

        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(popup instanceof PhotoPopupWindow && popup.isShowing());
        ViewPager pager = popup.getContentView().findViewById(R.id.widget_post_popup_viewPager);
        assertTrue(pager instanceof AlbumViewPager);
        assertTrue(until(() -> pager.getChildCount() > 0));
        View photo = pager.getChildAt(0).findViewById(R.id.widget_post_image_popup_viewpager_item_img);
        assertTrue(photo.getWidth() > album.getWindow().getDecorView().getWidth() / 2 && photo.getHeight() > 0);
    }

    // ---- the banner carousel

    @Test
    public void theBannerPicturesHaveRoomOnTheGamesTab() {
        Activity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://hpp/")));
        assertTrue(until(() -> main.findViewById(R.id.adview) != null && main.findViewById(R.id.adview).isShown()));
        ViewPager pager = main.findViewById(R.id.adview).findViewById(R.id.viewpager);
        assertTrue(until(() -> pager.getChildCount() > 0));
        assertTrue(pager.getHeight() > 0 && pager.getChildAt(0).getHeight() == pager.getHeight());
    }

    // ---- the old game screens

    @Test
    public void theOldGameDetailShowsItsContestsAndItsTabsSwitchToTheNotices() {
        Activity detail = open(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://gamedetail/101")));
        assertTrue(until(() -> fragment(detail, GameContestsFragment.class) != null));
        View cards = fragment(detail, GameContestsFragment.class).getView().findViewById(R.id.enable_layout);
        assertTrue(until(() -> cards.getHeight() > 0 && cards.getWidth() > 0));
        // the brief page's copy of the thread link has no listener: only the header's shows
        List<String> shown = AppDriver.texts(detail.getWindow().getDecorView());
        assertTrue(shown.contains("去赛事帖") && !shown.contains("赛事讨论"));

        ViewGroup tabs = detail.findViewById(R.id.tabs).findViewById(R.id.game_tabs);
        assertEquals(2, tabs.getChildCount());
        assertEquals("公告", AppDriver.texts(tabs.getChildAt(1)).get(0));
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.contents)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void myGamesFromTheRouterListTheirRows() {
        login();
        Activity games = route("appscheme://router.demo-host.example/myGame");
        ListView list = games.findViewById(R.id.all);
        assertTrue(until(() -> list.getCount() > list.getHeaderViewsCount() && firstRow(list) != null));
        assertTrue(list.getHeight() > 0 && firstRow(list).getHeight() > 0);
        assertTrue(AppDriver.texts(games.getWindow().getDecorView()).contains("我组织的"));
    }

    // ---- find a partner

    @Test
    public void findAPartnerLaysOutTheActivitiesRows() {
        Activity find = open(new Intent(AppDriver.app(), FindActivity.class));
        find.findViewById(com.eldarix.happypingpang.android.R.id.find_person_linear).performClick();
        Activity mate = open(AppDriver.nextStarted(2000));
        ListView list = fragment(mate, ActivitiesListFragment.class).getView().findViewById(R.id.sport_list);
        assertTrue(until(() -> list.getCount() > list.getHeaderViewsCount() && firstRow(list) != null));
        assertTrue(list.getHeight() > 0 && firstRow(list).getHeight() > 0);
    }

    // ---- a contest's fee

    @Test
    public void aFreeContestHidesTheFeeAndAPaidOneShowsIt() {
        Activity free = open(new Intent(AppDriver.app(), ContestActivity.class)
                .putExtra("game_id", "103").putExtra("contest_id", "1004"));
        TextView freeCost = free.findViewById(R.id.cost);
        assertTrue(until(() -> "0元".contentEquals(freeCost.getText())));
        assertFalse(freeCost.isShown());

        Activity paid = open(new Intent(AppDriver.app(), ContestActivity.class)
                .putExtra("game_id", "101").putExtra("contest_id", "1002"));
        TextView paidCost = paid.findViewById(R.id.cost);
        assertTrue(until(() -> "50元".contentEquals(paidCost.getText()) && paidCost.getHeight() > 0));
        assertTrue(paidCost.isShown());
    }

    // ---- the old games list row

    @Test
    public void anOldGamesRowShowsNoChatButton() {
        login();
        Activity games = route("appscheme://router.demo-host.example/myGame");
        ListView list = games.findViewById(R.id.all);
        assertTrue(until(() -> list.getCount() > list.getHeaderViewsCount()));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertFalse(row.findViewById(R.id.chat).getVisibility() == View.VISIBLE);
    }
}

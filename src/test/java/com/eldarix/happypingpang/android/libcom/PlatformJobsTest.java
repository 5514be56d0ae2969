package com.eldarix.happypingpang.android.libcom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.android.share.ShareDialog;
import com.eldarix.android.share.SharePopupWindow;
import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.hppgame.ui.GameDetailActivity;
import com.eldarix.happypingpang.android.libcom.widget.ADViewPage;
import com.eldarix.happypingpang.android.locationlib.CitySelectionActivity;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.android.locationlib.citydb.City;
import com.eldarix.happypingpang.android.locationlib.citydb.CityDB;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The platform parts the main screen uses: city, version check, banners, share. */
public class PlatformJobsTest extends AppTest {

    @Before
    public void fresh() {
        StubServer.reset();
        HppMainActivity.currentCity = null;
        AppDriver.grantPermissions();
    }

    @After
    public void noFix() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.city");
    }

    /** Waits while the main looper's clock runs on (the screens post their loads with delays). */
    private static boolean until(java.util.function.BooleanSupplier condition, long millis) {
        return AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            return condition.getAsBoolean();
        }, millis);
    }

    private static ActivityController<HppMainActivity> home() {
        return AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://hpp/")));
    }

    /** Names of the games the games tab lists now, as its rows show them. */
    private static List<String> games(HppMainActivity home) {
        ListView list = home.findViewById(R.id.load_more_small_image_list_view);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    /** Waits until the games list has loaded and its pull-to-refresh header is back out of sight. */
    private static void listed(HppMainActivity home) {
        PtrFrameLayout frame = home.findViewById(R.id.load_more_list_view_ptr_frame);
        assertTrue(until(() -> !games(home).isEmpty() && !frame.isRefreshing()
                && frame.getContentView().getTop() == 0, 5000));
    }

    private static String cityTitle(HppMainActivity home) {
        return ((TextView) home.findViewById(R.id.titlebar_title_content)).getText().toString();
    }

    /** Forgets the screens started so far (e.g. the games tab's first-run city picker). */
    private static void drain() {
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
        }
    }

    private static JsonObject serverVersion(String version, int code) {
        JsonObject v = StubServer.store().list("versions").get(0).deepCopy();
        v.remove("id");
        v.addProperty("version", version);
        v.addProperty("version_code", code);
        v.addProperty("describe", "修复若干问题");
        return StubServer.store().add("versions", v);
    }

    private static void locatedIn(String city, String lat, String lon) {
        System.setProperty("location.latitude", lat);
        System.setProperty("location.longitude", lon);
        System.setProperty("location.city", city);
    }

    /** Opens the city picker from the games tab's title. */
    private static ActivityController<CitySelectionActivity> picker(HppMainActivity home) {
        drain();
        home.findViewById(R.id.titlebar_title_content).performClick();
        Intent pick = AppDriver.nextStarted(2000);
        assertEquals(CitySelectionActivity.class.getName(), pick.getComponent().getClassName());
        return AppDriver.launch(pick);
    }

    private static List<String> cityRows(CitySelectionActivity picker) {
        ListView cities = picker.findViewById(com.eldarix.happypingpang.android.locationlib.R.id.city_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            rows.add(((City) cities.getAdapter().getItem(i)).name);
        }
        return rows;
    }

    @Test
    public void theLocatedCityIsSwitchedToAndTheGamesReloadForIt() {
        LocationHelper.saveSelectCity(AppDriver.app(), CityDB.getCity(AppDriver.app(), "320100"));
        locatedIn("苏州市", "31.2989", "120.5853");
        ActivityController<HppMainActivity> home = home();
        listed(home.get());
        assertEquals(List.of("南京城市乒乓球联赛", "鼓楼区秋季快乐赛"), games(home.get()));

        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertTrue(ask.isShowing());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(until(() -> games(home.get()).equals(List.of("苏州高校乒乓球邀请赛")), 5000));
        assertEquals("苏州市", cityTitle(home.get()));
        assertEquals("320500", LocationHelper.getSelectCity(AppDriver.app()).code);
        assertTrue(StubServer.requests("/v1/matches").stream()
                .anyMatch(r -> "320500".equals(r.body.get("city_code").getAsString())));
    }

    @Test
    public void aCityChosenInThePickerIsSavedAndShown() {
        LocationHelper.saveSelectCity(AppDriver.app(), CityDB.getCity(AppDriver.app(), "320500"));
        ActivityController<HppMainActivity> home = home();
        listed(home.get());
        ActivityController<CitySelectionActivity> picker = picker(home.get());
        ListView cities = picker.get().findViewById(com.eldarix.happypingpang.android.locationlib.R.id.city_list);
        int nanjing = cityRows(picker.get()).indexOf("南京市");
        cities.performItemClick(null, nanjing, nanjing);
        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());

        shadowOf(home.get()).receiveResult(picker.get().getIntent(), Activity.RESULT_OK, null);
        assertEquals("南京市", cityTitle(home.get()));
        assertTrue(until(() -> games(home.get()).equals(List.of("南京城市乒乓球联赛", "鼓楼区秋季快乐赛")), 5000));
    }

    @Test
    public void aNewerVersionIsOfferedAndCanBeDeclined() {
        serverVersion("5.10", 510);   // newer than the app's 5.2.0, part by part
        ActivityController<HppMainActivity> home = home();
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        JsonObject asked = StubServer.lastBody("/v1/version");
        assertEquals("android", asked.get("type").getAsString());
        assertEquals("5.2.0", asked.get("appversionname").getAsString());
        assertEquals("52", asked.get("versioncode").getAsString());

        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 5.10", shadowOf(offer).getTitle().toString());
        assertEquals("修复若干问题", shadowOf(offer).getMessage().toString());
        drain();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idleFor(500);
        assertFalse(offer.isShowing());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        assertFalse(home.get().isFinishing());
    }

    @Test
    public void noVersionIsOfferedWhenTheServersIsNotNewer() {
        serverVersion("5.2.0", 52);
        ActivityController<HppMainActivity> home = home();
        listed(home.get());
        assertEquals(1, StubServer.requests("/v1/version").size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theBannersShowTheServersAndATapOpensTheBannersPage() {
        ActivityController<HppMainActivity> home = home();
        listed(home.get());
        ADViewPage banners = home.get().findViewById(R.id.adview);
        assertTrue(until(banners::isShown, 5000));
        ViewPager pager = banners.findViewById(R.id.viewpager);
        assertEquals(StubServer.store().where("media", "place", "banner").size(), pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(AppDriver.texts(banners).contains("南京城市联赛报名中"));

        View first = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ADViewPage.Bean) pager.getChildAt(i).getTag()).index == 0) {
                first = pager.getChildAt(i);
            }
        }
        drain();
        first.performClick();
        Intent open = AppDriver.nextStarted(2000);
        String page = StubServer.baseUrl() + "/news/detail/1";
        assertEquals("eldarix://webview/" + page, open.getDataString());
        ActivityController<WebViewActivity> web = AppDriver.launch(open);
        WebView view = web.get().findViewById(R.id.webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aGameIsSharedThroughThePopupToTheChosenApp() {
        ActivityController<HppMainActivity> home = home();
        listed(home.get());
        drain();
        ListView list = home.get().findViewById(R.id.load_more_small_image_list_view);
        list.performItemClick(null, 1, 1);
        Intent detail = AppDriver.nextStarted(2000);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        ActivityController<GameDetailActivity> game = AppDriver.launch(detail);
        View share = game.get().findViewById(R.id.titlebar_menu);
        assertTrue(until(share::isShown, 5000));

        share.performClick();
        PopupWindow panel = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(panel instanceof SharePopupWindow && panel.isShowing());
        panel.getContentView().findViewById(com.sina.weibo.sdk.R.id.share_wechat).performClick();
        assertFalse(panel.isShowing());
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());

        share.performClick();
        panel = shadowOf(AppDriver.app()).getLatestPopupWindow();
        panel.getContentView().findViewById(com.sina.weibo.sdk.R.id.share_qq).performClick();
        AppDriver.idleFor(100);
        assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeclinedSwitchKeepsTheChosenCityAndItsGames() {
        LocationHelper.saveSelectCity(AppDriver.app(), CityDB.getCity(AppDriver.app(), "320100"));
        locatedIn("苏州市", "31.2989", "120.5853");
        ActivityController<HppMainActivity> home = home();
        listed(home.get());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idleFor(1000);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("320100", LocationHelper.getSelectCity(AppDriver.app()).code);
        assertEquals("南京市", cityTitle(home.get()));
        assertEquals(1, StubServer.requests("/v1/matches").size());
        // the place found is still kept as where the user is
        assertEquals("320500", LocationHelper.getCurrentLocation(AppDriver.app()).code);
        assertEquals(31.2989, LocationHelper.getCurrentLocation(AppDriver.app()).latitude, 1e-9);
    }

    @Test
    public void thePickerOffersTheWholeCountryAndTheLocatedCity() {
        LocationHelper.saveSelectCity(AppDriver.app(), CityDB.getCity(AppDriver.app(), "320500"));
        locatedIn("苏州市", "31.2989", "120.5853");
        ActivityController<HppMainActivity> home = home();
        listed(home.get());
        assertNull(ShadowDialog.getLatestDialog());   // located where the user chose: nothing to ask

        ActivityController<CitySelectionActivity> picker = picker(home.get());
        assertEquals(List.of("热门城市", "全国", "苏州市"), cityRows(picker.get()).subList(0, 3));
        ListView cities = picker.get().findViewById(com.eldarix.happypingpang.android.locationlib.R.id.city_list);
        cities.performItemClick(null, 1, 1);
        shadowOf(home.get()).receiveResult(picker.get().getIntent(), Activity.RESULT_OK, null);

        assertEquals("全国", cityTitle(home.get()));
        assertTrue(until(() -> games(home.get()).size() == StubServer.store().list("games").size(), 5000));
        assertEquals("0", StubServer.lastBody("/v1/matches").get("city_code").getAsString());
    }

    @Test
    public void aBannerWithoutALinkOpensNothing() {
        ActivityController<HppMainActivity> home = home();
        listed(home.get());
        ADViewPage banners = home.get().findViewById(R.id.adview);
        assertTrue(until(banners::isShown, 5000));
        ViewPager pager = banners.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        AppDriver.idleFor(100);
        assertTrue(AppDriver.texts(banners).contains("冬季训练营"));

        View second = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ADViewPage.Bean) pager.getChildAt(i).getTag()).index == 1) {
                second = pager.getChildAt(i);
            }
        }
        // its picture's relative path is read on the upload host
        assertEquals(StubServer.baseUrl() + "/img/banner2.png", ((ADViewPage.Bean) second.getTag()).img);
        drain();
        second.performClick();
        assertNull(AppDriver.nextStarted(500));
    }

    @Test
    public void theVideoTabsPageIsSharedThroughTheShareDialog() {
        ActivityController<HppMainActivity> home = home();
        android.widget.TabWidget tabs = home.get().findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(1).performClick();
        AppDriver.idleFor(100);
        WebView page = ((PullToRefreshWebView) home.get().findViewById(R.id.webview)).getRefreshableView();
        assertNotNull(shadowOf(page).getLastLoadedUrl());

        home.get().findViewById(R.id.right).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof ShareDialog && panel.isShowing());
        panel.findViewById(com.sina.weibo.sdk.R.id.share_qzone).performClick();
        assertFalse(panel.isShowing());
        AppDriver.idleFor(100);
        assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
    }
}

package com.eldarix.happypingpang.android.sports;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.coach.CoachActivity;
import com.eldarix.happypingpang.android.user.FindActivity;
import com.eldarix.happypingpang.android.locationlib.CitySelectionActivity;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.android.locationlib.citydb.City;
import com.eldarix.happypingpang.android.venue.VenueActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.coach.CoachAddCommentActivity;
import com.eldarix.happypingpang.oldandroid.coach.CoachCommentsActivity;
import com.eldarix.happypingpang.oldandroid.coach.CoachFragment;
import com.eldarix.happypingpang.oldandroid.coach.CoachSettingsActivity;
import com.eldarix.happypingpang.oldandroid.sports.ActivitiesListActivity;
import com.eldarix.happypingpang.oldandroid.sports.ActivitiesListFragment;
import com.eldarix.happypingpang.oldandroid.sports.SearchStadiumActivity;
import com.eldarix.happypingpang.oldandroid.sports.SelectLocationActivity;
import com.eldarix.happypingpang.oldandroid.sports.SportDetailActivity;
import com.eldarix.happypingpang.oldandroid.sports.SportNewActivity;
import com.eldarix.happypingpang.oldandroid.venue.VenueApplyActivity;
import com.eldarix.happypingpang.oldandroid.venue.VenueFragment;
import com.eldarix.happypingpang.oldandroid.venue.VenueMapEditActivity;
import com.eldarix.happypingpang.oldandroid.venue.VenueWebViewActivity;
import com.eldarix.happypingpang.oldandroid.widget.wheelview2.WheelView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

import static com.eldarix.happypingpang.android.AppDriver.field;
import static com.eldarix.happypingpang.android.AppDriver.fragment;
import static com.eldarix.happypingpang.android.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sports activities, venues and coaches, reached from the Me tab's Find. */
public class SportsTest extends AppTest {

    @After
    public void noFix() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.city");
        System.clearProperty("location.addr");
    }

    // ---- helpers

    /** Me -> Find, then one of its tiles: the screen the tile opens. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> fromFind(int tile) {
        ActivityController<FindActivity> find = AppDriver.launch(new Intent(AppDriver.app(), FindActivity.class));
        find.get().findViewById(tile).performClick();
        Intent started = AppDriver.nextStarted(2000);
        assertNotNull(started);
        return AppDriver.launch(started);
    }

    private static void login(String user, String password) {
        final boolean[] back = {false};
        SportsApp.mAppInstance.login(user, password, msg -> back[0] = true);
        assertTrue(AppDriver.waitFor(() -> back[0], 5000));
        assertTrue(SportsApp.mAppInstance.mAccount.isLogined());
    }

    private static void fix(String addr) {
        System.setProperty("location.latitude", "32.05");
        System.setProperty("location.longitude", "118.79");
        System.setProperty("location.city", "南京市");
        System.setProperty("location.addr", addr);
    }

    /** The WebView's page as the local server serves it; then the page is reported finished. */
    private static String finishPage(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bo);
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return bo.toString(StandardCharsets.UTF_8);
    }

    /** The user touches the page and follows the link whose text starts with label. */
    private static void followLink(WebView web, String html, String label) {
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(label)).matcher(html);
        assertTrue(html, m.find());
        web.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, StubServer.baseUrl() + m.group(1));
    }

    /** The message a page button hands to the app's bridge. */
    private static String bridgeMessage(String html, String label) {
        Matcher m = Pattern.compile("ideliver\\.messageFromJS\\(JSON\\.stringify\\((.*?)\\)\\)'>" + Pattern.quote(label) + "<").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    private static int position(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (AppDriver.rowTexts(list, i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Delivers what a screen started for a result finished with to the screen that started it. */
    private static void returnResult(Activity from, Activity to, Intent started) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks a time next year in the new-activity time dialog. */
    private static void pickTime(Activity newActivity, int yearItem) {
        newActivity.findViewById(R.id.ll_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheel_year)).setCurrentItem(yearItem);
        if (yearItem == 0) {
            ((WheelView) dialog.findViewById(R.id.wheel_month)).setCurrentItem(0);
            ((WheelView) dialog.findViewById(R.id.wheel_day)).setCurrentItem(0);
            ((WheelView) dialog.findViewById(R.id.wheel_hh)).setCurrentItem(0);
        }
        dialog.findViewById(R.id.btn_finish_datetimepicker).performClick();
    }

    private static JsonObject seedActivity(String title, int region, long created, int stadium) {
        JsonObject a = new JsonObject();
        a.addProperty("title", title);
        a.addProperty("status", "1");
        a.addProperty("start_time", 1798430400);
        a.addProperty("created", created);
        a.addProperty("user_id", 3);
        a.addProperty("stadium_id", stadium);
        a.addProperty("sports", 1);
        a.addProperty("region", region);
        a.addProperty("browse_num", 0);
        a.addProperty("comment_num", 0);
        return StubServer.store().add("activities", a);
    }

    // ---- find activities in the chosen city, the next page

    @Test
    public void findActivitiesInTheChosenCityAndTurnThePage() throws Exception {
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        for (int i = 1; i <= 12; i++) {
            seedActivity("苏州约球" + i, 320500, 1765000000L + i, 0);
        }
        ActivityController<FindMateActivity> mate = fromFind(com.eldarix.happypingpang.android.R.id.find_person_linear);
        ActivitiesListFragment acts = fragment(mate.get(), ActivitiesListFragment.class);
        ListView list = acts.getView().findViewById(R.id.sport_list);
        assertTrue(AppDriver.waitFor(() -> rows(list).contains("周六鼓楼约球"), 5000));

        // the city on the condition bar: choose 苏州
        acts.getView().findViewById(R.id.search_location).performClick();
        Intent cityIntent = AppDriver.nextStarted(2000);
        assertEquals(CitySelectionActivity.class.getName(), cityIntent.getComponent().getClassName());
        ActivityController<CitySelectionActivity> cities = AppDriver.launch(cityIntent);
        ListView cityList = cities.get().findViewById(com.eldarix.happypingpang.android.R.id.city_list);
        click(cityList, position(cityList, "苏州市"));
        assertTrue(cities.get().isFinishing());
        // back on the list screen its window shows again (Robolectric's restart leaves the decor view visible)
        View decor = mate.get().getWindow().getDecorView();
        decor.setVisibility(View.INVISIBLE);
        decor.setVisibility(View.VISIBLE);

        assertTrue(AppDriver.waitFor(() -> rows(list).contains("苏州约球1") && !rows(list).contains("周六鼓楼约球"), 5000));
        assertFalse(rows(list).contains("苏州约球12"));
        JsonObject asked = StubServer.lastBody("/lele/activities/xSearch");
        assertEquals(320500, asked.getAsJsonObject("fields").get("region").getAsInt());
        assertEquals(1, asked.get("page").getAsInt());
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // at the bottom of the list the next page comes, also when the first try failed
        int total = list.getAdapter().getCount();
        String base = StubServer.baseUrl();
        StubServer.stop();
        acts.onScroll(list, 1, total - 1, total);
        assertTrue(AppDriver.waitFor(() -> !(Boolean) field(acts, "isLoading"), 5000));
        StubServer.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
        for (int i = 1; i <= 12; i++) {
            seedActivity("苏州约球" + i, 320500, 1765000000L + i, 0);
        }
        acts.onScroll(list, 1, total - 1, total);
        assertTrue(AppDriver.waitFor(() -> rows(list).contains("苏州约球12"), 5000));
        assertEquals(2, StubServer.lastBody("/lele/activities/xSearch").get("page").getAsInt());
        assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    // ---- an activity's detail; join, cancel; the owner edits

    @Test
    public void openAnActivityJoinItCancelAndTheOwnerEditsIt() throws Exception {
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        JsonObject act = seedActivity("周日玄武约球", 320200, 1766000000L, 2);
        City wuxi = new City();
        wuxi.name = "无锡市";
        wuxi.code = "320200";
        LocationHelper.saveSelectCity(AppDriver.app(), wuxi);
        ActivityController<FindMateActivity> mate = fromFind(com.eldarix.happypingpang.android.R.id.find_person_linear);
        ActivitiesListFragment acts = fragment(mate.get(), ActivitiesListFragment.class);
        ListView list = acts.getView().findViewById(R.id.sport_list);
        assertTrue(AppDriver.waitFor(() -> rows(list).contains("周日玄武约球"), 5000));
        click(list, position(list, "周日玄武约球"));
        Intent detailIntent = AppDriver.nextStarted(2000);
        assertEquals(SportDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        // join tapped before the detail has come does nothing
        Robolectric.buildActivity(SportDetailActivity.class, detailIntent).create().get().findViewById(R.id.join_sport).performClick();
        ActivityController<SportDetailActivity> detail = AppDriver.launch(detailIntent);
        TextView join = detail.get().findViewById(R.id.join_sport);
        assertTrue(AppDriver.waitFor(() -> "报名参加".contentEquals(join.getText()), 5000));
        assertEquals("玄武乒乓球馆", ((TextView) detail.get().findViewById(R.id.act_detail_location_name)).getText().toString());
        join.performClick();
        assertTrue(AppDriver.waitFor(() -> "取消报名".contentEquals(join.getText()), 5000));
        String id = act.get("id").getAsString();
        assertEquals(1, StubServer.store().where("activity_followers", "activity_id", id).size());
        assertEquals("1人", ((TextView) detail.get().findViewById(R.id.act_detail_proposer_count)).getText().toString());

        join.performClick();
        assertTrue(AppDriver.waitFor(() -> "报名参加".contentEquals(join.getText()), 5000));
        assertEquals(0, StubServer.store().where("activity_followers", "activity_id", id).size());

        // the owner sees an edit button that opens the activity in the form
        login("wangqiang", "pingpong3");
        ActivityController<SportDetailActivity> own = AppDriver.launch(detailIntent);
        TextView edit = own.get().findViewById(R.id.join_sport);
        assertTrue(AppDriver.waitFor(() -> "编辑活动".contentEquals(edit.getText()), 5000));
        edit.performClick();
        Intent editIntent = AppDriver.nextStarted(2000);
        ActivityController<SportNewActivity> form = AppDriver.launch(editIntent);
        EditText title = form.get().findViewById(R.id.sport_title);
        assertEquals("周日玄武约球", title.getText().toString());
        assertFalse(title.isEnabled());
        ((EditText) form.get().findViewById(R.id.desc)).setText("改到下午三点");
        form.get().findViewById(R.id.create_sport).performClick();
        assertTrue(AppDriver.waitFor(() -> form.get().isFinishing(), 5000));
        assertEquals("修改成功", toast());
        assertEquals("改到下午三点", StubServer.store().get("activities", id).get("description").getAsString());
        returnResult(form.get(), own.get(), editIntent);
        assertTrue(AppDriver.waitFor(() -> "改到下午三点".contentEquals(((TextView) own.get().findViewById(R.id.tv_description)).getText()), 5000));
    }

    // ---- create an activity at the place where I am

    @Test
    public void createAnActivityAtThePlaceWhereIAm() throws Exception {
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        fix("南京市鼓楼区湖南路8号");
        ActivityController<FindMateActivity> mate = fromFind(com.eldarix.happypingpang.android.R.id.find_person_linear);
        fragment(mate.get(), ActivitiesListFragment.class).getView().findViewById(R.id.create_sport).performClick();
        Intent newIntent = AppDriver.nextStarted(2000);
        assertEquals(SportNewActivity.class.getName(), newIntent.getComponent().getClassName());
        ActivityController<SportNewActivity> form = AppDriver.launch(newIntent);

        ((EditText) form.get().findViewById(R.id.sport_title)).setText("湖南路夜场");
        ((EditText) form.get().findViewById(R.id.desc)).setText("来两位直拍");
        pickTime(form.get(), 1);
        assertFalse(((TextView) form.get().findViewById(R.id.time)).getText().toString().isEmpty());

        form.get().findViewById(R.id.ll_address).performClick();
        Intent placeIntent = shadowOf(form.get()).getNextStartedActivity();
        assertEquals(SelectLocationActivity.class.getName(), placeIntent.getComponent().getClassName());
        // locate-me tapped before the first fix has come does nothing
        Robolectric.buildActivity(SelectLocationActivity.class, placeIntent).create().get().findViewById(R.id.iv_location_now).performClick();
        ActivityController<SelectLocationActivity> place = Robolectric.buildActivity(SelectLocationActivity.class, placeIntent).setup();
        AppDriver.idleFor(500);
        place.get().findViewById(R.id.submit).performClick();
        assertTrue(place.get().isFinishing());
        returnResult(place.get(), form.get(), placeIntent);
        assertEquals("南京市鼓楼区湖南路8号", ((TextView) form.get().findViewById(R.id.address)).getText().toString());

        form.get().findViewById(R.id.create_sport).performClick();
        assertTrue(AppDriver.waitFor(() -> form.get().isFinishing(), 5000));
        assertEquals("创建成功", toast());
        JsonObject made = StubServer.store().find("activities", "title", "湖南路夜场");
        assertNotNull(made);
        assertEquals("来两位直拍", made.get("description").getAsString());
        assertTrue(made.get("start_time").getAsDouble() > System.currentTimeMillis() / 1000.0);
        JsonObject stadium = StubServer.store().get("stadiums", made.get("stadium_id").getAsString());
        assertEquals("南京市鼓楼区湖南路8号", stadium.get("name").getAsString());
        assertEquals("118.79,32.05", stadium.get("location").getAsString());
    }

    @Test
    public void createAnActivityAtASearchedStadium() {
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        ActivityController<SportNewActivity> form = Robolectric.buildActivity(SportNewActivity.class).setup();
        ((EditText) form.get().findViewById(R.id.sport_title)).setText("玄武馆早场");
        pickTime(form.get(), 1);
        form.get().findViewById(R.id.ll_address).performClick();
        Intent placeIntent = shadowOf(form.get()).getNextStartedActivity();
        ActivityController<SelectLocationActivity> place = Robolectric.buildActivity(SelectLocationActivity.class, placeIntent).setup();
        place.get().findViewById(R.id.search_display).performClick();
        Intent searchIntent = shadowOf(place.get()).getNextStartedActivity();
        assertEquals(SearchStadiumActivity.class.getName(), searchIntent.getComponent().getClassName());

        ActivityController<SearchStadiumActivity> search = Robolectric.buildActivity(SearchStadiumActivity.class, searchIntent).setup();
        ((EditText) search.get().findViewById(R.id.edit_search)).setText("玄武");
        TextView go = search.get().findViewById(R.id.tv_cancel);
        assertEquals("搜索", go.getText().toString());
        go.performClick();
        ListView found = search.get().findViewById(R.id.search_result);
        assertTrue(AppDriver.waitFor(() -> found.getAdapter().getCount() == 1, 5000));
        assertEquals("玄武", StubServer.lastBody("/lele/stadiums/xSearch").get("name").getAsString());
        click(found, 0);
        returnResult(search.get(), place.get(), searchIntent);
        assertTrue(place.get().isFinishing());
        returnResult(place.get(), form.get(), placeIntent);
        assertEquals("玄武乒乓球馆", ((TextView) form.get().findViewById(R.id.address)).getText().toString());

        form.get().findViewById(R.id.create_sport).performClick();
        assertTrue(AppDriver.waitFor(() -> form.get().isFinishing(), 5000));
        JsonObject made = StubServer.store().find("activities", "title", "玄武馆早场");
        assertEquals(2, made.get("stadium_id").getAsInt());
        assertEquals("118.80,32.06", made.get("location").getAsString());
    }

    @Test
    public void eachBrokenRuleOfANewActivityIsRefusedWithItsMessage() {
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        int sent = StubServer.requests("/lele/activities/xCreate").size();
        ActivityController<SportNewActivity> form = Robolectric.buildActivity(SportNewActivity.class).setup();
        EditText title = form.get().findViewById(R.id.sport_title);
        EditText desc = form.get().findViewById(R.id.desc);
        View submit = form.get().findViewById(R.id.create_sport);

        submit.performClick();
        assertEquals("请输入活动标题", toast());
        title.setText("约球");
        submit.performClick();
        assertEquals("标题不少于3个字符", toast());
        title.setText("约球啦");
        desc.setText(new String(new char[201]).replace('\0', '字'));
        submit.performClick();
        assertEquals("内容不多于200个字符", toast());
        assertEquals("201/200", ((TextView) form.get().findViewById(R.id.etdesc_hint)).getText().toString());
        desc.setText(new String(new char[200]).replace('\0', '字'));
        submit.performClick();
        assertEquals("请输入活动时间", toast());

        // a time already past is refused in the picker and leaves no time
        pickTime(form.get(), 0);
        assertEquals("请选择最新的活动时间", toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((TextView) form.get().findViewById(R.id.time)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        pickTime(form.get(), 1);
        submit.performClick();
        assertEquals("请选择活动地点", toast());
        AppDriver.idleFor(500);
        assertEquals(sent, StubServer.requests("/lele/activities/xCreate").size());
    }

    // ---- venues from the local server's pages; a stadium's activities, a new one there

    @Test
    public void aVenuesPageLeadsToItsActivitiesAndANewOneThere() throws Exception {
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        ActivityController<VenueActivity> venues = fromFind(com.eldarix.happypingpang.android.R.id.find_arena_linear);
        WebView list = webIn(fragment(venues.get(), VenueFragment.class).getView());
        String page = finishPage(list);
        assertTrue(page, page.contains("鼓楼体育馆") && page.contains("玄武乒乓球馆"));
        followLink(list, page, "鼓楼体育馆");
        Intent detailIntent = AppDriver.nextStarted(2000);
        assertEquals(VenueWebViewActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("场馆详情", detailIntent.getStringExtra("title"));

        ActivityController<VenueWebViewActivity> detail = AppDriver.launch(detailIntent);
        WebView web = detail.get().findViewById(R.id.webview);
        String stadium = finishPage(web);
        assertTrue(stadium, stadium.contains("南京市鼓楼区中央路1号") && stadium.contains("09:00-21:00"));
        detail.get().messageFromJS(bridgeMessage(stadium, "找人打球"));
        Intent actsIntent = AppDriver.nextStarted(2000);
        assertEquals(ActivitiesListActivity.class.getName(), actsIntent.getComponent().getClassName());

        ActivityController<ActivitiesListActivity> acts = AppDriver.launch(actsIntent);
        ActivitiesListFragment content = fragment(acts.get(), ActivitiesListFragment.class);
        ListView rowsView = content.getView().findViewById(R.id.sport_list);
        assertTrue(AppDriver.waitFor(() -> rows(rowsView).contains("周六鼓楼约球"), 5000));
        assertEquals("1", StubServer.lastBody("/lele/activities/xStadiumActs").get("stadium_id").getAsString());
        for (String r : rows(rowsView)) {
            assertFalse(r, r.contains("玄武"));
        }

        content.getView().findViewById(R.id.create_sport).performClick();
        Intent newIntent = AppDriver.nextStarted(2000);
        ActivityController<SportNewActivity> form = AppDriver.launch(newIntent);
        TextView address = form.get().findViewById(R.id.address);
        assertTrue(AppDriver.waitFor(() -> "鼓楼体育馆".contentEquals(address.getText()), 5000));
        ((EditText) form.get().findViewById(R.id.sport_title)).setText("鼓楼馆周三练球");
        pickTime(form.get(), 1);
        form.get().findViewById(R.id.create_sport).performClick();
        assertTrue(AppDriver.waitFor(() -> form.get().isFinishing(), 5000));
        JsonObject made = StubServer.store().find("activities", "title", "鼓楼馆周三练球");
        assertEquals(1, made.get("stadium_id").getAsInt());
        assertEquals("鼓楼体育馆", made.get("address").getAsString());
    }

    private static WebView webIn(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView w = webIn(((ViewGroup) root).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void proposeANewVenue() throws Exception {
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        fix("南京市秦淮区中华路99号");
        ActivityController<VenueActivity> venues = fromFind(com.eldarix.happypingpang.android.R.id.find_arena_linear);
        fragment(venues.get(), VenueFragment.class).getView().findViewById(R.id.venue_apply).performClick();
        Intent applyIntent = AppDriver.nextStarted(2000);
        assertEquals(VenueApplyActivity.class.getName(), applyIntent.getComponent().getClassName());
        ActivityController<VenueApplyActivity> apply = AppDriver.launch(applyIntent);
        View submit = apply.get().findViewById(R.id.venue_apply_titleBar).findViewById(R.id.submit);

        submit.performClick();
        assertEquals("请添加球馆位置才能提交!", toast());

        // the map: the place comes from the location, the name is typed
        apply.get().findViewById(R.id.venue_apply_location).performClick();
        Intent mapIntent = shadowOf(apply.get()).getNextStartedActivity();
        assertEquals(VenueMapEditActivity.class.getName(), mapIntent.getComponent().getClassName());
        ActivityController<VenueMapEditActivity> map = Robolectric.buildActivity(VenueMapEditActivity.class, mapIntent).setup();
        AppDriver.idleFor(500);
        View done = map.get().findViewById(R.id.widget_map_edit_titleBar).findViewById(R.id.submit);
        done.performClick();
        assertEquals("请正确输入球馆名称，再点击完成!", toast());
        ((EditText) map.get().findViewById(R.id.widget_map_edit_space_name)).setText("中华路乒乓馆");
        done.performClick();
        assertTrue(map.get().isFinishing());
        returnResult(map.get(), apply.get(), mapIntent);
        assertEquals("中华路乒乓馆", ((TextView) apply.get().findViewById(R.id.venue_apply_location_addr)).getText().toString());

        submit.performClick();
        assertEquals("请上传至少一张图片，才能提交!", toast());

        // a photo from the gallery
        Gallery gallery = apply.get().findViewById(R.id.game_tie_gallery);
        int add = gallery.getAdapter().getCount() - 1;
        gallery.performItemClick(gallery.getAdapter().getView(add, null, gallery), add, add);
        apply.get().findViewById(R.id.btn_select_gallery).performClick();
        Intent pick = shadowOf(apply.get()).getNextStartedActivity();
        File photo = new File(apply.get().getCacheDir(), "venue.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(apply.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        submit.performClick();
        assertEquals("电话号码不能为空！", toast());
        ((EditText) apply.get().findViewById(R.id.venue_apply_phone)).setText("025-86660000");
        ((EditText) apply.get().findViewById(R.id.venue_apply_num)).setText("12");
        ((EditText) apply.get().findViewById(R.id.venue_apply_time)).setText("08:00-22:00");
        submit.performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.store().find("stadiums", "name", "中华路乒乓馆") != null, 5000));
        JsonObject made = StubServer.store().find("stadiums", "name", "中华路乒乓馆");
        assertEquals("南京市秦淮区中华路99号", made.get("address").getAsString());
        assertEquals("118.79,32.05", made.get("location").getAsString());
        assertEquals("12", made.get("table_num").getAsString());
        assertEquals("08:00-22:00", made.get("shop_hours").getAsString());
        assertEquals("025-86660000", made.get("telephone").getAsString());
        assertEquals(1, made.getAsJsonArray("images").size());
        assertEquals("0", made.get("status").getAsString());
        // kept for review: not yet in the list
        WebView list = webIn(fragment(venues.get(), VenueFragment.class).getView());
        assertFalse(finishPage(list).contains("中华路乒乓馆"));
    }

    // ---- coaches

    @Test
    public void findACoachReadAndWriteComments() throws Exception {
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        for (int i = 1; i <= 21; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("coach_id", "2");
            c.addProperty("user_id", "3");
            c.addProperty("content", "第" + i + "次课很有收获");
            c.addProperty("time", "2026-12-06 10:00:00");
            StubServer.store().add("coach_comments", c);
        }
        ActivityController<CoachActivity> coaches = fromFind(com.eldarix.happypingpang.android.R.id.find_couch_linear);
        CoachFragment fragment = fragment(coaches.get(), CoachFragment.class);
        WebView web = webIn(fragment.getView());
        String page = finishPage(web);
        assertTrue(page, page.contains("娜娜"));

        // the filter: men only, then women only
        fragment.getView().findViewById(R.id.search_condition).performClick();
        PopupWindow filter = field(fragment.getView().findViewById(R.id.coach_condition_search_bar), "condition");
        assertTrue(filter.isShowing());
        filter.getContentView().findViewById(R.id.coach_condition_sex_man).performClick();
        filter.getContentView().findViewById(R.id.coach_condition_titleBar).findViewById(R.id.submit).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("sex=male"));
        assertFalse(finishPage(web).contains("娜娜"));
        fragment.getView().findViewById(R.id.search_condition).performClick();
        filter.getContentView().findViewById(R.id.coach_condition_sex_woman).performClick();
        filter.getContentView().findViewById(R.id.coach_condition_titleBar).findViewById(R.id.submit).performClick();
        page = finishPage(web);
        assertTrue(page, page.contains("娜娜"));

        // the coach's page, the comments
        followLink(web, page, "娜娜");
        Intent coachIntent = AppDriver.nextStarted(2000);
        assertEquals("教练详情", coachIntent.getStringExtra("title"));
        ActivityController<VenueWebViewActivity> coach = AppDriver.launch(coachIntent);
        String coachPage = finishPage((WebView) coach.get().findViewById(R.id.webview));
        coach.get().messageFromJS(bridgeMessage(coachPage, "评价"));
        Intent commentsIntent = AppDriver.nextStarted(2000);
        assertEquals(CoachCommentsActivity.class.getName(), commentsIntent.getComponent().getClassName());
        ActivityController<CoachCommentsActivity> comments = AppDriver.launch(commentsIntent);
        ListView list = comments.get().findViewById(R.id.comments);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 20, 5000));
        assertTrue(rows(list).contains("第21次课很有收获"));
        assertFalse(rows(list).contains("讲解细致，纠正动作很到位。"));
        JsonObject asked = StubServer.lastBody("/v1/coaches/commentList/2");
        assertEquals(1, asked.get("page").getAsInt());
        assertEquals(20, asked.get("limit").getAsInt());

        // a comment: at least 10 characters
        comments.get().findViewById(R.id.right).performClick();
        Intent addIntent = shadowOf(comments.get()).getNextStartedActivity();
        assertEquals(CoachAddCommentActivity.class.getName(), addIntent.getComponent().getClassName());
        ActivityController<CoachAddCommentActivity> add = Robolectric.buildActivity(CoachAddCommentActivity.class, addIntent).setup();
        EditText text = add.get().findViewById(R.id.comment);
        View send = add.get().findViewById(R.id.title_bar).findViewById(R.id.submit);
        int before = StubServer.store().where("coach_comments", "coach_id", "2").size();
        text.setText("教得很好");
        assertEquals("加油，还差6个字", ((TextView) add.get().findViewById(R.id.left)).getText().toString());
        send.performClick();
        AppDriver.idleFor(300);
        assertFalse(add.get().isFinishing());
        text.setText("发球教得很好，进步明显");
        send.performClick();
        assertTrue(AppDriver.waitFor(() -> add.get().isFinishing(), 5000));
        assertEquals("发表成功", toast());
        List<JsonObject> all = StubServer.store().where("coach_comments", "coach_id", "2");
        assertEquals(before + 1, all.size());
        assertEquals("发球教得很好，进步明显", all.get(all.size() - 1).get("content").getAsString());
        assertEquals("1", all.get(all.size() - 1).get("user_id").getAsString());
    }

    @Test
    public void aCoachSetsTeachingTimes() throws Exception {
        AppDriver.grantPermissions();
        login("lina", "pingpong2");
        ActivityController<CoachActivity> coaches = fromFind(com.eldarix.happypingpang.android.R.id.find_couch_linear);
        CoachFragment fragment = fragment(coaches.get(), CoachFragment.class);
        fragment.getView().findViewById(R.id.coach_titleBar).findViewById(R.id.submit).performClick();
        PopupWindow menu = latestPopup();
        menu.getContentView().findViewById(R.id.menu_coach_setting).performClick();
        Intent settingsIntent = AppDriver.nextStarted(2000);
        assertEquals(CoachSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());

        ActivityController<CoachSettingsActivity> settings = AppDriver.launch(settingsIntent);
        CheckBox workday = settings.get().findViewById(R.id.workday);
        CheckBox worknight = settings.get().findViewById(R.id.worknight);
        CheckBox weekendDay = settings.get().findViewById(R.id.workendday);
        assertTrue(AppDriver.waitFor(() -> workday.isChecked() && weekendDay.isChecked(), 5000));
        assertFalse(worknight.isChecked());
        worknight.performClick();
        workday.performClick();
        settings.get().findViewById(R.id.title_bar).findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> settings.get().isFinishing(), 5000));
        assertEquals("设置成功", toast());
        assertEquals("2,3", StubServer.store().user("2").getAsJsonObject("coach").get("work_time").getAsString());
        assertEquals("2,3", settings.get().getSharedPreferences("EldaRixApp", 0).getString("coach_setting", null));
    }

    private static PopupWindow latestPopup() {
        return shadowOf(AppDriver.app()).getLatestPopupWindow();
    }

    @Test
    public void aUserWhoIsNoCoachCannotSetTeachingTimes() {
        AppDriver.grantPermissions();
        login("zhangwei", "pingpong1");
        ActivityController<CoachSettingsActivity> settings = Robolectric.buildActivity(CoachSettingsActivity.class).setup();
        settings.get().findViewById(R.id.title_bar).findViewById(R.id.submit).performClick();
        assertEquals("请选择授课时间", toast());
        ((CheckBox) settings.get().findViewById(R.id.workday)).performClick();
        settings.get().findViewById(R.id.title_bar).findViewById(R.id.submit).performClick();
        // the server's refusal is shown in a dialog
        assertTrue(AppDriver.waitFor(() -> {
            android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            return d != null && "不是教练".equals(String.valueOf(shadowOf(d).getMessage()));
        }, 5000));
        assertNull(StubServer.store().user("1").get("coach"));
    }
}

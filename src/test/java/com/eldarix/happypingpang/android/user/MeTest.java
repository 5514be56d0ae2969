package com.eldarix.happypingpang.android.user;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.bluetooth.BindDeviceActivity;
import com.eldarix.happypingpang.android.coach.CoachActivity;
import com.eldarix.happypingpang.android.libcom.RouterHelper;
import com.eldarix.happypingpang.android.libcom.widget.ADViewPage;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.android.sports.FindMateActivity;
import com.eldarix.happypingpang.android.util.Util;
import com.eldarix.happypingpang.android.venue.VenueActivity;
import com.eldarix.happypingpang.android.widget.HppFragmentTabHost;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTest {

    @Before
    public void setUp() {
        StubServer.reset();
        fresh();
    }

    @After
    public void forgetPlace() {
        MeTest.fresh();
    }

    /** Forgets what an earlier test left in static fields and system properties. */
    public static void fresh() {
        // answers the screens still await land first (they set the bound racket), then are forgotten
        AppDriver.waitFor(() -> false, 300);
        HppMainActivity.currentCity = null;
        UserFragment.mBindDeviceAddress = null;
        UserFragment.mBindDeviceName = null;
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.city");
        AppDriver.grantPermissions();
    }

    /** The main screen on its Me tab. */
    public static ActivityController<HppMainActivity> meTab() {
        ActivityController<HppMainActivity> home = AppDriver.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://hpp/")));
        HppFragmentTabHost tabs = home.get().findViewById(R.id.tabhost);
        tabs.setCurrentTab(3);
        AppDriver.idleFor(100);
        return home;
    }

    /** Logs in as the app's AccountHelper does (the login request, then the user kept in preferences). */
    public static void logIn(String name, String password) {
        boolean[] done = {false};
        SportsApp.mAppInstance.mAccount.login(name, password, s -> done[0] = true, false);
        assertTrue(AppDriver.waitFor(() -> done[0], 5000));
        assertTrue(SportsApp.mAppInstance.isLogined());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int unreadOf(String userId) {
        int n = 0;
        for (JsonObject m : StubServer.store().where("messages", "user_id", userId)) {
            n += m.get("read").getAsInt() == 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void meShowsTheLoginPromptThenMyCardAfterLoggingIn() {
        ActivityController<HppMainActivity> home = meTab();
        HppMainActivity main = home.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_not_login_linear).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_login_linear).getVisibility());

        main.findViewById(R.id.user_not_login_linear).performClick();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        ActivityController<LoginActivity> form = AppDriver.launch(login);
        ((EditText) form.get().findViewById(R.id.edtUserName)).setText("zhangwei");
        ((EditText) form.get().findViewById(R.id.edtUserPW)).setText("pingpong1");
        form.get().findViewById(R.id.btnPwLogin).performClick();
        assertTrue(AppDriver.waitFor(() -> form.get().isFinishing(), 5000));

        home.pause().resume();
        assertTrue(AppDriver.waitFor(() -> text(main, R.id.user_card_name).equals("张伟"), 5000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_login_linear).getVisibility());
        assertEquals("1680", text(main, R.id.user_card_coin));
        assertEquals("快乐币", text(main, R.id.labelPoin));
        assertEquals("2", text(main, R.id.user_card_order));
        assertEquals("直拍快攻", text(main, R.id.user_card_play));
        assertEquals("狂飙龙2", text(main, R.id.user_card_equipment1));
        assertEquals("狂飙3", text(main, R.id.user_card_equipment2));
        assertEquals("12", text(main, R.id.user_card_win_count));
        assertEquals("17", text(main, R.id.user_card_total_count));
        assertEquals("70%", text(main, R.id.user_card_odds));
        assertTrue(AppDriver.waitFor(() -> text(main, R.id.tv_message_count_hint).equals("" + unreadOf("1")), 3000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_message_count_hint).getVisibility());
        JsonObject asked = StubServer.lastBody("/v1/user/home");
        assertEquals("1", asked.get("user_id").getAsString());
        assertEquals(Util.getToken(), asked.get("token").getAsString());
    }

    @Test
    public void outsideTheEnergyCitiesMyCardShowsPointsAndNoEnergyPanels() {
        System.setProperty("location.latitude", "39.9");
        System.setProperty("location.longitude", "116.4");
        System.setProperty("location.city", "北京市");
        logIn("zhangwei", "pingpong1");
        HppMainActivity main = meTab().get();
        assertTrue(AppDriver.waitFor(() -> text(main, R.id.user_card_coin).equals("1680"), 5000));
        assertEquals("110100", HppMainActivity.currentCity.code);
        assertEquals("快乐币", text(main, R.id.labelPoin));
        assertEquals(View.GONE, main.findViewById(R.id.user_card_coins).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_card_sports_data).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_card_bind).getVisibility());
    }

    @Test
    public void coinsShowMyCreditAndItsChanges() {
        logIn("zhangwei", "pingpong1");
        HppMainActivity main = meTab().get();
        main.findViewById(R.id.user_card_coin_linear).performClick();
        ActivityController<CoinActivity> coins = AppDriver.launch(AppDriver.nextStarted(2000));
        ListView list = coins.get().findViewById(R.id.coin_listview);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals("120", text(coins.get(), R.id.coin_content));
        assertEquals("已经激活", text(coins.get(), R.id.coin_isactive));
        assertEquals(List.of("2026-11-02 18:00:00", "比赛积分", "100", "+20分"), creditRow(list, 0));
        assertEquals(List.of("2026-11-20 09:30:00", "兑换商品", "120", "-30分"), creditRow(list, 1));
    }

    static List<String> creditRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        List<String> out = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.coin_list_item_time, R.id.coin_list_item_type, R.id.coin_list_item_value,
                R.id.coin_list_item_update}) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void findShowsTheBannerAndOpensCoachVenueAndMate() {
        logIn("zhangwei", "pingpong1");
        HppMainActivity main = meTab().get();
        main.findViewById(R.id.user_card_find_linear).performClick();
        ActivityController<FindActivity> find = AppDriver.launch(AppDriver.nextStarted(2000));
        ADViewPage banner = find.get().findViewById(R.id.find_ad);
        ViewPager pages = banner.findViewById(R.id.viewpager);
        int banners = StubServer.store().where("media", "place", "banner").size();
        assertTrue(AppDriver.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == banners, 5000));

        Class<?>[] targets = {CoachActivity.class, VenueActivity.class, FindMateActivity.class};
        int[] tiles = {R.id.find_couch_linear, R.id.find_arena_linear, R.id.find_person_linear};
        String[] shows = {"教练", "乒乓球场馆", "找人打球"};
        for (int i = 0; i < tiles.length; i++) {
            find.get().findViewById(tiles[i]).performClick();
            Intent next = AppDriver.nextStarted(2000);
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            Activity screen = AppDriver.launch(next).get();
            assertTrue(AppDriver.texts(screen.getWindow().getDecorView()).contains(shows[i]));
        }
    }

    @Test
    public void anotherPlayersCardOpensFromTheRouterLink() {
        logIn("zhangwei", "pingpong1");
        HppMainActivity main = meTab().get();
        RouterHelper.startUserCardActivity(main, "2");
        Intent link = AppDriver.nextStarted(2000);
        assertEquals("appscheme", link.getData().getScheme());
        AppDriver.launch(link);
        Intent card = AppDriver.nextStarted(2000);
        assertEquals(UserCardActivity.class.getName(), card.getComponent().getClassName());
        Activity a = AppDriver.launch(card).get();
        assertTrue(AppDriver.waitFor(() -> text(a, R.id.user_card_name).equals("李娜"), 5000));
        assertEquals("1820", text(a, R.id.user_card_coin));
        assertEquals("横拍弧圈", text(a, R.id.user_card_play));
        assertEquals("83%", text(a, R.id.user_card_odds));
        assertEquals("24", text(a, R.id.user_card_total_count));
        assertEquals("2", StubServer.lastBody("/v1/user/home").get("user_id").getAsString());
    }

    @Test
    public void theRacketIsUnboundAndBoundAgainAndShowsOnMe() {
        BluetoothAdapter adapter = bluetoothOn();
        inNanjing();
        logIn("zhangwei", "pingpong1");
        ActivityController<HppMainActivity> home = meTab();
        HppMainActivity main = home.get();
        assertTrue(AppDriver.waitFor(() -> text(main, R.id.txtDeviceState).equals("HPP Racket"), 5000));

        main.findViewById(R.id.user_card_bind).performClick();
        Intent open = AppDriver.nextStarted(2000);
        assertEquals(BindDeviceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("00:11:22:33:44:55", open.getStringExtra("mac_add"));
        ActivityController<BindDeviceActivity> bind = AppDriver.launch(open);
        ListView list = bind.get().findViewById(R.id.bind_device_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("HPP Racket", ((TextView) row.findViewById(R.id.name)).getText().toString());

        row.findViewById(R.id.btn_bind).performClick();
        assertTrue(AppDriver.waitFor(() -> "正在搜索设备...".equals(text(bind.get(), R.id.bind_device_hint)), 5000));
        assertNull(StubServer.store().find("devices", "user_id", "1"));

        // the racket answers the scan
        BluetoothDevice racket = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(racket).setName("HPP Racket 2");
        racketAnswers(adapter, racket);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 1, 3000));
        row = list.getAdapter().getView(0, null, list);
        assertEquals("HPP Racket 2", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.btn_bind).performClick();
        assertTrue(AppDriver.waitFor(() -> "已绑定设备".equals(text(bind.get(), R.id.bind_device_hint)), 5000));
        JsonObject bound = StubServer.store().find("devices", "user_id", "1");
        assertEquals("66:77:88:99:AA:BB", bound.get("device_id").getAsString());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        bind.pause().stop().destroy();
        home.pause().resume();
        assertTrue(AppDriver.waitFor(() -> text(main, R.id.txtDeviceState).equals("HPP Racket 2"), 5000));
    }

    @Test
    public void aRacketBoundToAnotherPlayerIsRefusedWithTheServersMessage() {
        BluetoothAdapter adapter = bluetoothOn();
        inNanjing();
        logIn("lina", "pingpong2");
        HppMainActivity main = meTab().get();
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.user_card_bind).isShown(), 5000));
        main.findViewById(R.id.user_card_bind).performClick();
        Intent open = AppDriver.nextStarted(2000);
        assertNull(open.getStringExtra("mac_add"));
        ActivityController<BindDeviceActivity> bind = AppDriver.launch(open);
        ListView list = bind.get().findViewById(R.id.bind_device_list);

        BluetoothDevice racket = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(racket).setName("HPP Racket");
        racketAnswers(adapter, racket);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_bind).performClick();
        assertTrue(AppDriver.waitFor(() -> "设备已被绑定".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("1", StubServer.store().find("devices", "device_id", "00:11:22:33:44:55").get("user_id").getAsString());
        assertNull(StubServer.store().find("devices", "user_id", "2"));
        assertNull(UserFragment.mBindDeviceAddress);
    }

    /** Nothing on the Me tab opens the equipment setting, so it starts on its own; a part's button opens its brands. */
    static Activity equipmentBrands(int part) {
        Activity setting = AppDriver.launch(new Intent(AppDriver.app(), EquipmentSettingActivity.class)).get();
        setting.findViewById(part).performClick();
        return AppDriver.launch(AppDriver.nextStarted(2000)).get();
    }

    @Test
    public void aBackhandRubberUnderAPresetBrandIsSavedWithItsBrandAndTypedName() {
        logIn("zhangwei", "pingpong1");
        Activity brands = equipmentBrands(R.id.equipment_setting_backhand_rubber_btn);
        assertEquals("任然找不到我的反手胶皮品牌", text(brands, R.id.equipment_brand_more_text));
        brands.findViewById(R.id.equipment_brand_xiom_linear).performClick();
        Activity add = AppDriver.launch(AppDriver.nextStarted(2000)).get();
        assertEquals("反手胶皮名称", text(add, R.id.equipment_add_name_label));
        ((EditText) add.findViewById(R.id.equipment_add_name)).setText("欧米茄7");
        ((EditText) add.findViewById(R.id.equipment_add_remark)).setText("新换的");
        add.findViewById(R.id.widget_title_bar_submit).performClick();
        assertTrue(AppDriver.waitFor(add::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject sent = StubServer.lastBody("/v1/user/equipments/save");
        assertEquals("骄猛", sent.get("brand").getAsString());
        assertEquals("欧米茄7", sent.get("model").getAsString());
        assertEquals("fanshou", sent.get("type").getAsString());
        assertEquals("1", StubServer.store().find("equipments", "model", "欧米茄7").get("user_id").getAsString());
    }

    @Test
    public void aSaveThatCannotReachTheServerSaysSoAndKeepsTheForm() {
        logIn("zhangwei", "pingpong1");
        equipmentBrands(R.id.equipment_setting_floor_add_btn).findViewById(R.id.equipment_brand_dhs_linear).performClick();
        Activity add = AppDriver.launch(AppDriver.nextStarted(2000)).get();
        ((EditText) add.findViewById(R.id.equipment_add_name)).setText("维斯卡");
        String base = StubServer.baseUrl();
        StubServer.stop();
        add.findViewById(R.id.widget_title_bar_submit).performClick();
        boolean told = AppDriver.waitFor(() -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000);
        StubServer.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
        assertTrue(told);
        assertFalse(add.isFinishing());
    }

    public static void inNanjing() {
        System.setProperty("location.latitude", "32.06");
        System.setProperty("location.longitude", "118.79");
        System.setProperty("location.city", "南京市");
    }

    static BluetoothAdapter bluetoothOn() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = AppDriver.app().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** The racket's advertisement reaches the running scan. */
    static void racketAnswers(BluetoothAdapter adapter, BluetoothDevice racket) {
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(racket, null, -50, 0));
        }
    }
}

package com.eldarix.happypingpang.android.energy;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.bluetooth.BluetoothLeService;
import com.eldarix.happypingpang.android.bluetooth.HPPGattAttibutes;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.android.user.MeTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.eldarix.happypingpang.oldandroid.activities.WebViewActivity;
import com.qr.zxing.android.coding.QRCodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnergyTest extends AppTest {

    static final String RACKET = "00:11:22:33:44:55";

    @Before
    public void inNanjingLoggedIn() {
        StubServer.reset();
        MeTest.fresh();
        MeTest.inNanjing();
        MeTest.logIn("zhangwei", "pingpong1");
    }

    @After
    public void forgetPlace() {
        MeTest.fresh();
    }

    /** The energy screen, opened from the energy coins row of the Me tab. */
    static ActivityController<EnergyActivity> energyScreen() {
        HppMainActivity main = MeTest.meTab().get();
        View coins = main.findViewById(R.id.user_card_coins);
        assertTrue(AppDriver.waitFor(() -> coins.getVisibility() == View.VISIBLE, 3000));
        coins.performClick();
        ActivityController<EnergyActivity> energy = AppDriver.launch(AppDriver.nextStarted(2000));
        // the screen's loads: balance, today's figures, products, the ad banner and the daily notice
        View screen = energy.get().getWindow().getDecorView();
        android.support.v4.view.ViewPager ads = screen.findViewById(R.id.adview).findViewById(R.id.viewpager);
        assertTrue(AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            return StubServer.requests("/external/Coins/coinNumber").size() > 0 && !text(screen, R.id.txtName3).isEmpty()
                    && ads.getAdapter() != null && text(screen, R.id.txtLabelKaluli).startsWith("消耗")
                    && !text(energy.get().getPopView(), R.id.txtTodayCompanySwing).isEmpty();
        }, 5000));
        AppDriver.idleFor(3000);
        return energy;
    }

    /** Bluetooth LE on; Robolectric binds no service by itself, so the app's own service answers the bind. */
    static BluetoothAdapter racketServiceReady() {
        shadowOf(AppDriver.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = AppDriver.app().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppDriver.app(), BluetoothLeService.class), service.onBind(null));
        return adapter;
    }

    /** A stored record of the user's swings, days from today. */
    static void swung(String user, int days, String swings) {
        JsonObject r = new JsonObject();
        r.addProperty("user_id", user);
        r.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L)));
        r.addProperty("swing", swings);
        StubServer.store().add("energy_records", r);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void syncingTheRacketPostsItsRecordAndTheTotalsChange() {
        BluetoothAdapter adapter = racketServiceReady();
        swung("2", 0, "300");
        EnergyActivity energy = energyScreen().get();
        View screen = energy.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> { AppDriver.idleFor(100); return text(screen, R.id.txtCoins).equals("120"); }, 3000));
        assertEquals("0", text(screen, R.id.txtHuipai));

        screen.findViewById(R.id.btnSync).performClick();
        BluetoothDevice racket = adapter.getRemoteDevice(RACKET);
        assertTrue(AppDriver.waitFor(() -> { AppDriver.idleFor(200); return !shadowOf(racket).getBluetoothGatts().isEmpty(); }, 5000));
        BluetoothGatt gatt = shadowOf(racket).getBluetoothGatts().get(0);
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(HPPGattAttibutes.UUID_SERVER),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(HPPGattAttibutes.UUID_NOTIFY),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(HPPGattAttibutes.UUID_WRITE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        gattService.addCharacteristic(notify);
        gattService.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).notifyConnection(RACKET);

        // the racket's record: 500 swings (hex chars 10-14), then the other counters
        notify.setValue(new byte[]{(byte) 0xA5, 0x5A, 0x0C, 0x01, 0x00, 0x01, (byte) 0xF4, 0x00, 0x64, 0x1E, 0x00, 0x2A});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);

        assertTrue(AppDriver.waitFor(() -> { AppDriver.idleFor(200); return text(screen, R.id.txtHuipai).equals("500"); }, 8000));
        JsonObject sent = StubServer.lastBody("/external/Devices/dataSync");
        JsonObject record = JsonParser.parseString(sent.get("sync_data").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(RACKET, record.get("device_id").getAsString());
        assertEquals(500, record.get("swing").getAsInt());
        assertEquals("A55A0C010001F400641E002A", record.get("original_data").getAsString());
        assertTrue(AppDriver.waitFor(() -> { AppDriver.idleFor(200); return text(screen, R.id.txtCoins).equals("125"); }, 5000));
        assertArrayEquals(new byte[]{0x02}, shadowOf(gatt).getLatestWrittenBytes());
        JsonObject stored = StubServer.store().where("energy_records", "user_id", "1").get(1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), stored.get("date").getAsString());

        // 500 swings pass 娜娜's 300 of today: after the top speed card, the rise card names her
        View pop = energy.getPopView();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.panelFirst).getVisibility());
        pop.findViewById(R.id.btnSeebang1).performClick();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.panelRise).getVisibility());
        assertEquals("娜娜", text(pop, R.id.txtDownName));
        assertEquals("1位", text(pop, R.id.txtRise));
    }

    @Test
    public void syncingWithNoRacketBoundAsksToBindOne() {
        racketServiceReady();
        StubServer.store().remove("devices", StubServer.store().find("devices", "user_id", "1"));
        View screen = energyScreen().get().getWindow().getDecorView();
        screen.findViewById(R.id.btnSync).performClick();
        assertTrue(AppDriver.waitFor(() -> { AppDriver.idleFor(200); return ShadowAlertDialog.getLatestAlertDialog() != null; }, 5000));
        assertEquals("请先到我的设备来绑定你的智能球拍设备",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(StubServer.requests("/external/Devices/dataSync").isEmpty());
    }

    static String urlOfNext() {
        Intent next = AppDriver.nextStarted(2000);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void exchangeProductsOpenTheirPages() {
        ActivityController<EnergyActivity> energy = energyScreen();
        View screen = energy.get().getWindow().getDecorView();
        String wap = StubServer.baseUrl();
        // three instant products with what is left of each, and the hot ones
        assertEquals("比赛用球(3只)", text(screen, R.id.txtName1));
        assertEquals("还剩85份", text(screen, R.id.txtDes1));
        assertEquals("防滑手胶", text(screen, R.id.txtName3));
        android.widget.LinearLayout hot = screen.findViewById(R.id.hotProducts);
        assertEquals(3, hot.getChildCount());

        screen.findViewById(R.id.paneProduct2).performClick();
        assertEquals(wap + "/exchange_center/detail/3/detail/1/1", urlOfNext());
        hot.getChildAt(1).findViewById(R.id.id_no).performClick();
        assertEquals(wap + "/exchange_buy/buy/2/detail/1/1", urlOfNext());
        screen.findViewById(R.id.btnCity1).performClick();
        String center = urlOfNext();
        assertEquals(wap + "/exchange_center/index/1/1", center);
        ActivityController<WebViewActivity> page = AppDriver.launch(new Intent(AppDriver.app(), WebViewActivity.class)
                .putExtra("url", center));
        assertEquals(center, shadowOf((WebView) page.get().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningATableCodeOpensItsPage() throws Exception {
        ActivityController<EnergyActivity> energy = energyScreen();
        energy.get().findViewById(R.id.btnScan).performClick();
        Intent scan = shadowOf(energy.get()).getNextStartedActivityForResult().intent;
        assertEquals(EnergyScanActivity.class.getName(), scan.getComponent().getClassName());

        String table = StubServer.baseUrl() + "/table/8";
        ActivityController<EnergyScanActivity> camera = AppDriver.launch(new Intent(scan).putExtra("picture", qrPicture(table)));
        assertTrue(camera.get().isFinishing());
        shadowOf(energy.get()).receiveResult(scan, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
        assertEquals(table, urlOfNext());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCodeThatIsNoTableIsRefused() throws Exception {
        Intent scan = new Intent(AppDriver.app(), EnergyScanActivity.class)
                .putExtra("picture", qrPicture(StubServer.baseUrl() + "/news/detail/1"));
        ActivityController<EnergyScanActivity> camera = AppDriver.launch(scan);
        assertFalse(camera.get().isFinishing());
        assertEquals("请扫描合法的球桌二维码", ShadowToast.getTextOfLatestToast());
    }

    static String qrPicture(String text) throws Exception {
        File file = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            QRCodeUtils.createQRImage(text, 400, 400).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void theDailyRankingNoticeShowsOnceADayAndTheAdBanner() {
        // the clubs' swings of today and yesterday (玄武俱乐部: 娜娜)
        JsonObject club = new JsonObject();
        club.addProperty("name", "玄武俱乐部");
        club.addProperty("members", "2");
        StubServer.store().add("clubs", club);
        swung("1", 0, "7000");
        swung("3", 0, "5000");
        swung("2", -1, "9800");
        ActivityController<EnergyActivity> energy = energyScreen();
        EnergyActivity a = energy.get();
        View pop = a.getPopView();
        assertEquals(View.VISIBLE, pop.getVisibility());
        assertEquals("最佳：鼓楼俱乐部", text(pop, R.id.txtTodayCompanyName));
        assertEquals("12000", text(pop, R.id.txtTodayCompanySwing));
        assertEquals("最佳：玄武俱乐部", text(pop, R.id.txtYesterdayCompanyName));
        pop.findViewById(R.id.btnClose).performClick();
        assertEquals(View.GONE, pop.findViewById(R.id.panelTopCompany).getVisibility());
        android.support.v4.view.ViewPager ads = a.findViewById(R.id.adview).findViewById(R.id.viewpager);
        assertEquals(StubServer.store().where("media", "place", "energy").size(), ads.getAdapter().getCount());

        // the same day, the screen opens without the notice; the title bar's notice icon shows it
        ActivityController<EnergyActivity> again = AppDriver.launch(new Intent(AppDriver.app(), EnergyActivity.class));
        AppDriver.idleFor(3000);
        AppDriver.waitFor(() -> false, 1500);
        assertEquals(View.GONE, again.get().getPopView().getVisibility());
        ((android.view.ViewGroup) again.get().findViewById(R.id.panelRight)).getChildAt(0).performClick();
        assertTrue(AppDriver.waitFor(() -> again.get().getPopView().getVisibility() == View.VISIBLE, 3000));
    }

    @Test
    public void theRankingPagesLoadForMe() {
        ActivityController<EnergyActivity> energy = energyScreen();
        energy.get().findViewById(R.id.panelFirst).performClick();
        ActivityController<EnergyRankActivity> rank = AppDriver.launch(AppDriver.nextStarted(2000));
        String wap = StubServer.baseUrl();
        assertEquals(wap + "/exchange_center/company_daily_rank/1/1",
                shadowOf((WebView) rank.get().findViewById(R.id.companyWebview)).getLastLoadedUrl());
        assertEquals(wap + "/exchange_center/friend_daily_rank/speed/1",
                shadowOf((WebView) rank.get().findViewById(R.id.personWebview)).getLastLoadedUrl());
    }

    @Test
    public void myHistoryPagesThroughMyRecords() {
        for (int day = 1; day <= 24; day++) {
            JsonObject r = new JsonObject();
            r.addProperty("user_id", "1");
            r.addProperty("device_id", RACKET);
            r.addProperty("date", String.format("2026-11-%02d", day));
            r.addProperty("duration", "600");
            r.addProperty("juggling", "10");
            r.addProperty("swing", "100");
            r.addProperty("speed", "30");
            r.addProperty("calorie", "10");
            r.addProperty("coins", "1");
            StubServer.store().add("energy_records", r);
        }
        ActivityController<EnergyActivity> energy = energyScreen();
        energy.get().findViewById(R.id.panelData).performClick();
        ActivityController<EnergyHistoryActivity> history = AppDriver.launch(AppDriver.nextStarted(2000));
        ListView list = history.get().findViewById(R.id.load_more_small_image_list_view);
        // a header row with my lifetime totals, then 20 days a page
        assertTrue(AppDriver.waitFor(() -> { AppDriver.idleFor(100); return rows(list) == 21; }, 5000));
        String swings = "" + (950 + 24 * 100);
        assertTrue(AppDriver.waitFor(() -> swings.equals(((TextView) list.getAdapter()
                .getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.txtHuipai)).getText().toString()), 5000));
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(AppDriver.waitFor(() -> { AppDriver.idleFor(100); return rows(list) == 26; }, 5000));
        List<Integer> pages = new ArrayList<>();
        for (server.Req r : StubServer.requests("/external/Devices/recentRecords")) {
            pages.add(r.body.get("page").getAsInt());
        }
        assertEquals(List.of(1, 2), pages.subList(0, 2));
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}

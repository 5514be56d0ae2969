package com.eldarix.happypingpang.android;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.android.platform.SplashActivity;
import com.eldarix.happypingpang.oldandroid.activities.MainActivity;
import com.eldarix.happypingpang.oldandroid.activities.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void splashLeadsToTheMainScreenShowingTheServersGames() {
        AppDriver.grantPermissions();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppDriver.idleFor(1500);
        Intent main = AppDriver.nextStarted(5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // the first launch shows the welcome screen, which keeps the first-open flag
        AppDriver.launch(main);
        Intent welcome = AppDriver.nextStarted(5000);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        AppDriver.launch(welcome);
        AppDriver.nextStarted(1000);

        // the next launch goes straight to the main screen
        AppDriver.launch(new Intent(AppDriver.app(), MainActivity.class));
        Intent hpp = AppDriver.nextStarted(5000);
        assertEquals(Uri.parse("eldarix://hpp/"), hpp.getData());

        ActivityController<HppMainActivity> home = AppDriver.launch(hpp);
        ListView games = home.get().findViewById(R.id.load_more_small_image_list_view);
        Set<String> served = new HashSet<>();
        StubServer.store().list("games").forEach(g -> served.add(g.get("name").getAsString()));
        // the list loads once its pull-to-refresh frame has run its first refresh (posted with delays)
        assertTrue(AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            return AppDriver.texts(games).stream().anyMatch(served::contains);
        }, 5000));
    }

    @Test
    public void aRefusedPermissionClosesTheSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppDriver.idleFor(1500);
        String[] asked = shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions;
        assertTrue(asked.length > 0);
        splash.get().onRequestPermissionsResult(1, asked, new int[asked.length]);
        assertTrue(splash.get().isFinishing());
        AppDriver.idleFor(1500);
        for (Intent started; (started = shadowOf(AppDriver.app()).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }
}

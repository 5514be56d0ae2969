package com.eldarix.happypingpang.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import com.eldarix.happypingpang.android.platform.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from its launcher against the local server and saves a
 * PNG of each screen it reaches under target/screens/. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    private int shot;

    @Test
    public void start() throws Exception {
        AppDriver.grantPermissions();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(screen);
        AppDriver.idleFor(1500);
        // follow the screens the app starts: MainActivity, the welcome guide, then the main screen
        for (Intent next; (next = AppDriver.nextStarted(3000)) != null; ) {
            screen = AppDriver.launch(next).get();
            settle(1500);
            save(screen);
            if (screen.getClass().getSimpleName().equals("WelcomeActivity")) {
                next = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("eldarix://hpp/"));
                screen = AppDriver.launch(next).get();
                settle(2000);
                save(screen);
                break;
            }
        }
        TabHost tabs = screen.findViewById(R.id.tabhost);
        if (tabs != null) {
            for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
                tabs.setCurrentTab(i);
                settle(2000);
                save(screen, "-tab" + i);
            }
        }
    }

    /** Lets the screens load: the clock runs on while background answers arrive. */
    private static void settle(long millis) {
        AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            return false;
        }, millis);
    }

    private void save(Activity activity) throws Exception {
        save(activity, "");
    }

    private void save(Activity activity, String suffix) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s%s.png", ++shot, activity.getClass().getSimpleName(), suffix));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file);
    }
}

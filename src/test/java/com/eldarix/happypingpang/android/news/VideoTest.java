package com.eldarix.happypingpang.android.news;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldarix.android.share.ShareDialog;
import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.FocumFragment;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.widget.ScroolTabView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends FreshServerTest {

    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void theVideoTabsPagesRefreshAndTheirLoginAndShare() {
        ActivityController<HppMainActivity> home = NewsTest.home(1);
        PullToRefreshWebView refresh = home.get().findViewById(R.id.webview);
        WebView web = refresh.getRefreshableView();
        ShadowWebView page = shadowOf(web);
        String base = StubServer.baseUrl();
        assertEquals(base + "/media/index/m", page.getLastLoadedUrl());

        // the four tabs load their pages from the server
        ScroolTabView tabs = home.get().findViewById(R.id.tabs);
        String[] paths = {"/media/index/1", "/media/column/sand//m", "/media/column/classes//m", "/media/column/wonderfull//m"};
        for (int i = 0; i < paths.length; i++) {
            clickTab(tabs, i);
            assertEquals(base + paths[i], page.getLastLoadedUrl());
        }

        // pull to refresh reloads the page (a real WebView fills its place and takes the touches it is
        // given; Robolectric's measures to nothing and takes none, so the test lays it out and a
        // listener stands in for that)
        web.setRight(refresh.getWidth());
        web.setBottom(refresh.getHeight());
        web.setOnTouchListener((v, e) -> true);
        pull(refresh);
        assertEquals(1, page.getReloadInvocations());

        // the page asks for a login; the login screen's result is handed back to the page
        FocumFragment video = (FocumFragment) page.getJavascriptInterface("ideliver");
        video.messageFromJS("{\"handlerName\":\"requestLogin\"}");
        AppDriver.idleFor(100);
        Intent login = NewsTest.nextScreen(1000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        NewsTest.login("13800000001", "pingpong1");
        shadowOf(home.get()).receiveResult(login, 100, null);
        assertEquals("javascript:webLogin(1)", page.getLastLoadedUrl());

        // a login made in the page: the app takes that user from the server and keeps the cookie
        video.messageFromJS("{\"handlerName\":\"login\",\"data\":{\"userId\":\"2\",\"cookie\":\"sid=abc\"}}");
        assertTrue(AppDriver.waitFor(() -> SportsApp.mAppInstance.getUserId() == 2, 5000));
        assertEquals("sid=abc", home.get().getSharedPreferences("app_web", 0).getString("cookieString", null));

        // share the page shown
        home.get().findViewById(R.id.right).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
    }

    static void clickTab(ScroolTabView tabs, int i) {
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(tabs, found);
        found.get(i).performClick();
    }

    private static void collect(View v, java.util.List<View> out) {
        if (v instanceof TextView && v.hasOnClickListeners()) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}

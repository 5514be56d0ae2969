package com.eldarix.happypingpang.oldandroid.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /** The main screen on its Me tab. */
    static ActivityController<HppMainActivity> meTab() {
        AppDriver.grantPermissions();
        ActivityController<HppMainActivity> home = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://hpp/")));
        ((android.widget.TabHost) home.get().findViewById(com.eldarix.happypingpang.android.R.id.tabhost)).setCurrentTab(3);
        AppDriver.idleFor(500);
        return home;
    }

    @Test
    public void passwordLoginFromMeTab() {
        ActivityController<HppMainActivity> home = meTab();
        home.get().findViewById(com.eldarix.happypingpang.android.R.id.user_not_login_linear).performClick();
        Intent toLogin = AppDriver.nextStarted(2000);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        ActivityController<LoginActivity> login = AppDriver.launch(toLogin);
        Activity a = login.get();
        EditText password = a.findViewById(R.id.edtUserPW);
        ((EditText) a.findViewById(R.id.edtUserName)).setText("zhangwei");
        password.setText("wrong");
        a.findViewById(R.id.btnPwLogin).performClick();
        assertTrue(AppDriver.waitFor(() -> password.getError() != null, 5000));
        assertEquals("用户名或密码错误", password.getError().toString());
        assertFalse(SportsApp.mAppInstance.isLogined());

        password.setText("pingpong1");
        a.findViewById(R.id.btnPwLogin).performClick();
        assertTrue(AppDriver.waitFor(a::isFinishing, 5000));
        assertEquals(100, shadowOf(a).getResultCode());
        assertTrue(SportsApp.mAppInstance.isLogined());
        assertEquals("zhangwei", SportsApp.mAppInstance.mAccount.mUser.username);
    }
}

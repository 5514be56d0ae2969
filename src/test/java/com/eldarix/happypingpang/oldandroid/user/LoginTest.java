package com.eldarix.happypingpang.oldandroid.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserCenterActivity;
import com.eldarix.happypingpang.oldandroid.activities.utils.AccountHelper;
import com.google.gson.JsonObject;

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

public class LoginTest extends AppTest {

    static final int ME = 3;

    /** The main screen on its Me tab. */
    static ActivityController<HppMainActivity> meTab() {
        AppDriver.grantPermissions();
        ActivityController<HppMainActivity> home = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://hpp/")));
        ((TabHost) home.get().findViewById(com.eldarix.happypingpang.android.R.id.tabhost)).setCurrentTab(ME);
        AppDriver.idleFor(500);
        return home;
    }

    /** From the logged-out Me tab to the login screen. */
    static ActivityController<LoginActivity> loginFromMe(ActivityController<HppMainActivity> home) {
        home.get().findViewById(com.eldarix.happypingpang.android.R.id.user_not_login_linear).performClick();
        Intent toLogin = AppDriver.nextStarted(2000);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        return AppDriver.launch(toLogin);
    }

    /** Logs in through the Me tab's login screen with a password; returns the finished login screen. */
    static Activity logIn(String name, String password) {
        Activity a = loginFromMe(meTab()).get();
        ((EditText) a.findViewById(R.id.edtUserName)).setText(name);
        ((EditText) a.findViewById(R.id.edtUserPW)).setText(password);
        a.findViewById(R.id.btnPwLogin).performClick();
        assertTrue(AppDriver.waitFor(a::isFinishing, 5000));
        return a;
    }

    @Before
    public void freshData() {
        StubServer.reset();
    }

    @Test
    public void passwordLoginKeptOverARestartUntilLogout() {
        ActivityController<HppMainActivity> home = meTab();
        Activity a = loginFromMe(home).get();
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

        // back on Me, the card shows the user
        home.pause().resume();
        TextView name = home.get().findViewById(com.eldarix.happypingpang.android.R.id.user_card_name);
        assertTrue(AppDriver.waitFor(() -> "张伟".equals(name.getText().toString()), 5000));

        // the next start reads the kept session
        ((AppHelper) AppDriver.app()).refreshAccountInfo();
        assertEquals("zhangwei", SportsApp.mAppInstance.mAccount.mUser.username);

        // settings -> log out -> the login screen, and the session is gone
        home.get().findViewById(com.eldarix.happypingpang.android.R.id.user_card_setting_linear).performClick();
        Intent center = AppDriver.nextStarted(2000);
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        Activity c = AppDriver.launch(center).get();
        c.findViewById(R.id.logout).performClick();
        Intent again = AppDriver.nextStarted(2000);
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("if_logout", false));
        assertFalse(SportsApp.mAppInstance.isLogined());
        ((AppHelper) AppDriver.app()).refreshAccountInfo();
        assertFalse(SportsApp.mAppInstance.isLogined());
    }

    @Test
    public void smsCodeLogin() {
        Activity a = loginFromMe(meTab()).get();
        a.findViewById(R.id.btnLoginPhone).performClick();
        EditText phone = a.findViewById(R.id.edtUserPhone);
        phone.setText("13800000002");
        a.findViewById(R.id.btnGetPw).performClick();
        TextView resend = a.findViewById(R.id.btnGetPw);
        assertTrue(AppDriver.waitFor(() -> !resend.isEnabled(), 5000));
        List<JsonObject> sent = StubServer.store().where("captchas", "mobile", "13800000002");
        ((EditText) a.findViewById(R.id.edtUserSms)).setText(sent.get(sent.size() - 1).get("code").getAsString());
        a.findViewById(R.id.btnSmsLogin).performClick();
        assertTrue(AppDriver.waitFor(a::isFinishing, 5000));
        assertEquals("lina", SportsApp.mAppInstance.mAccount.mUser.username);
    }

    @Test
    public void smsCodeRefusedForAnUnknownPhoneAndAWrongCode() {
        Activity a = loginFromMe(meTab()).get();
        a.findViewById(R.id.btnLoginPhone).performClick();
        ((EditText) a.findViewById(R.id.edtUserPhone)).setText("1380000000");
        a.findViewById(R.id.btnGetPw).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edtUserPhone)).setText("13900000009");
        a.findViewById(R.id.btnGetPw).performClick();
        assertTrue(AppDriver.waitFor(() -> "手机号未注册".equals(ShadowToast.getTextOfLatestToast()), 5000));

        ((EditText) a.findViewById(R.id.edtUserPhone)).setText("13800000003");
        EditText code = a.findViewById(R.id.edtUserSms);
        code.setText("000000");
        a.findViewById(R.id.btnSmsLogin).performClick();
        assertTrue(AppDriver.waitFor(() -> code.getError() != null, 5000));
        assertFalse(SportsApp.mAppInstance.isLogined());
    }

    @Test
    public void autoLoginRenewsWithinFifteenDaysAndForgetsAfter() {
        AccountHelper account = SportsApp.mAppInstance.mAccount;
        account.saveLogin(3, "wangqiang", "pingpong3", System.currentTimeMillis() - 14L * 24 * 3600 * 1000);
        account.autoLogin(null);
        assertTrue(AppDriver.waitFor(account::isLogined, 5000));
        assertEquals("wangqiang", StubServer.lastBody("/external/users/login").get("username").getAsString());

        account.saveLogin(3, "wangqiang", "pingpong3", System.currentTimeMillis() - 16L * 24 * 3600 * 1000);
        account.autoLogin(null);
        assertFalse(account.isLogined());
        assertNull(account.getFromPreference(AccountHelper.USERNAME));
    }

    @Test
    public void browseAsGuest() {
        ActivityController<LoginActivity> login = loginFromMe(meTab());
        login.get().findViewById(R.id.cancel).performClick();
        Intent next = AppDriver.nextStarted(2000);
        assertEquals(Uri.parse("eldarix://hpp/"), next.getData());
        assertTrue(next.getBooleanExtra("if_stroll", false));
        assertTrue(login.get().isFinishing());
        assertFalse(SportsApp.mAppInstance.isLogined());
        AppDriver.launch(next);
    }

    @Test
    public void thirdPartyLoginsSayTheirAppIsMissing() {
        Activity a = loginFromMe(meTab()).get();
        a.findViewById(R.id.weixin_login).performClick();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.sina_login).performClick();
        assertTrue(AppDriver.waitFor(() -> "取消认证".equals(ShadowToast.getTextOfLatestToast()), 2000));
        a.findViewById(R.id.qq_login).performClick();
        assertTrue(AppDriver.waitFor(() -> "QQ is not installed".equals(ShadowToast.getTextOfLatestToast()), 2000));
        // WeChat never calls back: its answer screen closes at once and leaves no login result
        Activity wx = AppDriver.launch(new Intent(AppDriver.app(), com.eldarix.happypingpang.android.wxapi.WXEntryActivity.class)).get();
        assertTrue(wx.isFinishing());
        assertNull(com.eldarix.happypingpang.android.wxapi.WXEntryActivity.loginResult);
        assertTrue(StubServer.requests("/external/feeds/login").isEmpty());
        assertFalse(SportsApp.mAppInstance.isLogined());
    }

    @Test
    public void loginPromptsLeadToTheLoginScreenAndBack() {
        // the router link the web pages use
        ActivityController<com.eldarix.happypingpang.android.platform.RouterActivity> router = AppDriver.launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example/goLogin")));
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(router.get()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1024, asked.requestCode);
        Activity a = AppDriver.launch(asked.intent).get();
        ((EditText) a.findViewById(R.id.edtUserName)).setText("lina");
        ((EditText) a.findViewById(R.id.edtUserPW)).setText("pingpong2");
        a.findViewById(R.id.btnPwLogin).performClick();
        assertTrue(AppDriver.waitFor(a::isFinishing, 5000));
        shadowOf(router.get()).receiveResult(asked.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertTrue(router.get().isFinishing());
        assertEquals(100, shadowOf(router.get()).getResultCode());

        // a screen that needs a login asks for it
        SportsApp.mAppInstance.mAccount.logout();
        Activity feedback = AppDriver.launch(new Intent(AppDriver.app(),
                com.eldarix.happypingpang.oldandroid.activities.user.SuggestionActivity.class)).get();
        ((EditText) feedback.findViewById(R.id.edit_suggestion)).setText("hello");
        feedback.findViewById(R.id.tv_titlebar_submit).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleFor(10);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(feedback).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(StubServer.requests("/external/talk/publishPost").isEmpty());
    }
}

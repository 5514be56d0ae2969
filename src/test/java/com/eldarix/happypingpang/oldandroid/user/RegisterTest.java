package com.eldarix.happypingpang.oldandroid.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.libcom.AppHelper;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.LocationActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.MobileRegisterActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.MobileRegisterFailedActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoCompleteActivity;
import com.eldarix.happypingpang.oldandroid.widget.SlideVerifyLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    static Activity registerScreen() {
        ActivityController<LoginActivity> login = LoginTest.loginFromMe(LoginTest.meTab());
        login.get().findViewById(R.id.submit).performClick();
        Intent next = AppDriver.nextStarted(2000);
        assertEquals(MobileRegisterActivity.class.getName(), next.getComponent().getClassName());
        return AppDriver.launch(next).get();
    }

    /** The slider's unlock gesture ends in its listener. */
    static void slide(Activity a) {
        ((SlideVerifyLayout) a.findViewById(R.id.drag_view)).getListener().onSucceed();
    }

    static void okDialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks the first entry of each of the three rows and submits. */
    static Intent pickFirstZone(Activity loc) {
        for (int row : new int[]{R.id.linear_province, R.id.linear_city, R.id.linear_area}) {
            loc.findViewById(row).performClick();
            loc.findViewById(R.id.btn_ok).performClick();
        }
        loc.findViewById(R.id.tv_titlebar_submit).performClick();
        assertTrue(loc.isFinishing());
        assertEquals(100, shadowOf(loc).getResultCode());
        return shadowOf(loc).getResultIntent();
    }

    @Before
    public void freshData() {
        StubServer.reset();
    }

    @Test
    public void registerByCodeThenCompleteTheInfo() {
        Activity a = registerScreen();
        ((EditText) a.findViewById(R.id.mobile_phone)).setText("13900000011");
        slide(a);
        assertTrue(AppDriver.waitFor(() -> !StubServer.store().where("captchas", "mobile", "13900000011").isEmpty(), 5000));
        AppDriver.idleFor(100);
        okDialog();
        List<JsonObject> sent = StubServer.store().where("captchas", "mobile", "13900000011");
        ((EditText) a.findViewById(R.id.verify_code)).setText(sent.get(0).get("code").getAsString());
        a.findViewById(R.id.btn_get_code).performClick();
        assertTrue(AppDriver.waitFor(() -> SportsApp.mAppInstance.isLogined(), 5000));
        assertEquals("13900000011", SportsApp.mAppInstance.mAccount.mUser.username);
        okDialog();
        Intent home = AppDriver.nextStarted(2000);
        assertEquals(Uri.parse("eldarix://hpp/"), home.getData());

        // a game asks for the missing info: name, ID, phone and zone
        HppMainActivity main = AppDriver.<HppMainActivity>launch(home).get();
        assertTrue(((AppHelper) AppDriver.app()).isLogined());
        assertTrue(((AppHelper) AppDriver.app()).goCompleteInfo(main, true));
        okDialog();
        Intent toComplete = started(UserInfoCompleteActivity.class);
        Activity c = AppDriver.launch(toComplete).get();
        ((EditText) c.findViewById(R.id.edit_realname)).setText("赵六");
        ((EditText) c.findViewById(R.id.edit_idcard)).setText("11010519491231002X");
        c.findViewById(R.id.edit_local_linear).performClick();
        Intent toZone = started(LocationActivity.class);
        Intent zone = pickFirstZone(AppDriver.launch(toZone).get());
        shadowOf(c).receiveResult(toZone, 100, zone);
        String place = ((TextView) c.findViewById(R.id.edit_local)).getText().toString();
        assertTrue(place.length() > 0);
        c.findViewById(R.id.submit_btn).performClick();
        assertTrue(AppDriver.waitFor(c::isFinishing, 5000));

        JsonObject profile = StubServer.store().find("users", "username", "13900000011").getAsJsonObject("profile");
        assertEquals("赵六", profile.get("fullname").getAsString());
        assertEquals("11010519491231002X", profile.get("zhengjianNumber").getAsString());
        assertEquals("13900000011", profile.get("mobile").getAsString());
        assertNotNull(profile.get("state"));
        assertEquals("赵六", SportsApp.mAppInstance.mAccount.mUser.profile.fullname);
    }

    @Test
    public void aBoundNumberLeadsToItsAccounts() {
        Activity a = registerScreen();
        ((EditText) a.findViewById(R.id.mobile_phone)).setText("13800000001");
        slide(a);
        Intent next = AppDriver.nextStarted(5000);
        assertEquals(MobileRegisterFailedActivity.class.getName(), next.getComponent().getClassName());
        Activity f = AppDriver.launch(next).get();
        RadioGroup group = f.findViewById(R.id.mobile_register_failed_item_group);
        assertEquals(1, group.getChildCount());
        RadioButton account = (RadioButton) group.getChildAt(0);
        assertEquals("zhangwei", account.getText().toString());
        account.performClick();
        f.findViewById(R.id.mobile_register_failed_login_btn).performClick();
        Intent login = AppDriver.nextStarted(2000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Activity l = AppDriver.launch(login).get();
        assertEquals("zhangwei", ((EditText) l.findViewById(R.id.edtUserName)).getText().toString());
    }

    @Test
    public void registrationRefusesABadNumberAndAWrongCode() {
        Activity a = registerScreen();
        EditText phone = a.findViewById(R.id.mobile_phone);
        phone.setText("2390000001");
        slide(a);
        assertEquals("请输入正确的手机号码", phone.getError().toString());
        phone.setText("13900000012");
        EditText code = a.findViewById(R.id.verify_code);
        code.setText("123");
        a.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请输入短信验证码", code.getError().toString());
        code.setText("999999");
        a.findViewById(R.id.btn_get_code).performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.lastRequest("/external/users/registerByCaptcha/13900000012/999999") != null, 5000));
        AppDriver.idleFor(200);
        assertEquals(null, StubServer.store().find("users", "username", "13900000012"));
        assertTrue(!SportsApp.mAppInstance.isLogined());
    }

    /** The next screen of this class the app starts (others started meanwhile are passed over). */
    static Intent started(Class<?> screen) {
        for (Intent i; (i = AppDriver.nextStarted(3000)) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }
}

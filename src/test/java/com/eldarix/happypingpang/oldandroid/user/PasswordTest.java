package com.eldarix.happypingpang.oldandroid.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.ModifyPWActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.RetrievePasswordActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserCenterActivity;
import com.eldarix.happypingpang.oldandroid.widget.EditCheckText;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PasswordTest extends AppTest {

    static String password(String user) {
        return StubServer.store().find("users", "username", user).get("password").getAsString();
    }

    @Test
    public void recoverByPhoneCodeThenLogInWithTheNewPassword() {
        Activity login = LoginTest.loginFromMe(LoginTest.meTab()).get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText("wangqiang");
        login.findViewById(R.id.btnFrogetPW).performClick();
        Intent next = RegisterTest.started(RetrievePasswordActivity.class);
        Activity r = AppDriver.launch(next).get();
        // the account has a bound phone: the owner goes on with a code sent to it
        assertTrue(AppDriver.waitFor(() -> r.findViewById(R.id.step1_1).getVisibility() == View.VISIBLE, 5000));
        r.findViewById(R.id.owner).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.step2_1).getVisibility());
        RegisterTest.slide(r);
        assertTrue(AppDriver.waitFor(() -> "验证码已经发送到您的手机".equals(ShadowToast.getTextOfLatestToast()), 5000));
        List<JsonObject> sent = StubServer.store().where("captchas", "mobile", "13800000003");
        ((EditText) r.findViewById(R.id.code)).setText(sent.get(sent.size() - 1).get("code").getAsString());
        ((EditText) r.findViewById(R.id.new_pw)).setText("newpass3");
        ((EditText) r.findViewById(R.id.new_re_pw)).setText("newpass3");
        assertTrue(r.findViewById(R.id.submit).isEnabled());
        r.findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "newpass3".equals(password("wangqiang")), 5000));
        answerDialog();
        assertTrue(r.isFinishing());

        LoginTest.logIn("wangqiang", "newpass3");
        assertTrue(SportsApp.mAppInstance.isLogined());
    }

    @Test
    public void recoverByPhoneNumberPickingTheAccount() {
        Activity login = LoginTest.loginFromMe(LoginTest.meTab()).get();
        login.findViewById(R.id.btnFrogetPW).performClick();
        Activity r = AppDriver.launch(RegisterTest.started(RetrievePasswordActivity.class)).get();
        assertEquals(View.VISIBLE, r.findViewById(R.id.step1_2).getVisibility());
        ((EditText) r.findViewById(R.id.phone_no1)).setText("13800000002");
        r.findViewById(R.id.step1_next).performClick();
        Intent toPick = RegisterTest.started(com.eldarix.happypingpang.oldandroid.activities.user.PWSystemHintActivity.class);
        Activity pick = AppDriver.launch(toPick).get();
        android.widget.RadioGroup accounts = pick.findViewById(R.id.username_layout);
        assertEquals(1, accounts.getChildCount());
        assertEquals("lina", ((android.widget.RadioButton) accounts.getChildAt(0)).getText().toString());
        accounts.getChildAt(0).performClick();
        pick.findViewById(R.id.finish_step).performClick();
        assertTrue(pick.isFinishing());
        org.robolectric.Shadows.shadowOf(r).receiveResult(toPick, org.robolectric.Shadows.shadowOf(pick).getResultCode(),
                org.robolectric.Shadows.shadowOf(pick).getResultIntent());
        assertEquals(View.VISIBLE, r.findViewById(R.id.step2_1).getVisibility());
        RegisterTest.slide(r);
        assertTrue(AppDriver.waitFor(() -> !StubServer.store().where("captchas", "mobile", "13800000002").isEmpty(), 5000));
        List<JsonObject> sent = StubServer.store().where("captchas", "mobile", "13800000002");
        ((EditText) r.findViewById(R.id.code)).setText(sent.get(sent.size() - 1).get("code").getAsString());
        ((EditText) r.findViewById(R.id.new_pw)).setText("newpass2");
        ((EditText) r.findViewById(R.id.new_re_pw)).setText("newpass2");
        r.findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "newpass2".equals(password("lina")), 5000));
    }

    @Test
    public void aWrongResetCodeIsRefused() {
        Intent i = new Intent(AppDriver.app(), RetrievePasswordActivity.class).putExtra("EXTRA_USERNAME", "lina");
        Activity r = AppDriver.launch(i).get();
        assertTrue(AppDriver.waitFor(() -> r.findViewById(R.id.step1_1).getVisibility() == View.VISIBLE, 5000));
        r.findViewById(R.id.owner).performClick();
        ((EditText) r.findViewById(R.id.code)).setText("000000");
        ((EditText) r.findViewById(R.id.new_pw)).setText("newpass2");
        ((EditText) r.findViewById(R.id.new_re_pw)).setText("newpass9");
        assertFalse(r.findViewById(R.id.submit).isEnabled());
        ((EditText) r.findViewById(R.id.new_re_pw)).setText("newpass2");
        r.findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("pingpong2", password("lina"));
    }

    /** Waits for a message dialog (not a progress one) and presses its positive button. */
    static void answerDialog() {
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && ShadowAlertDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE, 5000));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleFor(10);
    }

    @Before
    public void freshData() {
        StubServer.reset();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) ((EditCheckText) a.findViewById(id)).findViewById(R.id.edittext1)).setText(text);
    }

    @Test
    public void changePasswordChecksThenLogsInAgain() {
        LoginTest.logIn("lina", "pingpong2");
        ActivityController<HppMainActivity> home = LoginTest.meTab();
        home.get().findViewById(com.eldarix.happypingpang.android.R.id.user_card_setting_linear).performClick();
        Activity center = AppDriver.launch(RegisterTest.started(UserCenterActivity.class)).get();
        center.findViewById(R.id.modify_pw).performClick();
        Activity m = AppDriver.launch(RegisterTest.started(ModifyPWActivity.class)).get();

        type(m, R.id.old_pw, "pingpong2");
        type(m, R.id.pw, "pingpong2");
        type(m, R.id.re_pw, "pingpong2");
        m.findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.texts(m.getWindow().getDecorView()).contains("新密码和旧密码相同"));

        type(m, R.id.pw, "newpass2");
        type(m, R.id.re_pw, "newpass9");
        m.findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.texts(m.getWindow().getDecorView()).contains("新密码不统一"));

        type(m, R.id.old_pw, "wrongold");
        type(m, R.id.re_pw, "newpass2");
        m.findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));

        type(m, R.id.old_pw, "pingpong2");
        m.findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "newpass2".equals(password("lina")), 5000));
        answerDialog();
        assertFalse(SportsApp.mAppInstance.isLogined());
        RegisterTest.started(LoginActivity.class);

        LoginTest.logIn("lina", "newpass2");
        assertEquals("lina", SportsApp.mAppInstance.mAccount.mUser.username);
    }
}

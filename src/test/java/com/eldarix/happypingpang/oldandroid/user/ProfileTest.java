package com.eldarix.happypingpang.oldandroid.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.AvatarModifyActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.LocationActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.MemberInfoActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.ProfileEditActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.business.User;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    @Before
    public void freshData() {
        StubServer.reset();
    }

    static JsonObject profile(String user) {
        return StubServer.store().find("users", "username", user).getAsJsonObject("profile");
    }

    /** Opens an editor from the profile row, lets it run, and hands its answer back. */
    static void edit(Activity info, int row, Class<?> editor, java.util.function.Consumer<Activity> work) {
        info.findViewById(row).performClick();
        Intent i = RegisterTest.started(editor);
        Activity e = AppDriver.launch(i).get();
        work.accept(e);
        assertTrue(e.isFinishing());
        shadowOf(info).receiveResult(i, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    static void pickFirsts(Activity loc) {
        for (int row : new int[]{R.id.linear_province, R.id.linear_city, R.id.linear_area}) {
            loc.findViewById(row).performClick();
            ((com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelView) loc.findViewById(R.id.wheelview)).setCurrentItem(0);
            loc.findViewById(R.id.btn_ok).performClick();
        }
        loc.findViewById(R.id.tv_titlebar_submit).performClick();
    }

    @Test
    public void editMyProfileFieldsZoneBirthdayAndAvatar() throws Exception {
        LoginTest.logIn("zhangwei", "pingpong1");
        ActivityController<HppMainActivity> home = LoginTest.meTab();
        home.get().findViewById(com.eldarix.happypingpang.android.R.id.user_card_head).performClick();
        Activity info = AppDriver.launch(RegisterTest.started(UserInfoActivity.class)).get();
        TextView nick = info.findViewById(R.id.nickname);
        assertTrue(AppDriver.waitFor(() -> "小张".equals(nick.getText().toString()), 5000));

        // a real name is checked: letters or Chinese only
        edit(info, R.id.real_name_p, ProfileEditActivity.class, e -> {
            EditText field = e.findViewById(R.id.edit);
            field.setText("张3");
            e.findViewById(R.id.tv_titlebar_submit).performClick();
            assertEquals("真实姓名只能包含中文及英文字母！", ShadowToast.getTextOfLatestToast());
            assertFalse(e.isFinishing());
            field.setText("张伟华");
            e.findViewById(R.id.tv_titlebar_submit).performClick();
        });
        edit(info, R.id.contact_p, ProfileEditActivity.class, e -> {
            EditText field = e.findViewById(R.id.edit);
            field.setText("12345");
            e.findViewById(R.id.tv_titlebar_submit).performClick();
            assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
            field.setText("13800000009");
            e.findViewById(R.id.tv_titlebar_submit).performClick();
        });
        edit(info, R.id.birth_p, LocationActivity.class, ProfileTest::pickFirsts);
        String birth = ((TextView) info.findViewById(R.id.birth)).getText().toString();
        assertTrue(birth, birth.matches("\\d{4}-01-01"));
        edit(info, R.id.location_p, LocationActivity.class, ProfileTest::pickFirsts);

        // a new avatar from a picture on the phone
        ImageView avatar = info.findViewById(R.id.avatar);
        assertTrue(AppDriver.waitFor(() -> avatar.getDrawable() != null, 5000));
        info.findViewById(R.id.avatar_p).performClick();
        Intent toAvatar = RegisterTest.started(AvatarModifyActivity.class);
        Activity am = AppDriver.launch(toAvatar).get();
        File picture = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        am.findViewById(R.id.iv_camera).performClick();
        am.findViewById(R.id.btn_select_gallery).performClick();
        Intent gallery = shadowOf(am).getNextStartedActivityForResult().intent;
        shadowOf(am).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        am.findViewById(R.id.tv_titlebar_submit).performClick();
        assertTrue(am.isFinishing());
        shadowOf(info).receiveResult(toAvatar, 100, shadowOf(am).getResultIntent());

        info.findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "张伟华".equals(profile("zhangwei").get("fullname").getAsString()), 5000));
        JsonObject p = profile("zhangwei");
        assertEquals("13800000009", p.get("mobile").getAsString());
        assertTrue(p.get("birthday").getAsString().startsWith(birth));
        assertTrue(p.has("state"));
        assertTrue(p.get("avatar").getAsString().contains("/upload/"));
        assertTrue(AppDriver.waitFor(() -> "张伟华".equals(SportsApp.mAppInstance.mAccount.mUser.profile.fullname), 5000));
    }

    @Test
    public void anotherMembersPageRemovesAndAddsABuddy() throws Exception {
        LoginTest.logIn("zhangwei", "pingpong1");
        User lina = User.createFromJson(new JSONObject("{\"id\":2,\"username\":\"lina\"}"));
        Intent i = new Intent(AppDriver.app(), UserInfoActivity.class).putExtras(lina.toBundle(new android.os.Bundle(), "user"));
        Activity own = AppDriver.launch(i).get();
        assertTrue(own.isFinishing());
        Activity m = AppDriver.launch(RegisterTest.started(MemberInfoActivity.class)).get();
        View button = m.findViewById(R.id.iv_add_buddy);
        // friends both ways: the button breaks the friendship
        assertTrue(AppDriver.waitFor(() -> button.getVisibility() == View.VISIBLE, 5000));
        button.performClick();
        PasswordTest.answerDialog();
        assertTrue(AppDriver.waitFor(() -> m.getString(R.string.message_sended_break_buddy).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("false", server.StubServer.store().where("buddies", "user_id", "1").stream()
                .anyMatch(b -> "2".equals(b.get("buddy_id").getAsString())) ? "true" : "false");
        assertTrue(StubServer.store().where("buddies", "user_id", "2").stream()
                .noneMatch(b -> "1".equals(b.get("buddy_id").getAsString())));

        // seen again, lina is no buddy: the button asks her with a greeting
        Activity again = AppDriver.launch(new Intent(AppDriver.app(), MemberInfoActivity.class).putExtras(lina.toBundle(new android.os.Bundle(), "user"))).get();
        View add = again.findViewById(R.id.iv_add_buddy);
        assertTrue(AppDriver.waitFor(() -> add.getVisibility() == View.VISIBLE
                && again.findViewById(R.id.tv_buddy_pending).getVisibility() != View.VISIBLE, 5000));
        add.performClick();
        PasswordTest.answerDialog();
        assertTrue(AppDriver.waitFor(() -> StubServer.store().where("buddies", "user_id", "1").stream()
                .anyMatch(b -> "2".equals(b.get("buddy_id").getAsString())), 5000));
    }

    @Test
    public void pickACityAmongTheHotRegions() {
        Activity c = AppDriver.launch(new Intent(AppDriver.app(),
                com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity.class)).get();
        android.widget.ListView list = c.findViewById(R.id.citys);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 10, 5000));
        int nanjing = -1;
        for (int i = 0; i < list.getAdapter().getCount() && nanjing < 0; i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity.City
                    && "南京".equals(((com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity.City) item).name)) {
                nanjing = i;
            }
        }
        assertTrue(nanjing > 0);
        View row = list.getAdapter().getView(nanjing, null, list);
        list.performItemClick(row, nanjing, nanjing);
        assertTrue(c.isFinishing());
        com.eldarix.happypingpang.oldandroid.activities.utils.CitySelectActivity.City picked =
                com.eldarix.happypingpang.oldandroid.utils.GlobalBataUtil.getSelectCity(c);
        assertEquals("320100", picked.region);
        assertEquals("320000", picked.state);
    }

    /** zhangwei's own info page, its nickname shown. */
    static Activity myInfo() {
        LoginTest.logIn("zhangwei", "pingpong1");
        LoginTest.meTab().get().findViewById(com.eldarix.happypingpang.android.R.id.user_card_head).performClick();
        Activity info = AppDriver.launch(RegisterTest.started(UserInfoActivity.class)).get();
        assertTrue(AppDriver.waitFor(() -> "小张".equals(((TextView) info.findViewById(R.id.nickname)).getText().toString()), 5000));
        return info;
    }

    /** Picks the wheel row named so (the first row for null) under a location row. */
    static void pick(Activity loc, int row, String name) {
        loc.findViewById(row).performClick();
        com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelView wheel = loc.findViewById(R.id.wheelview);
        int i = 0;
        while (name != null && !name.equals(wheel.getAdapter().getItem(i))) {
            i++;
        }
        wheel.setCurrentItem(i);
        loc.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void theJobToggleShowsAndKeepsTheStoredCompany() {
        JsonObject p = profile("zhangwei");
        p.addProperty("job", "学生");
        p.addProperty("school", "南京大学");
        p.addProperty("company", "苏宁");
        Activity info = myInfo();
        TextView school = info.findViewById(R.id.school);
        assertEquals("南京大学", school.getText().toString());
        info.findViewById(R.id.job_p).performClick();
        assertEquals("苏宁", school.getText().toString());
        info.findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "在职".equals(profile("zhangwei").get("job").getAsString()), 5000));
        assertEquals("苏宁", profile("zhangwei").get("company").getAsString());
        assertEquals("南京大学", profile("zhangwei").get("school").getAsString());
    }

    @Test
    public void aNicknameEditedAndRevertedIsNotSent() {
        Activity info = myInfo();
        edit(info, R.id.nick_name_p, ProfileEditActivity.class, e -> {
            ((EditText) e.findViewById(R.id.edit)).setText("小张张");
            e.findViewById(R.id.tv_titlebar_submit).performClick();
        });
        edit(info, R.id.nick_name_p, ProfileEditActivity.class, e -> {
            ((EditText) e.findViewById(R.id.edit)).setText("小张");
            e.findViewById(R.id.tv_titlebar_submit).performClick();
        });
        edit(info, R.id.contact_p, ProfileEditActivity.class, e -> {
            ((EditText) e.findViewById(R.id.edit)).setText("13800000009");
            e.findViewById(R.id.tv_titlebar_submit).performClick();
        });
        info.findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "13800000009".equals(profile("zhangwei").get("mobile").getAsString()), 5000));
        assertEquals("小张", profile("zhangwei").get("nickname").getAsString());
    }

    @Test
    public void aCityWithoutAreasSendsNoAreaOfTheCityBefore() {
        Activity info = myInfo();
        edit(info, R.id.location_p, LocationActivity.class, loc -> {
            pick(loc, R.id.linear_province, "湖北省");
            pick(loc, R.id.linear_city, "武汉市");
            pick(loc, R.id.linear_area, null);
            pick(loc, R.id.linear_city, "仙桃市");
            loc.findViewById(R.id.tv_titlebar_submit).performClick();
        });
        info.findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "429004".equals(profile("zhangwei").get("city").getAsString()), 5000));
        assertFalse(profile("zhangwei").get("zone").getAsString().startsWith("4201"));
    }
}

package com.eldarix.happypingpang.oldandroid.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.user.LocationActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.UserInfoActivity;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The profile and member answers of the local server, as the app's screens show them. */
public class ProfileServerTest extends AppTest {

    static void login(String user, String password) {
        boolean[] back = {false};
        SportsApp.mAppInstance.login(user, password, msg -> back[0] = true);
        assertTrue(AppDriver.waitFor(() -> back[0], 5000));
    }

    /** My profile screen, once it shows the nickname. */
    static Activity myProfile() {
        Activity info = AppDriver.launch(new Intent(AppDriver.app(), UserInfoActivity.class)).get();
        assertTrue(AppDriver.waitFor(() -> "小张".equals(((TextView) info.findViewById(R.id.nickname)).getText().toString()), 5000));
        return info;
    }

    /** Turns each wheel of the place picker to the named entry, then submits. */
    static void pick(Activity loc, String... names) {
        int[] rows = {R.id.linear_province, R.id.linear_city, R.id.linear_area};
        for (int i = 0; i < rows.length; i++) {
            loc.findViewById(rows[i]).performClick();
            WheelView wheel = loc.findViewById(R.id.wheelview);
            int at = 0;
            while (!names[i].equals(wheel.getAdapter().getItem(at))) {
                at++;
            }
            wheel.setCurrentItem(at);
            loc.findViewById(R.id.btn_ok).performClick();
        }
        loc.findViewById(R.id.tv_titlebar_submit).performClick();
    }

    @Test
    public void theProfileShowsTheBirthdayAndAfterAZoneChangeTheNewPlace() {
        login("zhangwei", "pingpong1");
        Activity info = myProfile();
        assertEquals("1990-05-01", ((TextView) info.findViewById(R.id.birth)).getText().toString());
        assertEquals("江苏省南京市 鼓楼区", ((TextView) info.findViewById(R.id.location)).getText().toString());

        ProfileTest.edit(info, R.id.location_p, LocationActivity.class, loc -> pick(loc, "浙江省", "杭州市", "西湖区"));
        info.findViewById(R.id.submit).performClick();
        assertTrue(AppDriver.waitFor(() -> "330106".equals(ProfileTest.profile("zhangwei").get("zone").getAsString()), 5000));

        // logged in again, the profile reads back the new place
        login("zhangwei", "pingpong1");
        assertEquals("浙江省杭州市 西湖区", ((TextView) myProfile().findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void aDoublesPartnerSearchShowsOnlyThePhonesTail() {
        login("zhangwei", "pingpong1");
        AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://router.demo-host.example/shuangdaSelect?contestId=1002&reqId=201")));
        Activity select = AppDriver.launch(AppDriver.nextStarted(3000)).get();
        View bar = select.findViewById(R.id.search_view);
        ((EditText) bar.findViewById(R.id.edit_search)).setText("娜娜");
        bar.findViewById(R.id.btn_search).performClick();
        ListView people = select.findViewById(R.id.persons);
        assertTrue(AppDriver.waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1, 5000));
        TextView phone = people.getAdapter().getView(0, null, people).findViewById(R.id.phone);
        assertEquals("手机尾号0002", phone.getText().toString());
    }
}

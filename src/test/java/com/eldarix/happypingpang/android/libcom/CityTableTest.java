package com.eldarix.happypingpang.android.libcom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.AppDriver;
import com.eldarix.happypingpang.android.AppTest;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.locationlib.CitySelectionActivity;
import com.eldarix.happypingpang.android.locationlib.LocationHelper;
import com.eldarix.happypingpang.android.locationlib.citydb.City;
import com.eldarix.happypingpang.android.locationlib.citydb.CityDB;
import com.eldarix.happypingpang.android.platform.HppMainActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.LocationActivity;
import com.eldarix.happypingpang.oldandroid.activities.user.LoginActivity;
import com.eldarix.happypingpang.oldandroid.business.Zone;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelAdapter;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city table: a fix anywhere reaches the main screen; the pickers list each level on its own. */
public class CityTableTest extends AppTest {

    @After
    public void noFix() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.city");
    }

    /** Waits while the main looper's clock runs on (the games tab posts its loads with delays). */
    private static boolean until(java.util.function.BooleanSupplier condition) {
        return AppDriver.waitFor(() -> {
            AppDriver.idleFor(100);
            return condition.getAsBoolean();
        }, 5000);
    }

    @Test
    public void aFixInWuhanReachesTheMainScreenAndIsOffered() {
        AppDriver.grantPermissions();
        HppMainActivity.currentCity = null;
        LocationHelper.saveSelectCity(AppDriver.app(), CityDB.getCity(AppDriver.app(), "320100"));
        System.setProperty("location.latitude", "30.5928");
        System.setProperty("location.longitude", "114.3055");
        System.setProperty("location.city", "武汉市");
        HppMainActivity home = AppDriver.<HppMainActivity>launch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("eldarix://hpp/"))).get();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("420100", HppMainActivity.currentCity.code);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TextView title = home.findViewById(R.id.titlebar_title_content);
        assertTrue(until(() -> title.getText().toString().equals("武汉市")));
        assertEquals("420100", LocationHelper.getSelectCity(AppDriver.app()).code);
    }

    @Test
    public void theGamesCityPickerListsCitiesOnceAndNoProvince() {
        Activity picker = AppDriver.launch(new Intent(AppDriver.app(), CitySelectionActivity.class)).get();
        ListView list = picker.findViewById(com.eldarix.happypingpang.android.locationlib.R.id.city_list);
        List<String> names = new ArrayList<>();
        int wuhan = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            City city = (City) list.getAdapter().getItem(i);
            names.add(city.name);
            assertTrue(city.name, city.code == null || !city.code.endsWith("0000"));
            wuhan = "武汉市".equals(city.name) ? i : wuhan;
        }
        assertEquals(1, Collections.frequency(names, "北京市"));
        assertEquals(1, Collections.frequency(names, "上海市"));
        list.performItemClick(null, wuhan, wuhan);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("420100", LocationHelper.getSelectCity(AppDriver.app()).code);
    }

    /** Opens a row's wheel, checks its items, picks the named one. */
    private static List<String> pick(Activity loc, int row, String name) {
        loc.findViewById(row).performClick();
        WheelView wheel = loc.findViewById(com.eldarix.happypingpang.oldandroid.R.id.wheelview);
        WheelAdapter items = wheel.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getItemsCount(); i++) {
            names.add(items.getItem(i));
        }
        wheel.setCurrentItem(names.indexOf(name));
        loc.findViewById(com.eldarix.happypingpang.oldandroid.R.id.btn_ok).performClick();
        return names;
    }

    @Test
    public void theZonePickerListsProvincesThenTheirCitiesThenDistricts() {
        Activity login = AppDriver.launch(new Intent(AppDriver.app(), LoginActivity.class)).get();
        ((EditText) login.findViewById(com.eldarix.happypingpang.oldandroid.R.id.edtUserName)).setText("zhangwei");
        ((EditText) login.findViewById(com.eldarix.happypingpang.oldandroid.R.id.edtUserPW)).setText("pingpong1");
        login.findViewById(com.eldarix.happypingpang.oldandroid.R.id.btnPwLogin).performClick();
        assertTrue(AppDriver.waitFor(login::isFinishing, 5000));

        Activity loc = AppDriver.launch(new Intent(AppDriver.app(), LocationActivity.class).putExtra("field_id", 11)).get();
        List<String> provinces = pick(loc, com.eldarix.happypingpang.oldandroid.R.id.linear_province, "北京市");
        assertEquals(31, provinces.size());
        assertEquals(1, Collections.frequency(provinces, "北京市"));
        assertEquals(List.of("北京市"), pick(loc, com.eldarix.happypingpang.oldandroid.R.id.linear_city, "北京市"));

        pick(loc, com.eldarix.happypingpang.oldandroid.R.id.linear_province, "湖北省");
        List<String> cities = pick(loc, com.eldarix.happypingpang.oldandroid.R.id.linear_city, "武汉市");
        assertTrue(cities.contains("武汉市") && Collections.disjoint(cities, provinces));
        List<String> districts = pick(loc, com.eldarix.happypingpang.oldandroid.R.id.linear_area, "江岸区");
        assertTrue(districts.contains("江岸区") && !districts.contains("武汉市"));

        loc.findViewById(com.eldarix.happypingpang.oldandroid.R.id.tv_titlebar_submit).performClick();
        Zone zone = (Zone) shadowOf(loc).getResultIntent().getSerializableExtra("field_value");
        assertEquals("420000", zone.province.code);
        assertEquals("420100", zone.city.code);
        assertEquals("420102", zone.area.code);
    }
}

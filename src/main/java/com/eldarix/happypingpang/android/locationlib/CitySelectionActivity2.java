package com.eldarix.happypingpang.android.locationlib;

import android.content.Intent;

import com.eldarix.happypingpang.android.locationlib.citydb.City;

/**
 * The city picker for choosing a city for something else (e.g. a new tag): it offers no "全国",
 * leaves the app's selected city alone and answers the pick in the extras "cityName" and
 * "cityCode".
 */
public class CitySelectionActivity2 extends CitySelectionActivity {

    @Override
    protected boolean showWholeCountry() {
        return false;
    }

    @Override
    protected void onCityPicked(City city) {
        Intent data = new Intent();
        data.putExtra("cityName", city.name);
        data.putExtra("cityCode", city.code);
        setResult(RESULT_OK, data);
        finish();
    }
}

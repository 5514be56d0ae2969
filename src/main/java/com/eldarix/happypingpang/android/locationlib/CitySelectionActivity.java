package com.eldarix.happypingpang.android.locationlib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.locationlib.citydb.City;
import com.eldarix.happypingpang.android.locationlib.citydb.CityDB;
import com.eldarix.happypingpang.android.locationlib.util.LocationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * City picker: the hot entries ("全国" and the located city) on top, then every province and city
 * of the city database under its pinyin letter. A pick is saved as the selected city through
 * LocationHelper and answered with RESULT_OK.
 */
public class CitySelectionActivity extends Activity {
    /** Section title rows are Cities without a code. */
    private final List<City> mRows = new ArrayList<City>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_selection);
        findViewById(R.id.city_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        City selected = LocationHelper.getSelectCity(this);
        TextView current = (TextView) findViewById(R.id.city_current);
        current.setText(selected != null ? "当前选择：" + selected.name : "");

        buildRows();
        ListView listView = (ListView) findViewById(R.id.city_list);
        listView.setAdapter(new CityAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = mRows.get(position);
                if (city.code != null) {
                    onCityPicked(city);
                }
            }
        });
    }

    /** Whether the hot entries offer the whole country (code "0"). */
    protected boolean showWholeCountry() {
        return true;
    }

    protected void onCityPicked(City city) {
        LocationHelper.saveSelectCity(this, city);
        setResult(RESULT_OK);
        finish();
    }

    private void buildRows() {
        mRows.add(header("热门城市"));
        if (showWholeCountry()) {
            City all = new City();
            all.name = "全国";
            all.code = "0";
            mRows.add(all);
        }
        LocationBean location = LocationHelper.getCurrentLocation(this);
        if (location != null && location.code != null && location.name != null) {
            mRows.add(location.toCity());
        }
        String letter = null;
        for (City city : CityDB.getAllCites(this)) {
            String cityLetter = city.categoryLetter.toUpperCase();
            if (!cityLetter.equals(letter)) {
                letter = cityLetter;
                mRows.add(header(letter));
            }
            mRows.add(city);
        }
    }

    private static City header(String title) {
        City city = new City();
        city.name = title;
        return city;
    }

    private class CityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public City getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).code == null ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).code != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            City city = getItem(position);
            if (tv == null) {
                tv = new TextView(CitySelectionActivity.this);
                float density = getResources().getDisplayMetrics().density;
                boolean isHeader = city.code == null;
                int padding = (int) ((isHeader ? 4 : 12) * density);
                tv.setPadding((int) (15 * density), padding, (int) (15 * density), padding);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, isHeader ? 13 : 16);
                tv.setTextColor(isHeader ? Color.GRAY : Color.BLACK);
                tv.setBackgroundColor(isHeader ? Color.parseColor("#eeeeee") : Color.WHITE);
            }
            tv.setText(city.name);
            return tv;
        }
    }
}

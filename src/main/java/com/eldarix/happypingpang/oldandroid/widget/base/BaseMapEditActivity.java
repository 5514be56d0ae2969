/*
 * Extends the map screen with a name field and a read-only address field filled from the map. A
 * location fix or a map tap moves the marker and sets `spaceDetail` and `city`. A fix sets them at
 * once. A tap sets them when its reverse-geocode result arrives.
 */
package com.eldarix.happypingpang.oldandroid.widget.base;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eldarix.happypingpang.oldandroid.R;

public abstract class BaseMapEditActivity extends BaseMapActivity {
    protected EditText spaceDetail, spaceName;
    private LinearLayout spaceLinear;
    /**
     * City of the latest fix or tap result; null until one has arrived.
     */
    protected String city;

    @Override
    protected void onReceiveLocationImpl(BDLocation location) {
        // The marker is placed by the base class before the address text and city are taken from
        // the same fix.
        super.onReceiveLocationImpl(location);
        spaceDetail.setText(location.getAddrStr());
        city = location.getCity();
    }
    @Override
    protected void initViews() {
        super.initViews();
        spaceLinear = (LinearLayout) findViewById(R.id.widget_map_edit_space_linear);
        spaceLinear.setVisibility(View.VISIBLE);
        spaceName = (EditText) findViewById(R.id.widget_map_edit_space_name);
        spaceDetail = (EditText) findViewById(R.id.widget_map_edit_space_detail);
        // Disabled so the address can only come from a fix or a map tap.
        spaceDetail.setEnabled(false);
    }

    private void searchLocation(LatLng latLng, OnGetGeoCoderResultListener listener) {
        // A new `GeoCoder` is made for each lookup, and the given listener receives that lookup's
        // result.
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(listener);
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(latLng);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }
    @Override
    protected void onMapClickImpl(final LatLng point) {
        super.onMapClickImpl(point);
        // The marker moves immediately; the address text follows later in the listener.
        addOverLay(mMap, point);
        searchLocation(point, new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A missing result or address detail leaves the previous address and city
                // unchanged.
                if (result == null || result.getAddressDetail() == null) {
                    return;
                }
                city = result.getAddressDetail().city;
                spaceDetail.setText(result.getAddress());
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

        });
    }
}

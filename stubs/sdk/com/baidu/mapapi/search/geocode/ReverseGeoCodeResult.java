// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode), which no
// registry serves. The stand-in's answer finds no address: getAddress is null, the address parts
// are empty (city null), and getLocation is the point that was asked.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {

    public static class AddressComponent {
        public String city;
    }

    private final LatLng mLocation;
    private final AddressComponent mAddressDetail = new AddressComponent();

    ReverseGeoCodeResult(LatLng location) {
        mLocation = location;
    }

    public String getAddress() {
        return null;
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}

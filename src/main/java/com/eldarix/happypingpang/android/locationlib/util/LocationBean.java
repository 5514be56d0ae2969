/*
 * A City with optional longitude and latitude; the copy constructor and toCity move the City
 * fields across, dropping the coordinates on the way back.
 */
package com.eldarix.happypingpang.android.locationlib.util;

import com.eldarix.happypingpang.android.locationlib.citydb.City;

import java.io.Serializable;

public class LocationBean extends City implements Serializable {
    /**
     * 经度
     */
    public Double longitude;
    /**
     * 纬度
     */
    public Double latitude;

    /**
     * Fields are copied one by one, so a field added to City must also be added here and in
     * toCity.
     */
    public LocationBean(City city) {
        this.name = city.name;
        this.pinyi = city.pinyi;
        this.code = city.code;
        this.parent = city.parent;
        this.categoryLetter = city.categoryLetter;
        this.shortDistrict = city.shortDistrict;
    }

    /**
     * Leaves categoryLetter at the inherited "#" and every other field null.
     */
    public LocationBean() {
    }

    public City toCity() {
        City city = new City();
        city.code = this.code;
        city.name = this.name;
        city.parent = this.parent;
        city.pinyi = this.pinyi;
        city.categoryLetter = this.categoryLetter;
        city.shortDistrict = this.shortDistrict;
        return city;
    }
}

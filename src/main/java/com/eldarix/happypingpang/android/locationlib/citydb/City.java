/*
 * Serializable value for one districts row, filled field by field by the database helpers or by
 * the constructors; categoryLetter groups entries by a single letter and stays "#" until set.
 */
package com.eldarix.happypingpang.android.locationlib.citydb;

import java.io.Serializable;

public class City implements Serializable {
    public String name;
    public String pinyi;
    public String code;
    public String parent;
    public String shortDistrict;
    /**
     * 城市名字的二级分类(#,A,B...)
     */
    public String categoryLetter = "#";

    public City() {
    }

    public City(String name, String pinyi, String code, String parent, String categoryLetter) {
        this.name = name;
        this.pinyi = pinyi;
        this.code = code;
        this.parent = parent;
        this.categoryLetter = categoryLetter;
    }

    public City(String name, String pinyi) {
        this.name = name;
        this.pinyi = pinyi;
        // Takes the first character of pinyi, so a null or empty pinyi throws here.
        this.categoryLetter = String.valueOf(pinyi.charAt(0));
    }
}

/*
 * Serializable chain of province, city and area for one district code, built bottom-up by
 * CityDB.getZoneInfoByCode, which sets code once all three levels resolve.
 */
package com.eldarix.happypingpang.android.locationlib.util;

import java.io.Serializable;

/**
 * 行政区域(省、市、区)
 */
public class Zone implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 地区行政code
     */
    public String code;
    /**
     * 省
     */
    public District province;
    /**
     * 市
     */
    public District city;
    /**
     * 区
     */
    public District area;
}

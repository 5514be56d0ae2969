/*
 * Serializable copy of one districts row: code, name, parent code and short name, filled by the
 * CityDB queries.
 */
package com.eldarix.happypingpang.android.locationlib.util;

import java.io.Serializable;

public class District implements Serializable {
    private static final long serialVersionUID = 1L;
    public String code;
    public String name;
    public String parent;
    public String shortDistrict;
}

/*
 * Serializable holder of a code and three District levels: province, city and area.
 */
package com.eldarix.happypingpang.oldandroid.business;

import java.io.Serializable;

public class Zone implements Serializable {
    private static final long serialVersionUID = 1L;
    public String code;
    public District province;
    public District city;
    public District area;
}

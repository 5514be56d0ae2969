/*
 * Plain holder for a navigation item: drawable id, screen orientation and a flag.
 */
package com.eldarix.happypingpang.oldandroid.business;

public class NaviItem {
    /**the resourceId, in res/drawable.*/
    public int resId;
    public String screenOrientation = "portrait";
    public boolean ifRelated = false;
}

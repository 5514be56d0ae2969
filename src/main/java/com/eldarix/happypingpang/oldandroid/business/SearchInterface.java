/*
 * Single-method callback that hands a search string to whatever implements it.
 */
package com.eldarix.happypingpang.oldandroid.business;

public interface SearchInterface {

    public void onSearch(String str);
}

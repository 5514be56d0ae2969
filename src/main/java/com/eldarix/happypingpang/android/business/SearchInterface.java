/*
 * Callback that receives the search key entered by the user.
 */
package com.eldarix.happypingpang.android.business;

public interface SearchInterface {
    public void onSearch(String key);
}

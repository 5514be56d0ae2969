/*
 * Callback for async loads: onLoaded delivers a result, and onDataNotAvailable reports that none
 * exists.
 */
package com.eldarix.happypingpang.android.platform;

public interface  BaseLoadContact<T> {

    void onLoaded(T data);

    void onDataNotAvailable();
}

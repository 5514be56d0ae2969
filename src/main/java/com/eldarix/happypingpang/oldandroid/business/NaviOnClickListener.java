/*
 * Callback with a single no-argument click method.
 */
package com.eldarix.happypingpang.oldandroid.business;

public interface NaviOnClickListener {
    public void onClick();
}

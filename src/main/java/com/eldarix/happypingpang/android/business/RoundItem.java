/*
 * Pairs a Round with a boolean checked flag.
 */
package com.eldarix.happypingpang.android.business;

public class RoundItem {
    public Round round;
    public boolean ifChecked;
}

/*
 * Coin count for a user, returned by getCoins; unlike most fields here, coin is an int.
 */
package com.eldarix.happypingpang.android.energy.bean;

public class EnergyCoin {

    public String user_id;
    public int coin;
}

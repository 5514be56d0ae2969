/*
 * Response of getCoins: BaseResult plus the EnergyCoin payload.
 */
package com.eldarix.happypingpang.android.energy.bean;

import com.eldarix.happypingpang.android.main.BaseResult;

public class EnergyCoinResponse extends BaseResult {

    public EnergyCoin data;
}

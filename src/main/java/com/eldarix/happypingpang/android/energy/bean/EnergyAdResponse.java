/*
 * Response of getEnergyAd and getPopAd: BaseResult plus the photo list holder.
 */
package com.eldarix.happypingpang.android.energy.bean;

import com.eldarix.happypingpang.android.main.BaseResult;

public class EnergyAdResponse extends BaseResult {

    public EnergyAdPhotos data;
}

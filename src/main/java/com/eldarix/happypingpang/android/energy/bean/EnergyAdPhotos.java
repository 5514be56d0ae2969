/*
 * Holder for the list of ad photos in EnergyAdResponse's data field.
 */
package com.eldarix.happypingpang.android.energy.bean;

import java.util.ArrayList;

public class EnergyAdPhotos {

    public ArrayList<EnergyAdPhoto> photos;
}

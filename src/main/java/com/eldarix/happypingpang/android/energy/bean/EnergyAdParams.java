/*
 * Request body sent to getEnergyAd; it carries no fields at all.
 */
package com.eldarix.happypingpang.android.energy.bean;

import java.io.Serializable;

public class EnergyAdParams implements Serializable {
}

/*
 * Result of the fullscreen-ad request, adding the ad payload to BaseResult's fields.
 */
package com.eldarix.happypingpang.android.platform.api;

import com.eldarix.happypingpang.android.main.BaseResult;

import java.io.Serializable;

public class SplashAdResult extends BaseResult implements Serializable {

    public SplashAdData data;

}

/*
 * Payload of a SplashAdResult, carrying the list of splash ad entries.
 */
package com.eldarix.happypingpang.android.platform.api;

import com.eldarix.happypingpang.android.platform.bean.SplashAdBean;

import java.io.Serializable;
import java.util.ArrayList;

public class SplashAdData implements Serializable{
    public ArrayList<SplashAdBean> photos;
}

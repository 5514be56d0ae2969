/*
 * Response of timeSync: BaseResult plus an int data value.
 */
package com.eldarix.happypingpang.android.energy.bean;

import com.eldarix.happypingpang.android.main.BaseResult;

public class TimeSyncResponse extends BaseResult {

    public int data;
}

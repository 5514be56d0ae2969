/*
 * Response of recentRecords: BaseResult plus a list of EnergyBean records.
 */
package com.eldarix.happypingpang.android.energy.bean;

import com.eldarix.happypingpang.android.main.BaseResult;

import java.util.List;

public class EnergyRecentRecordsResponse extends BaseResult {

    public List<EnergyBean> data;
}

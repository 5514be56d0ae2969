/*
 * Response of sumRecord and todayRecord: BaseResult plus one EnergyBean.
 */
package com.eldarix.happypingpang.android.energy.bean;

import com.eldarix.happypingpang.android.main.BaseResult;

public class EnergyBeanResponse extends BaseResult {

    public EnergyBean data;
}

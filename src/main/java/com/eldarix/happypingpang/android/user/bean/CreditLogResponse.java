package com.eldarix.happypingpang.android.user.bean;

import com.eldarix.happypingpang.android.main.BaseResult;

/**
 * Response type for UserAPI.creditLog: BaseResult's common fields plus a CreditLogBean under data,
 * which is null until set.
 */
public class CreditLogResponse extends BaseResult {

    private CreditLogBean data;

    public CreditLogBean getData() {
        return data;
    }

    public void setData(CreditLogBean data) {
        this.data = data;
    }
}

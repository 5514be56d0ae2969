package com.eldarix.happypingpang.android.user.bean;

import com.eldarix.happypingpang.android.main.BaseResult;

/**
 * Response type for UserAPI.getUserInfo: BaseResult's fields plus a UserInfoTotalBean under data,
 * which is null until set.
 */
public class UserInfoResponse extends BaseResult {
    private UserInfoTotalBean data;

    public UserInfoTotalBean getData() {
        return data;
    }

    public void setData(UserInfoTotalBean data) {
        this.data = data;
    }

}

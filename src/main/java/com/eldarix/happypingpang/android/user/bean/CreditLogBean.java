package com.eldarix.happypingpang.android.user.bean;

import java.util.List;

/**
 * The coin balance and its change log.
 */
public class CreditLogBean {

    private CreditBean credit;
    private List<DetailBean> detail;

    public CreditBean getCredit() {
        return credit;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }
}

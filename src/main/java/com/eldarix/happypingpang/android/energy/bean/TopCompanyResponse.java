/*
 * Response of getTopCompany; unlike the other responses it does not extend BaseResult and holds
 * only the nested TopCompany strings.
 */
package com.eldarix.happypingpang.android.energy.bean;

public class TopCompanyResponse {

    public TopCompany data;

    public static class TopCompany{
        public String todayCompanyName;
        public String todayCompanySwing;
        public String yesterdayCompanyName;
        public String yesterdayCompanySwing;
    }
}

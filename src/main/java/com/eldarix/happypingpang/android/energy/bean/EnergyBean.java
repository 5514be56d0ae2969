/*
 * One user's energy record, used by sumRecord, todayRecord and recentRecords, with every value
 * kept as a string.
 */
package com.eldarix.happypingpang.android.energy.bean;

public class EnergyBean {

    public String user_id;
    public String calorie;
    public String coins;
    public String duration;
    public String juggling;
    public String swing;
    public String speed;
    public String date;
}

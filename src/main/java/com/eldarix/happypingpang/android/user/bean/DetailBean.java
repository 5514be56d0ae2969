/*
 * One credit log entry. The balance before the change is a String, the credit and point changes
 * are ints, and the time stays an unparsed String. The accessors are plain getters and setters
 * with no checks.
 */
package com.eldarix.happypingpang.android.user.bean;

public class DetailBean {

    private String before_credit;
    /**
     * As an int, this defaults to 0 when never set, so a missing value looks the same as a real
     * zero change.
     */
    private int change_credit;
    private int change_points;
    private String name;
    private String time;

    public String getBefore_credit() {
        return before_credit;
    }

    public void setBefore_credit(String before_credit) {
        this.before_credit = before_credit;
    }

    public int getChange_credit() {
        return change_credit;
    }

    public void setChange_credit(int change_credit) {
        this.change_credit = change_credit;
    }

    public int getChange_points() {
        return change_points;
    }

    public void setChange_points(int change_points) {
        this.change_points = change_points;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

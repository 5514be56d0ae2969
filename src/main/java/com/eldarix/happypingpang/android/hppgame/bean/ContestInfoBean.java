/*
 * Holds one contest's details as strings, plus its list of stages, and shortens its dates for
 * display.
 */
package com.eldarix.happypingpang.android.hppgame.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ContestInfoBean {

    public String arena;
    public String scheduled_end_date;
    public String enroll_cost;
    public String mode;
    public String scheduled_start_date;
    public String name;
    public String misc;
    public String id;
    public String gender;
    public ArrayList<String> scheme;//比赛阶段

    /**
     * Turns "2016-05-03" into "05月03日", dropping the year; unparsable text is logged and gives an
     * empty string. The parse ignores extra text after the date, such as a time.
     */
    public String niceDate(String source){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat t = new SimpleDateFormat("MM月dd日");
        try {
            return t.format(s.parse(source));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

}

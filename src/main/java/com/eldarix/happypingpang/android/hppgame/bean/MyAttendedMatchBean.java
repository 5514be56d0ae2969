/*
 * Holds a match with its list of contests, each carrying its own payment records, and formats
 * dates for display. isNew is a boxed Boolean, so it can be null as well as true or false.
 */
package com.eldarix.happypingpang.android.hppgame.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyAttendedMatchBean {

    public String prefix;
    public String category;
    public String placard;
    public String scheduledEndDate;
    public String region;
    public String scheduledStartDate;
    public String status;
    public String id;
    public int enrollNum;
    public String name;
    public ArrayList<Contest> contests;
    public Boolean isNew;

    public class Contest {
        public String enroll_cost;
        public String gameCategory;
        public String scheduled_end_date;
        public String suitable;
        public String scheduled_start_date;
        public String name;
        public ArrayList<String> scheme;
        public ArrayList<Pay> pay;
        public String status;
        public String gender;
        public String enroll_verify;
        public String mode;
        public String reason;
        public int id ;
    }

    public class Pay {
        public String trade_no;
        public String payment_type;
        public String enrollment_id;

    }

    /**
     * Turns "2016-05-03" into "2016年05月03日"; any failure is logged and gives an empty string.
     */
    public String niceDate(String source){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat t = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            return t.format(s.parse(source));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

/*
 * Holds one listed match with its dates, enrollment count, photos and a local enrolled flag that
 * starts false, and converts its dates for display.
 */
package com.eldarix.happypingpang.android.hppgame.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MatchItemBean {


    public String status;//比赛状态
    public String placard;
    public int id ;
    public String category;
    public int enrollNum;
    public String scheduledStartDate;
    public String scheduledEndDate;
    public String region;
    public String name;
    public String arena;
    public int focus;
    public Photos photos;
    public String prefix;

    public boolean enrolled  = false;

    public class Photos {
        public int count ;
        public ArrayList<String> detail ;
    }

    /**
     * Counts whole days from today to scheduledStartDate: both dates are set to local midnight,
     * the difference is divided by a day's milliseconds, and negative results are clamped to 0.
     */
    public int niceFromNow(){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar c1 = Calendar.getInstance();
            // Appending "" turns a null date into the text "null", which fails to parse, so a
            // missing date ends in the catch and returns 0.
            c1.setTime(s.parse(scheduledStartDate + ""));
            Calendar c2 = Calendar.getInstance();
            c2.setTime(s.parse(s.format(c2.getTime())));
            final int diff = (int) ((c1.getTimeInMillis() - c2.getTimeInMillis()) / (24 * 60 * 60 * 1000));
            if(diff < 0 ){
                return 0;
            }
            return diff ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Turns "2016-05-03" into "2016年05月03日"; it catches any Exception, not only ParseException, so
     * every failure gives an empty string.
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

/*
 * Holds a game's summary fields and works out how many days remain until its start date.
 */
package com.eldarix.happypingpang.android.hppgame.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SimpleGameBean {
    public String phone ;
    public String arena ;
    public String category ;
    public int appNum ;
    public String contact ;
    public int enrollNum ;
    public String scheduled_start_date ;
    public String scheduled_end_date ;
    public String status ;
    public String name ;
    public SimpleUserBean creator ;
    public String description ;
    public int focus;

    /**
     * Returns whole days from today to scheduled_start_date, e.g. 7 for a start one week ahead; a
     * null, past, same-day or unparsable date gives 0.
     */
    public int niceFromNow(){
        if (scheduled_start_date == null) {
            return 0;
        }
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(s.parse(scheduled_start_date));
            Calendar c2 = Calendar.getInstance();
            // Running now through the day-only format resets it to local midnight, so the
            // difference counts calendar days rather than partial ones.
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
}

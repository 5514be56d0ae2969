/*
 * Holds one match's full detail: its game, contests, bulletin headers, photos and replies. It adds
 * helpers that turn raw cost, date and timestamp strings into display values. niceFromNow reads
 * the game field, while the other helpers work only on the string passed in, and each one falls
 * back to 0 or an empty string on unreadable input.
 */
package com.eldarix.happypingpang.android.hppgame.bean;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MatchDetailBean {
    public SimpleGameBean game;
    public ArrayList<Contest> contests;
    public ArrayList<Bulletin> bulletins;
    public Photo photos ;
    public GameRepliesBean replies;

    public class Photo {
        public int count ;
        public ArrayList<String> detail ;
    }

    public class Count {
        public int app ;
        public int all ;
    }

    public class Contest {
        public Count count ;
        public int id ;
        public String name ;
        public String status ;
        public String mode ;
        public String gender;
        public String scheduled_start_date ;
        public String scheduled_end_date ;
        public String enroll_cost ;
        public ArrayList<String> scheme ;
        public ArrayList<String> members ;
        public String suitable;
        public String enroll_verify;
        public String reason;//报名失败的原因
    }

    public class Bulletin {
        public String title ;
        public int id ;
    }

    /**
     * Reads an enrollment cost, cents included ("25.50"). Empty, null or non-numeric text all
     * give 0, so 0 can also mean the cost was unreadable.
     */
    public static float needPay(String cost){
        if(!TextUtils.isEmpty(cost)){
            try {
                return Float.parseFloat(cost);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Turns "2016-05-03" into "2016年05月03日"; empty or null input returns an empty string before
     * any parsing, and so does unparsable text.
     */
    public String niceDate(String source) {
        if(TextUtils.isEmpty(source)){
            return "";
        }
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat t = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            return t.format(s.parse(source));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Counts whole days from today to the game's start, e.g. a start of "2016-05-10" seen on
     * 2016-05-03 gives 7; a start that is today, past, missing or unparsable gives 0.
     */
    public int niceFromNow(){
        if(game == null || TextUtils.isEmpty(game.scheduled_start_date)){
            return 0;
        }
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(s.parse(game.scheduled_start_date));
            Calendar c2 = Calendar.getInstance();
            // Formatting and reparsing now drops the time of day, so both calendars sit at local
            // midnight; without it a start tomorrow seen at noon would give 0.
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
     * Reads source as Unix seconds and shows "HH:mm" when it falls on today's local date, else
     * "yyyy-MM-dd"; null or non-numeric text gives an empty string.
     */
    public String niceCommentTime(String source) {

        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat t = new SimpleDateFormat("HH:mm");
        SimpleDateFormat n = new SimpleDateFormat("yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();
        try {
            long time = Long.valueOf(source) * 1000;
            calendar.setTimeInMillis(time);
        } catch (Exception e) {
            return "";
        }

        String dateString = "";
        // Years outside 201 to 2999 leave the empty string.
        if (calendar.get(Calendar.YEAR) > 200 && calendar.get(Calendar.YEAR) < 3000) {
            String currentTime = s.format(Calendar.getInstance().getTime());
            String dateTime = s.format(calendar.getTime());
            // Equal day strings mean the same local calendar day, not merely a time within 24
            // hours.
            if (currentTime.equals(dateTime)) {
                dateString = t.format(calendar.getTime());
            } else {
                dateString = n.format(calendar.getTime());
            }
        }
        return dateString;
    }
}

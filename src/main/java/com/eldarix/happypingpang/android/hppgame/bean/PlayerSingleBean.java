/*
 * Holds one single player's entry (identity, rank, amount and creation time) with a helper for
 * short dates.
 */
package com.eldarix.happypingpang.android.hppgame.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class PlayerSingleBean {

    public String user_id;
    public String enroll_type;
    public String rank;
    public String gender;
    public String avatar;
    public int amount;
    public String name;
    public String realname;
    public String created;
    public String nickname;

    /**
     * Turns "2016-05-03 14:07:59" into "05-03"; a date that lacks the time part does not parse and
     * gives an empty string.
     */
    public String niceDate(String source){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat t = new SimpleDateFormat("MM-dd");
        try {
            return t.format(s.parse(source));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}

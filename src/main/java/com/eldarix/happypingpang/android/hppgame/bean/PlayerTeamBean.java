/*
 * Holds one team entry with its members, spend and appearance count, and shortens timestamps to
 * month and day. Both classes implement Serializable. Member is an inner class, so serializing a
 * Member also serializes its enclosing PlayerTeamBean.
 */
package com.eldarix.happypingpang.android.hppgame.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PlayerTeamBean implements Serializable{
    public String realname;
    public String gender;
    public String enroll_type;
    public String avatar;
    public String rank;
    public String user_id;
    public String app_count;//出场次数
    public String created;
    public int amount;//花费
    public ArrayList<Member> members;
    public String colony_name;//我的可能参赛补充信息

    public class Member implements Serializable{
        public String realname;
        public String enroll_type;
        public String avatar;
        public String user_id;
        public String gender;
        public String name;
        public int credit;
    }
    /**
     * Turns "2016-05-03 14:07:59" into "05-03"; unparsable text is logged and gives an empty
     * string.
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

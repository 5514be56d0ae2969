/*
 * Holds a bulletin's title, content and creation time together with the game it belongs to, and
 * reformats the bulletin's timestamp for display.
 */
package com.eldarix.happypingpang.android.hppgame.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class BulletinDetailBean {
    public SimpleGameBean game_info ;
    public Bulletin bulletin ;


    public class Bulletin {
        public String title ;
        public String content ;
        public String created;
    }


    /**
     * Turns "2016-05-03 14:07:59" into "2016年05月03日 14:07", dropping the seconds; text that fails
     * to parse is logged and gives an empty string.
     */
    public String niceDate(String source){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat t = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        try {
            return t.format(s.parse(source));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}

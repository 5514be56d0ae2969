/*
 * Holds one comment on a game: its ids, text, flags kept as strings, creation time and the user
 * who posted it.
 */
package com.eldarix.happypingpang.android.hppgame.bean;

public class GameCommentSummaryBean {

    public int id ;
    public String liaoba_id ;
    public String topic_id;
    public String user_id;
    public String content;
    public String has_sensitive;
    public String is_deleted;
    public String created;
    public SimpleUserBean user_info;
}

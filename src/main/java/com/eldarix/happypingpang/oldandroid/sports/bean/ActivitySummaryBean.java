/*
 * Serializable holder of a shorter set of activity fields with the implicit no-argument
 * constructor; every field stays null or zero until something assigns it.
 */
package com.eldarix.happypingpang.oldandroid.sports.bean;

import java.io.Serializable;

public class ActivitySummaryBean implements Serializable{
	public String id;
	public String title;
	public String status;
	public double start_time;
	public double created;
	public int user_id;
	public int stadium_id;
	public int sports;
	public String location;
    public String description;
    public int follow_num;
    public int comment_num;
    public long region;
    public SimpleUserBean creator;
    public String address;
    public String avatar;
}

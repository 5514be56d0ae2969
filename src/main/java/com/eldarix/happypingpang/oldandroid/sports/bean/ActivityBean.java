/*
 * Serializable holder of one activity's data, with its creator, followers and stadium; the
 * constructor sets only the id, and every other public field keeps its Java default until
 * assigned.
 */
package com.eldarix.happypingpang.oldandroid.sports.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityBean implements Serializable{
	public boolean followed;
	public ArrayList<SimpleUserBean> followers;
	public double start_time;
	public double created;
	public String address;
	public String description;
	public String status;
	public String title;
	public String location;
	public int comment_num;
	public int user_id;
	public SimpleUserBean creator;
	public int follow_num;
	public int browse_num;
	public String id;
	public StadiumBean stadium;
	public int sports;
	public int statium_id;
	public ActivityBean(String id){
		this.id=id;
	}
}

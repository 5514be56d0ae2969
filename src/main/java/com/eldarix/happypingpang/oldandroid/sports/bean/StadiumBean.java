/*
 * Serializable holder of one stadium's details, such as name, rating, hours, address, telephone
 * and usage count, all in public fields with Java defaults.
 */
package com.eldarix.happypingpang.oldandroid.sports.bean;

import java.io.Serializable;

public class StadiumBean implements Serializable{
	public int id;
	public String name;
	public int type;
	public String overall_rating;
	public int user_id;
	public long region;
	public String shop_hours;
	public String address;
	public String thumb_path;
	public String location;
	public long created;
	public String telephone;
	public int used_num;
	public int sports;
}

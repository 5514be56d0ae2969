/*
 * Extends the base tribune item with a user, show and creation times as strings, an introduction,
 * a reply count string, image strings, and delete and stick permissions. It is built only through
 * its copy constructor.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

public class DTOTribuneItem extends DTOTribuneItemBase{
	private DTOTribuneItemUser user;
	private String show_time;
	private String introduction;
	
	private String created;
	private String num_of_reply;
	private List<String> images;
	/**
	 * can_delete is an int, unlike the boolean can_stick, so it is read as a number rather than as
	 * a flag.
	 */
	private int can_delete;
	private boolean can_stick;
	/**
	 * Copies the base-class part of it and the fields declared here.
	 */
	public DTOTribuneItem(DTOTribuneItem it){
		// Declaring only this constructor removes Java's implicit no-argument one; super(it)
		// copies the base fields before the fields below.
		super(it);
		this.user = it.user;
		this.show_time = it.show_time;
		this.introduction = it.introduction;
		this.created = it.created;
		this.num_of_reply = it.num_of_reply;
		// The images list and the user object are shared rather than copied, so changing either
		// through the copy also changes the source item.
		this.images = it.images;
		this.can_delete = it.can_delete;
		this.can_stick = it.can_stick;
	}
	public String getShow_time() {
		return show_time;
	}
	public void setShow_time(String show_time) {
		this.show_time = show_time;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getNum_of_reply() {
		return num_of_reply;
	}
	public void setNum_of_reply(String num_of_reply) {
		this.num_of_reply = num_of_reply;
	}
	public List<String> getImages() {
		return images;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public int getCan_delete() {
		return can_delete;
	}
	public void setCan_delete(int can_delete) {
		this.can_delete = can_delete;
	}
	public boolean isCan_stick() {
		return can_stick;
	}
	public void setCan_stick(boolean can_stick) {
		this.can_stick = can_stick;
	}
	public DTOTribuneItemUser getUser() {
		return user;
	}
	public void setUser(DTOTribuneItemUser user) {
		this.user = user;
	}
	
}

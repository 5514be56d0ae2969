package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

/**
 * The only constructor takes an existing item, so there is no no-argument construction.
 */
public class DTOTribuneItem extends DTOTribuneItemBase{
	private DTOTribuneItemUser user;
	private String show_time;
	private String introduction;
	
	private String created;
	private String num_of_reply;
	private List<String> images;
	private int can_delete;
	private boolean can_stick;
	/**
	 * Only the base-class part of it is copied. user, show_time, introduction, created,
	 * num_of_reply, images, can_delete and can_stick keep their defaults (null, 0, false).
	 */
	public DTOTribuneItem(DTOTribuneItem it){
		super(it);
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

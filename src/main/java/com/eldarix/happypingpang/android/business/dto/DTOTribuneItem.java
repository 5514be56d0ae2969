/*
 * Extends DTOTribuneItemBase with display and permission fields: show and creation times, the
 * reply count as a string, a list of image strings, an introduction, delete and stick permissions
 * and the posting user. Its only constructor copies another DTOTribuneItem, so every instance
 * starts from an existing one.
 */
package com.eldarix.happypingpang.android.business.dto;

import java.util.List;

public class DTOTribuneItem extends DTOTribuneItemBase {

	/**
	 * There is no no-argument constructor, so every instance copies an existing item. The base
	 * part is passed on and the fields declared here are copied as well.
	 */
	public DTOTribuneItem(DTOTribuneItem base) {
		// Passing null ends in an exception, since the source is dereferenced to copy its fields.
		super(base);
		// The source's private fields can be read directly because Java grants private access per
		// class, not per instance.
		this.show_time = base.show_time;
		this.created = base.created;
		this.num_of_reply = base.num_of_reply;
		// The images list and the user object are shared with the source rather than duplicated,
		// so adding an image to the copy's list also changes the original's; the strings, int and
		// boolean stay independent because they are immutable or primitive.
		this.images = base.images;
		this.introduction = base.introduction;
		this.can_delete = base.can_delete;
		this.can_stick = base.can_stick;
		this.user = base.user;
	}

	private String                show_time;
	private String                created;
	private String                num_of_reply;
	private List<String>          images;
	private String                introduction;
	/**
	 * Delete permission is an int while stick permission is a boolean, so callers compare a number
	 * for one and test a flag for the other.
	 */
	private int                   can_delete;
	private boolean               can_stick;               // 是否可置顶
	private DTOTribuneItemUser    user;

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

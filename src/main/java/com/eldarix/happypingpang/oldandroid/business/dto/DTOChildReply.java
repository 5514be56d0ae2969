package com.eldarix.happypingpang.oldandroid.business.dto;

/**
 * A reply inside a floor. The ref_* fields name the user replied to; the ref_reply_floor_* fields
 * name the floor's author. Two child replies are equal when their ids are.
 */
public class DTOChildReply {
	private String id;
	private String user_id;
	private String user_name;
	private String content;
	private String ref_user_id;
	private String ref_user_nickname;
	private String ref_reply_floor_userId;
	private String ref_reply_floor_nickname;

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getContent() {
		return content;
	}

	public String getRef_user_id() {
		return ref_user_id;
	}

	public String getRef_user_nickname() {
		return ref_user_nickname;
	}

	public String getRef_reply_floor_userId() {
		return ref_reply_floor_userId;
	}

	public String getRef_reply_floor_nickname() {
		return ref_reply_floor_nickname;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DTOChildReply)) {
			return false;
		}
		return id != null && id.equals(((DTOChildReply) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}

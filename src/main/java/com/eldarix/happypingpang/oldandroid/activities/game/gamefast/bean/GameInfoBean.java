package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

import java.io.Serializable;

/**
 * The game of a fast game: contact, bulletin, creator, enrolment count, region and tag.
 */
public class GameInfoBean implements Serializable {
	private String id;
	private String name;
	private String contact;
	private String phone;
	private String bulletin;
	private String bulletin_id;
	private String creator;
	private int enrollNum;
	private boolean close;
	private RegionText regionText;
	public TagBean tag;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContact() {
		return contact;
	}

	public String getPhone() {
		return phone;
	}

	public String getBulletin() {
		return bulletin;
	}

	public String getBulletin_id() {
		return bulletin_id;
	}

	public String getCreator() {
		return creator;
	}

	public int getEnrollNum() {
		return enrollNum;
	}

	public void setEnrollNum(int enrollNum) {
		this.enrollNum = enrollNum;
	}

	public boolean isClose() {
		return close;
	}

	public RegionText getRegionText() {
		return regionText;
	}

	/**
	 * Where the game is held.
	 */
	public static class RegionText implements Serializable {
		private String district;

		public String getDistrict() {
			return district;
		}
	}
}

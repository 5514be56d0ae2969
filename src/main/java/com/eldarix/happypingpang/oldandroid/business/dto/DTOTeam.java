package com.eldarix.happypingpang.oldandroid.business.dto;

/**
 * A team of a contest with its leader.
 */
public class DTOTeam {
	private String id;
	private String name;
	private String logo;
	private String cityText;
	private Leader leader;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getCityText() {
		return cityText;
	}

	public Leader getLeader() {
		return leader;
	}

	/**
	 * The team leader as the team list sends it.
	 */
	public static class Leader {
		private String nickname;
		private String avatar;

		public String getNickname() {
			return nickname;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}

package com.eldarix.happypingpang.oldandroid.news;

import java.util.List;

/**
 * The reply list of a news item as /external/news/getReplyList answers it: one page of replies,
 * the total, the news header and the good/nonsense votes.
 */
public class Comments {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private int total;
		private Detail detail;
		private Viewpoint viewpoint;
		private List<ListItem> list;

		public int getTotal() {
			return total;
		}

		public Detail getDetail() {
			return detail;
		}

		public Viewpoint getViewpoint() {
			return viewpoint;
		}

		public List<ListItem> getList() {
			return list;
		}
	}

	/**
	 * The news item the replies belong to.
	 */
	public static class Detail {
		private String title;
		private String created;
		private String views;

		public String getTitle() {
			return title;
		}

		public String getCreated() {
			return created;
		}

		public String getViews() {
			return views;
		}
	}

	/**
	 * Vote counts; touType is the user's own vote: -1 none, 1 good, 2 nonsense.
	 */
	public static class Viewpoint {
		private int good;
		private int nonsense;
		private int touType = -1;

		public int getGood() {
			return good;
		}

		public void setGood(int good) {
			this.good = good;
		}

		public int getNonsense() {
			return nonsense;
		}

		public void setNonsense(int nonsense) {
			this.nonsense = nonsense;
		}

		public int getTouType() {
			return touType;
		}

		public void setTouType(int touType) {
			this.touType = touType;
		}
	}

	/**
	 * One reply; supp counts its supports and isSupp tells whether this user gave one.
	 */
	public static class ListItem {
		private String id;
		private String userId;
		private String username;
		private String avatar;
		private String city;
		private String time;
		private String content;
		private int supp;
		private boolean isSupp;

		public String getId() {
			return id;
		}

		public String getUserId() {
			return userId;
		}

		public String getUsername() {
			return username;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getCity() {
			return city;
		}

		public String getTime() {
			return time;
		}

		public String getContent() {
			return content;
		}

		public int getSupp() {
			return supp;
		}

		public void setSupp(int supp) {
			this.supp = supp;
		}

		public boolean isSupp() {
			return isSupp;
		}

		public void setSupp(boolean isSupp) {
			this.isSupp = isSupp;
		}
	}
}

/*
 * One user under a tag: an id, plus nested match counts and profile info.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

public class TagUserBean {
	public UserMatch match;
	public UserInfo info;
	public String id;

	/**
	 * This is a non-static inner class, so creating one needs an enclosing TagUserBean instance.
	 */
	public class UserMatch {
		/**
		 * The counts are ints and are 0 when not filled.
		 */
		public int win;
		public int total;
		public int lose;
	}

	public class UserInfo {
		public String city;
		public String nickname;
		public String state;
		public String zone;
		public String img;
		public String name;
		public String sex;
		public String amount;
	}
}

package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

import java.util.List;

/**
 * Recent partners returned by the get-friends request.
 */
public class GetFriendsResponse {
	private List<FriendBean> data;

	public List<FriendBean> getData() {
		return data;
	}
}

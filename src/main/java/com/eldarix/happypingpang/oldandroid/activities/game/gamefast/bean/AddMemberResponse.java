package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

import java.util.List;

/**
 * Members returned by the add-member request.
 */
public class AddMemberResponse {
	private List<UserBean> data;

	public List<UserBean> getData() {
		return data;
	}
}

/*
 * Response wrapper whose payload is a single DTOTeamMemberList object; data stays null until set.
 */
package com.eldarix.happypingpang.android.business.dto;

public class ResultGetTeamMembersList extends DTOBase {
	
	private DTOTeamMemberList data;

	/**
	 * 数据部分
	 */
	public DTOTeamMemberList getData() {
		return data;
	}

	/**
	 * 数据部分
	 */
	public void setData(DTOTeamMemberList data) {
		this.data = data;
	}
}

/*
 * Carries one DTOTeamMemberList as data beside the inherited code and message.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

public class ResultGetTeamMembersList extends DTOBase {
	private DTOTeamMemberList data;

	public DTOTeamMemberList getData() {
		return data;
	}

	public void setData(DTOTeamMemberList data) {
		this.data = data;
	}

}

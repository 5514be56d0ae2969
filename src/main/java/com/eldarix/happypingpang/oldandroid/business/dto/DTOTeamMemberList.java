package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

/**
 * The members of one team.
 */
public class DTOTeamMemberList {
	private List<DTOMember> members;

	public List<DTOMember> getMembers() {
		return members;
	}
}

/*
 * Its data is a list of DTOTeam entries, with status coming from the inherited isOk.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

public class ResultGetTeamList extends DTOBase {
	private List<DTOTeam> data;

	public List<DTOTeam> getData() {
		return data;
	}

	public void setData(List<DTOTeam> data) {
		this.data = data;
	}


	

}

/*
 * Its data is a list of DTOGameType entries, which stays null until it is set.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

public class ResultGetGameType extends DTOBase {

	
	private List<DTOGameType> data;

	public List<DTOGameType> getData() {
		return data;
	}

	public void setData(List<DTOGameType> data) {
		this.data = data;
	}

}

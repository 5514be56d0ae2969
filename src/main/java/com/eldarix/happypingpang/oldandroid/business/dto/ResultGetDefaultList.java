/*
 * Its data is a DTOTribune holding channels, hot entries and the item list.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

public class ResultGetDefaultList extends DTOBase {
	private DTOTribune data;

	public DTOTribune getData() {
		return data;
	}

	public void setData(DTOTribune data) {
		this.data = data;
	}

}

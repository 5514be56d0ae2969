/*
 * Carries a DTOChannels as data, with status checked through the inherited isOk.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

public class ResultGetAllChannel extends DTOBase {
	private DTOChannels data;

	public DTOChannels getData() {
		return data;
	}

	public void setData(DTOChannels data) {
		this.data = data;
	}

}

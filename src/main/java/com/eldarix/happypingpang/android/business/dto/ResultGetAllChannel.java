/*
 * Response wrapper whose payload is a DTOChannels object holding four channel item lists.
 */
package com.eldarix.happypingpang.android.business.dto;

public class ResultGetAllChannel extends DTOBase {

	private DTOChannels data;

	/**
	 * 数据
	 */
	public DTOChannels getData() {
		return data;
	}

	/**
	 * 数据
	 */
	public void setData(DTOChannels data) {
		this.data = data;
	}
	
	
}

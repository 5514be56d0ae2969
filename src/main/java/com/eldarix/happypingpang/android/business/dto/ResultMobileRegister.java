/*
 * Response wrapper whose payload is one DTORegister object, stored and returned as given.
 */
package com.eldarix.happypingpang.android.business.dto;

public class ResultMobileRegister extends DTOBase {
	private DTORegister data;
	/**
	 * 数据
	 */
	public DTORegister getData() {
		return data;
	}
	/**
	 * 数据
	 */
	public void setData(DTORegister data) {
		this.data = data;
	}
	
	
}

/*
 * Carries one DTORegister as data beside the inherited status fields.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

public class ResultMobileRegister extends DTOBase {
	private DTORegister data;

	public DTORegister getData() {
		return data;
	}

	public void setData(DTORegister data) {
		this.data = data;
	}
	

}

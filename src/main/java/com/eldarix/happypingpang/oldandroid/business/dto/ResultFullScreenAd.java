/*
 * Carries one DTOFullScreenAd as data beside the inherited code and message.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

public class ResultFullScreenAd extends DTOBase {
	private DTOFullScreenAd data;

	public DTOFullScreenAd getData() {
		return data;
	}

	public void setData(DTOFullScreenAd data) {
		this.data = data;
	}

}

/*
 * Response wrapper adding a DTOFullScreenAd payload, holding the photo list, to DTOBase; data
 * stays null until set.
 */
package com.eldarix.happypingpang.android.business.dto;

public class ResultFullScreenAd extends DTOBase {
	private DTOFullScreenAd data;

	/**
	 * 数据部分
	 */
	public DTOFullScreenAd getData() {
		return data;
	}

	/**
	 * 数据部分
	 */
	public void setData(DTOFullScreenAd data) {
		this.data = data;
	}
}

package com.eldarix.happypingpang.android.guess2.dto;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;

/**
 * Response wrapper whose data field holds the DTOComments payload.
 */
public class ResultComments extends DTOBase {

	private DTOComments data;

	/**
	 * @return the data
	 */
	public DTOComments getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(DTOComments data) {
		this.data = data;
	}
	
	
}

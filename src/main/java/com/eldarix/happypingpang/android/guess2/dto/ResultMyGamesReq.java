package com.eldarix.happypingpang.android.guess2.dto;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;

/**
 * Response wrapper whose data field holds the DTOMyGame payload.
 */
public class ResultMyGamesReq extends DTOBase {

	private DTOMyGame data;

	/**
	 * @return the data
	 */
	public DTOMyGame getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(DTOMyGame data) {
		this.data = data;
	}

}

package com.eldarix.happypingpang.android.guess2.dto;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;

/**
 * Response wrapper whose data field holds the DTOPastGame payload.
 */
public class ResultPastGame extends DTOBase {

	private DTOPastGame data;

	/**
	 * @return the data
	 */
	public DTOPastGame getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(DTOPastGame data) {
		this.data = data;
	}

}

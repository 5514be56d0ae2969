package com.eldarix.happypingpang.android.guess2.dto;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;

/**
 * Response wrapper whose data field holds the DTOPoint payload.
 */
public class ResultHappyCoins extends DTOBase {
	
	 private DTOPoint data;

	/**
	 * @return the data
	 */
	public DTOPoint getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(DTOPoint data) {
		this.data = data;
	}
	 
}

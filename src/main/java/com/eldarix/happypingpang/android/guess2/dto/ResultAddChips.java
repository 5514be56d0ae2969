/*
 * Response wrapper that adds a DTOCoinType payload to the fields it inherits from DTOBase.
 */
package com.eldarix.happypingpang.android.guess2.dto;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;

public class ResultAddChips extends DTOBase {
	private DTOCoinType data;

	public DTOCoinType getData() {
		return data;
	}

	public void setData(DTOCoinType data) {
		this.data = data;
	}

}

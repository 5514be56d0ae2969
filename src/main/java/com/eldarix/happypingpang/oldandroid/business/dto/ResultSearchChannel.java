/*
 * Its data is a list of DTOChannelItem entries, the same shape as ResultGetMyLiaoba.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

public class ResultSearchChannel extends DTOBase {
	private List<DTOChannelItem> data;

	public List<DTOChannelItem> getData() {
		return data;
	}

	public void setData(List<DTOChannelItem> data) {
		this.data = data;
	}

}

package com.eldarix.happypingpang.android.business.dto;

import java.util.List;

/**
 * Response wrapper whose payload is a bare list of DTOChannelItem, stored and returned by
 * reference.
 */
public class ResultSearchChannel extends DTOBase {
	private List<DTOChannelItem> data;

	/**
	 * 数据
	 */
	public List<DTOChannelItem> getData() {
		return data;
	}

	/**
	 * 数据
	 */
	public void setData(List<DTOChannelItem> data) {
		this.data = data;
	}
	
}

/*
 * Its data is a list of DTOChannelItem entries, the same shape as ResultSearchChannel.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

public class ResultGetMyLiaoba extends DTOBase {
	private List<DTOChannelItem> data;

	public List<DTOChannelItem> getData() {
		return data;
	}

	public void setData(List<DTOChannelItem> data) {
		this.data = data;
	}

}

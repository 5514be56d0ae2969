/*
 * Response wrapper whose payload is one DTODetailChildReply, a floor reply with its child replies.
 */
package com.eldarix.happypingpang.android.business.dto;

public class ResultGetChildReplies extends DTOBase {
	
	private DTODetailChildReply data;

	public DTODetailChildReply getData() {
		return data;
	}

	public void setData(DTODetailChildReply data) {
		this.data = data;
	}

}

/*
 * Carries one DTODetailChildReply as data alongside the inherited status code and message.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

public class ResultGetChildReplies extends DTOBase {
	private DTODetailChildReply data;

	public DTODetailChildReply getData() {
		return data;
	}

	public void setData(DTODetailChildReply data) {
		this.data = data;
	}

}

/*
 * Carries a list of DTOReply as data; unlike DTOTopic, it does no filtering of deleted replies.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

public class ResultGetOwnerReply extends DTOBase {
	private List<DTOReply> data;

	public List<DTOReply> getData() {
		return data;
	}

	public void setData(List<DTOReply> data) {
		this.data = data;
	}

}

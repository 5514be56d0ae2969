/*
 * Response wrapper carrying a bare list of DTOReply; unlike DTOTopic.getReplies, nothing here
 * filters out deleted replies.
 */
package com.eldarix.happypingpang.android.business.dto;

import java.util.List;

public class ResultGetOwnerReply extends DTOBase {
	private List<DTOReply> data;

	/**
	 * 数据
	 */
	public List<DTOReply> getData() {
		return data;
	}

	/**
	 * 数据
	 */
	public void setData(List<DTOReply> data) {
		this.data = data;
	}
}

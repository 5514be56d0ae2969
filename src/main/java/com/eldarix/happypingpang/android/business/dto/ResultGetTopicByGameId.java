/*
 * Response wrapper carrying a DTOTopic, so replies read through getData().getReplies() come back
 * without deleted ones.
 */
package com.eldarix.happypingpang.android.business.dto;

public class ResultGetTopicByGameId extends DTOBase {
	
	private DTOTopic data;

	/**
	 * 数据
	 */
	public DTOTopic getData() {
		return data;
	}

	/**
	 * 数据
	 */
	public void setData(DTOTopic data) {
		this.data = data;
	}
}

/*
 * Its data is a DTOTopic, whose getReplies leaves out deleted replies.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

public class ResultGetTopicByGameId extends DTOBase {
	private DTOTopic data;

	public DTOTopic getData() {
		return data;
	}

	public void setData(DTOTopic data) {
		this.data = data;
	}

}

/*
 * Response DTO holding the message channels as a map from string key to MessageChannelBean;
 * LinkedHashMap keeps iteration in insertion order.
 */
package com.eldarix.happypingpang.android.message.bean;

import com.eldarix.happypingpang.android.business.dto.DTOBase;

import java.util.LinkedHashMap;

public class MessageChannelsResponse extends DTOBase {
	private LinkedHashMap<String, MessageChannelBean> data;

	public LinkedHashMap<String, MessageChannelBean> getData() {
		return data;
	}

	public void setData(LinkedHashMap<String, MessageChannelBean> data) {
		this.data = data;
	}
}

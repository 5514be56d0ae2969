package com.eldarix.happypingpang.oldandroid.message.bean;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;

import java.util.List;

/**
 * News messages, one page.
 */
public class MessageNewsResponse extends DTOBase {
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * One page of messages and the total count the server holds.
	 */
	public static class Data {
		private int count;
		private List<NewsMessageBean> list;

		public int getCount() {
			return count;
		}

		public List<NewsMessageBean> getList() {
			return list;
		}
	}
}

/*
 * Holds four lists of DTOChannelItem in one object, each stored and returned by reference through
 * plain getters and setters, and each null until set. Under JavaBeans naming the myChannel list is
 * exposed as a property called channel, because its accessors are getChannel and setChannel.
 */
package com.eldarix.happypingpang.android.business.dto;

import java.util.List;

public class DTOChannels {
	
	/**
	 * 我的频道
	 */
	private List<DTOChannelItem> myChannel;
	
	/**
	 * 聊吧
	 */
	private List<DTOChannelItem> liaoba;
	
	/**
	 * 作者
	 */
	private List<DTOChannelItem> authors;
	
	/**
	 * 城市
	 */
	private List<DTOChannelItem> cities;

	/**
	 * 我的频道
	 * @return
	 */
	public List<DTOChannelItem> getChannel() {
		// The caller gets the stored list itself, so adding to it changes this object's contents.
		return myChannel;
	}

	/**
	 * 我的频道
	 */
	public void setChannel(List<DTOChannelItem> channel) {
		this.myChannel = channel;
	}

	/**
	 * 聊吧
	 * @return
	 */
	public List<DTOChannelItem> getLiaoba() {
		return liaoba;
	}

	/**
	 * 聊吧
	 */
	public void setLiaoba(List<DTOChannelItem> liaoba) {
		this.liaoba = liaoba;
	}

	/**
	 * 作者
	 */
	public List<DTOChannelItem> getAuthors() {
		return authors;
	}

	/**
	 * 作者
	 */
	public void setAuthors(List<DTOChannelItem> authors) {
		this.authors = authors;
	}

	/**
	 * 城市
	 */
	public List<DTOChannelItem> getCities() {
		return cities;
	}

	/**
	 * 城市
	 */
	public void setCities(List<DTOChannelItem> cities) {
		this.cities = cities;
	}
}

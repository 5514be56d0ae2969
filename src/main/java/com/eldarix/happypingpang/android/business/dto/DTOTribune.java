/*
 * Bundles three lists for one listing response: channel items, hot items typed as the base
 * DTOTribuneItemBase, and the main list typed as the richer DTOTribuneItem subclass. Each is
 * stored and returned by reference, and any of them is null until set.
 */
package com.eldarix.happypingpang.android.business.dto;

import java.util.List;

public class DTOTribune {
	
	/**
	 * 频道
	 */
	private List<DTOChannelItem> channels;

	/**
	 * 最新热贴
	 */
	private List<DTOTribuneItemBase> hot;
	
	/**
	 * 微博列表
	 */
	private List<DTOTribuneItem> list;

	/**
	 * 频道
	 */
	public List<DTOChannelItem> getChannels() {
		return channels;
	}

	/**
	 * 频道
	 */
	public void setChannels(List<DTOChannelItem> channels) {
		this.channels = channels;
	}

	/**
	 * 最新热贴
	 */
	public List<DTOTribuneItemBase> getHot() {
		return hot;
	}

	/**
	 * 最新热贴
	 */
	public void setHot(List<DTOTribuneItemBase> hot) {
		this.hot = hot;
	}

	/**
	 * 微博列表
	 */
	public List<DTOTribuneItem> getList() {
		return list;
	}

	/**
	 * 微博列表
	 */
	public void setList(List<DTOTribuneItem> list) {
		this.list = list;
	}
}

/*
 * Holds three lists for one listing: channel items, hot entries typed as DTOTribuneItemBase, and
 * full DTOTribuneItem entries; hot can also hold DTOTribuneItem objects, since that class extends
 * the base.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

public class DTOTribune {
	private List<DTOChannelItem> channels;
	private List<DTOTribuneItemBase> hot;
	private List<DTOTribuneItem> list;
	public List<DTOChannelItem> getChannels() {
		return channels;
	}
	public void setChannels(List<DTOChannelItem> channels) {
		this.channels = channels;
	}
	public List<DTOTribuneItemBase> getHot() {
		return hot;
	}
	public void setHot(List<DTOTribuneItemBase> hot) {
		this.hot = hot;
	}
	public List<DTOTribuneItem> getList() {
		return list;
	}
	public void setList(List<DTOTribuneItem> list) {
		this.list = list;
	}
	
}

/*
 * Holds four independent lists of DTOChannelItem entries, each with a getter and setter; a list
 * stays null until it is set.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

public class DTOChannels {
	private List<DTOChannelItem> myChannel;
	private List<DTOChannelItem> liaoba;
	private List<DTOChannelItem> authors;
	private List<DTOChannelItem> cities;
	/**
	 * The accessors for myChannel are named getChannel and setChannel rather than after the field.
	 */
	public List<DTOChannelItem> getChannel() {
		return myChannel;
	}
	public void setChannel(List<DTOChannelItem> myChannel) {
		this.myChannel = myChannel;
	}
	public List<DTOChannelItem> getLiaoba() {
		return liaoba;
	}
	public void setLiaoba(List<DTOChannelItem> liaoba) {
		this.liaoba = liaoba;
	}
	public List<DTOChannelItem> getAuthors() {
		return authors;
	}
	public void setAuthors(List<DTOChannelItem> authors) {
		this.authors = authors;
	}
	public List<DTOChannelItem> getCities() {
		return cities;
	}
	public void setCities(List<DTOChannelItem> cities) {
		this.cities = cities;
	}

	
}

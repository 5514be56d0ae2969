/*
 * Carries a draft flag, an int count and one DTOChannelItem; unset values stay false, 0 and null.
 */
package com.eldarix.happypingpang.android.business.dto;

public class DTOCheckPush {
	
	public boolean isDraft() {
		return draft;
	}
	
	/**
	 * 是否有草稿
	 */
	public void setDraft(boolean draft) {
		this.draft = draft;
	}


	public int getCount() {
		return count;
	}
	
	/**
	 *  几条频道
	 */
	public void setCount(int count) {
		this.count = count;
	}


	public DTOChannelItem getInfo() {
		return info;
	}

	/**
	 * @param info
	 */
	public void setInfo(DTOChannelItem info) {
		this.info = info;
	}

	private  boolean draft;//是否有草稿
	private  int      count;//几条频道
	private  DTOChannelItem info;

}

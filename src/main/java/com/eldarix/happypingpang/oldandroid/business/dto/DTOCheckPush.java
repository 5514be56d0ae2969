/*
 * Carries a draft flag, a count and one channel item as plain settable fields; draft and count
 * default to false and 0 until set.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

public class DTOCheckPush {
	private boolean draft;
	private int count;
	private DTOChannelItem info;
	public boolean isDraft() {
		return draft;
	}
	public void setDraft(boolean draft) {
		this.draft = draft;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public DTOChannelItem getInfo() {
		return info;
	}
	public void setInfo(DTOChannelItem info) {
		this.info = info;
	}
	

}

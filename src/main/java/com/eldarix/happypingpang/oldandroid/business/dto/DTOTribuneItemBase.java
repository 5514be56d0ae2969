package com.eldarix.happypingpang.oldandroid.business.dto;

/**
 * The part of a forum item shown in the hot block: id, channel (liaoba) id and subject.
 */
public class DTOTribuneItemBase {
	private String id;
	private String liaobaId;
	private String subject;

	public DTOTribuneItemBase() {
	}

	/**
	 * Copies id, liaobaId and subject from another item.
	 */
	public DTOTribuneItemBase(DTOTribuneItemBase it) {
		this.id = it.id;
		this.liaobaId = it.liaobaId;
		this.subject = it.subject;
	}

	public String getId() {
		return id;
	}

	public String getLiaobaId() {
		return liaobaId;
	}

	public String getSubject() {
		return subject;
	}
}

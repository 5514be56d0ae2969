package com.eldarix.happypingpang.oldandroid.business.dto;

/**
 * The first post of a topic; created is in seconds.
 */
public class DTOPost {
	private String id;
	private Integer liaoba_id;
	private long created;
	private DTOAuthor author;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getLiaoba_id() {
		return liaoba_id;
	}

	public void setLiaoba_id(Integer liaoba_id) {
		this.liaoba_id = liaoba_id;
	}

	public long getCreated() {
		return created;
	}

	public DTOAuthor getAuthor() {
		return author;
	}

	public void setAuthor(DTOAuthor author) {
		this.author = author;
	}
}

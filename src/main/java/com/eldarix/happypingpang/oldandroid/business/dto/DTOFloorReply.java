package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

/**
 * The floor a child reply list hangs under.
 */
public class DTOFloorReply {
	private DTOAuthor author;
	private String content;
	private List<String> images;

	public DTOAuthor getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public List<String> getImages() {
		return images;
	}
}

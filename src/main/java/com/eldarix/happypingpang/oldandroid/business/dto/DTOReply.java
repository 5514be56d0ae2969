package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

/**
 * One floor of a topic: its author, text, images with their thumbnails, and the first child
 * replies. id is the floor number.
 */
public class DTOReply {
	private int id;
	private DTOAuthor author;
	private String content;
	private String created;
	private List<String> images;
	private List<String> thumbnail;
	private String repliesCount;
	private boolean is_deleted;
	private List<DTOChildReply> childReplies;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public DTOAuthor getAuthor() {
		return author;
	}

	public void setAuthor(DTOAuthor author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public String getCreated() {
		return created;
	}

	public List<String> getImages() {
		return images;
	}

	public List<String> getThumbnail() {
		return thumbnail;
	}

	public String getRepliesCount() {
		return repliesCount;
	}

	public void setRepliesCount(String repliesCount) {
		this.repliesCount = repliesCount;
	}

	public boolean isIs_deleted() {
		return is_deleted;
	}

	public List<DTOChildReply> getChildReplies() {
		return childReplies;
	}

	public void setChildReplies(List<DTOChildReply> childReplies) {
		this.childReplies = childReplies;
	}

	/** The same floor: the thread drops a reloaded page's floors already listed (removeAll). */
	@Override
	public boolean equals(Object o) {
		return o instanceof DTOReply && ((DTOReply) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}

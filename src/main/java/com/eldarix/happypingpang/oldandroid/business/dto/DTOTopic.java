/*
 * Holds one topic: its post, a page number, reply count and last floor as strings, a role string,
 * a showOwner flag and the replies. Only getReplies does work beyond get and set: it filters
 * deleted replies as they are read.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.ArrayList;
import java.util.List;

public class DTOTopic {
	private DTOPost post;
	private int page;
	private String repliesCount;
	private String lastFloor;
    private List<DTOReply> replies;
    private String role;
    private boolean showOwner;
    
	public boolean isShowOwner() {
		return showOwner;
	}

	public void setShowOwner(boolean showOwner) {
		this.showOwner = showOwner;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public DTOPost getPost() {
		return post;
	}

	public void setPost(DTOPost post) {
		this.post = post;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getRepliesCount() {
		return repliesCount;
	}

	public void setRepliesCount(String repliesCount) {
		this.repliesCount = repliesCount;
	}

	

	public String getLastFloor() {
		return lastFloor;
	}

	public void setLastFloor(String lastFloor) {
		this.lastFloor = lastFloor;
	}

	/**
	 * Builds a new list of the replies whose isIs_deleted is false, in their stored order; for
	 * example, three replies with the second deleted give a two-item list. A null or empty list is
	 * returned as it is. The stored list is never altered, so edits to a non-empty result are not
	 * kept.
	 */
	public List<DTOReply> getReplies() {
		if(replies!=null&&replies.size()>0){
			List<DTOReply> outList=new ArrayList<DTOReply>();
			for(int i=0;i<replies.size();i++){
				if(!replies.get(i).isIs_deleted()){
					outList.add(replies.get(i));
				}
			}
			return outList;
		}
		return replies;
	}

	public void setReplies(List<DTOReply> replies) {
		this.replies = replies;
	}


}

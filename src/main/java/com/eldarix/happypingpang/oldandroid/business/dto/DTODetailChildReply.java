/*
 * Groups one floor reply with its child replies and two counters kept as strings. No field is
 * derived from another, so replyCount need not equal the size of childReplies.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

public class DTODetailChildReply {
	private String endNum;
	private String replyCount;
	private List<DTOChildReply> childReplies;
	private DTOFloorReply floorReply;
	public DTOFloorReply getFloorReply() {
		return floorReply;
	}
	public void setFloorReply(DTOFloorReply floorReply) {
		this.floorReply = floorReply;
	}
	public String getEndNum() {
		return endNum;
	}
	public void setEndNum(String endNum) {
		this.endNum = endNum;
	}
	public String getReplyCount() {
		return replyCount;
	}
	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}
	public List<DTOChildReply> getChildReplies() {
		return childReplies;
	}
	public void setChildReplies(List<DTOChildReply> childReplies) {
		this.childReplies = childReplies;
	}
	
}

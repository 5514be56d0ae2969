/*
 * Groups one floor reply with its list of child replies, plus an end marker and a total reply
 * count. The marker and count are kept as strings rather than numbers, so callers must parse them
 * and may get null when a value was never set.
 */
package com.eldarix.happypingpang.android.business.dto;

import java.util.List;

public class DTODetailChildReply{
	
	/**
	 * 楼层
	 */
	private DTOFloorReply floorReply;
	
	/**
	 * 当前楼层信息结束标记
	 */
	private String endNum;
	
	/**
	 * 回复的总条数
	 */
	private String replyCount;
	
	/**
	 * 楼层回复
	 */
	private List<DTOChildReply> childReplies;

	/**
	 * 楼层
	 */
	public DTOFloorReply getFloorReply() {
		return floorReply;
	}

	/**
	 * 楼层
	 * @param floorReply
	 */
	public void setFloorReply(DTOFloorReply floorReply) {
		this.floorReply = floorReply;
	}

	/**
	 * 当前楼层信息结束标记
	 * @return
	 */
	public String getEndNum() {
		// The marker is passed through unchanged; nothing here compares it with the size of the
		// child reply list.
		return endNum;
	}

	/**
	 * 当前楼层信息结束标记
	 */
	public void setEndNum(String endNum) {
		this.endNum = endNum;
	}

	/**
	 * 回复的总条数
	 */
	public String getReplyCount() {
		return replyCount;
	}

	/**
	 * 回复的总条数
	 */
	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * 楼层回复
	 */
	public List<DTOChildReply> getChildReplies() {
		return childReplies;
	}

	/**
	 * 楼层回复
	 */
	public void setChildReplies(List<DTOChildReply> childReplies) {
		this.childReplies = childReplies;
	}
}

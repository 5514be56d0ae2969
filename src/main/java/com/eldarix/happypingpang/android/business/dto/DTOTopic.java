/*
 * Holds one topic page: the main post, the current page number, the viewer's role, and the reply
 * count and last floor as strings, plus the replies. Every accessor passes its field straight
 * through except getReplies, which filters out replies flagged as deleted each time it is called.
 */
package com.eldarix.happypingpang.android.business.dto;

import java.util.ArrayList;
import java.util.List;

public class DTOTopic {
	
	private boolean showOwner;
	
	/** 当前用户，是否是楼主 未登录和不是楼主 为空值 */
	private String role;
	
	/** 主贴详细信息 */
	private DTOPost post;
	
	/** 当前回帖页 */
	private int page;

	/** 回复的总条数 */
	private String repliesCount;
	
	/** 最后一层的楼层号 */
	private String lastFloor;
	
	private List<DTOReply> replies;
	
	public boolean isShowOwner() {
		return showOwner;
	}

	public void setShowOwner(boolean showOwner) {
		this.showOwner = showOwner;
	}

	/** 当前用户，是否是楼主 未登录和不是楼主 为空值 */
	public String getRole() {
		return role;
	}

	/** 当前用户，是否是楼主 未登录和不是楼主 为空值 */
	public void setRole(String role) {
		this.role = role;
	}

	/** 主贴详细信息 */
	public DTOPost getPost() {
		return post;
	}

	/** 主贴详细信息 */
	public void setPost(DTOPost post) {
		this.post = post;
	}

	/** 当前回帖页 */
	public int getPage() {
		return page;
	}

	/** 当前回帖页 */
	public void setPage(int page) {
		this.page = page;
	}

	/** 回复的总条数 */
	public String getRepliesCount() {
		return repliesCount;
	}

	/** 回复的总条数 */
	public void setRepliesCount(String repliesCount) {
		this.repliesCount = repliesCount;
	}

	/** 最后一层的楼层号 */
	public String getLastFloor() {
		return lastFloor;
	}

	/** 最后一层的楼层号 */
	public void setLastFloor(String lastFloor) {
		this.lastFloor = lastFloor;
	}

	/** 返回未删除的回复 */
	public List<DTOReply> getReplies() {
		// A non-empty list is copied into a new ArrayList keeping only entries whose
		// isIs_deleted() is false; three replies with the second deleted give a two-element list,
		// and changes to that list do not reach the stored field.
		if (replies != null && replies.size() > 0) {
			List<DTOReply> newReplies = new ArrayList<DTOReply>();
			for (int i = 0; i < replies.size(); i++) {
				boolean isDelete = replies.get(i).isIs_deleted();
				if (!isDelete) {
					newReplies.add(replies.get(i));
				}
			}
			return newReplies;
		} else {
			// A null or empty list is returned as the stored object itself, so callers may get
			// null here; repliesCount is not recomputed after filtering.
			return replies;
		}
	}

	public void setReplies(List<DTOReply> replies) {
		this.replies = replies;
	}
}

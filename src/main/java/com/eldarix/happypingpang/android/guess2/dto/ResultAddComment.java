/*
 * Response wrapper carrying a DTOCommentAdd payload on top of the fields it inherits from DTOBase.
 */
package com.eldarix.happypingpang.android.guess2.dto;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;

public class ResultAddComment extends DTOBase {
	
	private DTOCommentAdd data;

	public DTOCommentAdd getData() {
		return data;
	}

	public void setData(DTOCommentAdd data) {
		this.data = data;
	}

}

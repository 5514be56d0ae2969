/*
 * Response wrapper that adds a DTOCheckPush payload to what DTOBase carries; data stays null until
 * set.
 */
package com.eldarix.happypingpang.android.business.dto;

public class ResultCheckPush extends DTOBase {

	private DTOCheckPush data;
	public DTOCheckPush getData() {
		return data;
	}
	
	public void setData(DTOCheckPush data) {
		this.data = data;
	}
}

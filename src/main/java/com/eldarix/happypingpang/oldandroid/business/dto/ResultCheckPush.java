/*
 * Pairs the inherited status code and message with one DTOCheckPush as data.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

public class ResultCheckPush extends DTOBase {
	private DTOCheckPush data;

	public DTOCheckPush getData() {
		return data;
	}

	public void setData(DTOCheckPush data) {
		this.data = data;
	}
	

}

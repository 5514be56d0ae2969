/*
 * Holds an ApplyBean under the data field, matching a response whose payload sits in data.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

public class FastGameApplyResponse {

	private ApplyBean data;

	public ApplyBean getData() {
		return data;
	}

	public void setData(ApplyBean data) {
		this.data = data;
	}

}

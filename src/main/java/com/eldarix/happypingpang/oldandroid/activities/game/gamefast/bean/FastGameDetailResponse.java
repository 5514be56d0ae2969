/*
 * Holds a FastGameDetailBean under the data field, matching a response whose payload sits in data.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

public class FastGameDetailResponse {

	private FastGameDetailBean data;

	public FastGameDetailBean getData() {
		return data;
	}

	public void setData(FastGameDetailBean data) {
		this.data = data;
	}

}

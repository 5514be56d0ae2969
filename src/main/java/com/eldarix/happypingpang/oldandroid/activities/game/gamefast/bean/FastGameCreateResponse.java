/*
 * Holds a FastGameBean under the data field, matching a response whose payload sits in data.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

public class FastGameCreateResponse {
	private FastGameBean data;

	public FastGameBean getData() {
		return data;
	}

	public void setData(FastGameBean data) {
		this.data = data;
	}

}

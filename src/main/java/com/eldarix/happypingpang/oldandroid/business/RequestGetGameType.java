/*
 * Request with no parameters of its own, aimed at the game-type path.
 */
package com.eldarix.happypingpang.oldandroid.business;

public class RequestGetGameType extends JSONRequest{

	public RequestGetGameType() {
		super();
		setmRequestPath("/external/xmatch/getGameType");
	}

}

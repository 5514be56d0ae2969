/*
 * Request for game types that sets only the request path.
 */
package com.eldarix.happypingpang.android.business;

public class RequestGetGameType extends JSONRequest {
	public RequestGetGameType() {
		setmRequestPath("/external/xmatch/getGameType");
	}
}

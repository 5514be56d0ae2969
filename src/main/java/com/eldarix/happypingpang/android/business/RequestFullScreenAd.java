/*
 * Request for the full-screen ad that sets only the request path.
 */
package com.eldarix.happypingpang.android.business;

public class RequestFullScreenAd extends JSONRequest {

	public RequestFullScreenAd() {
		setmRequestPath("/external/media/fullscreenAd");
	}

}

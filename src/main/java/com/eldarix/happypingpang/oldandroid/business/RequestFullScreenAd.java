/*
 * Request with no parameters of its own, aimed at the full-screen ad path.
 */
package com.eldarix.happypingpang.oldandroid.business;

public class RequestFullScreenAd extends JSONRequest{
	
    public RequestFullScreenAd() {
		super();
		setmRequestPath("/external/media/fullscreenAd");
	}
}

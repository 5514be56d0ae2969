/*
 * A request with an empty path whose body is whatever JSONRequest.requestData returns.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONObject;

public class RequestAdvert extends JSONRequest {

	public RequestAdvert() {
		setmRequestPath("");
	}

	@Override
	public JSONObject requestData() {
		return super.requestData();
	}

}

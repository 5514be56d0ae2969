/*
 * Describes an outgoing request: a settable path, a cache flag that starts false, and requestData.
 * requestData returns a new empty object unless a subclass overrides it, and requestPath simply
 * returns the stored path.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONObject;

public class JSONRequest {
	protected static final String KEY_VALUE = "value";

	private String mRequestPath;

	private boolean userCache = false;

	public JSONRequest() {
	}

	public String requestPath() {
		return getmRequestPath();
	}

	public JSONObject requestData() {
		return new JSONObject();
	}

	public boolean isUserCache() {
		return userCache;
	}

	public void setUserCache(boolean cache) {
		userCache = cache;
	}

	public String getmRequestPath() {
		return mRequestPath;
	}

	public void setmRequestPath(String mRequestPath) {
		this.mRequestPath = mRequestPath;
	}
}

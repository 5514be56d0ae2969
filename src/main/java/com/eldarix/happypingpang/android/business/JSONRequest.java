/*
 * Base request description: a settable path returned by requestPath, a fresh empty JSONObject from
 * each requestData call, and a stored userCache flag.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONObject;

public class JSONRequest {
	/**
	 * Key name available to subclasses and the package.
	 */
	protected static final String KEY_VALUE = "value";
	
	private boolean userCache = false;
	private String mRequestPath;

	public String requestPath(){return getmRequestPath();};
	public JSONObject requestData(){return new JSONObject();};
	
	public boolean isUserCache() {
		return userCache;
	}

	public void setUserCache(boolean userCache) {
		this.userCache = userCache;
	}

	public String getmRequestPath() {
		return mRequestPath;
	}

	public void setmRequestPath(String mRequestPath) {
		this.mRequestPath = mRequestPath;
	}
	
}

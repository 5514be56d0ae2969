/*
 * Builds the version-check body: a platform marker plus the installed version name, which is read
 * once when the request object is created.
 */
package com.eldarix.happypingpang.oldandroid.business;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUpdateApp extends JSONRequest {

	private static final String ANDROID_VERSION = "android";

	public RequestUpdateApp() {
		setmRequestPath("/external/users/version");
	}

	/**
	 * Defaults to "android"; the caller may replace it before requestData runs.
	 */
	public String mMobile = ANDROID_VERSION;

	/**
	 * Field initializers run on construction, so SportsApp's context must be set before this
	 * request is created.
	 */
	public String mVersionName = Utils.getAppVersionName(SportsApp.mApplicatonContext);

	@Override
	public JSONObject requestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("mobile", mMobile);
			data.put("versionName", mVersionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
}

/*
 * Builds an enrollment request whose path and body depend on the mode passed to the constructor:
 * "team", "double", or any other value, including null, for a single enrollment. The caller fills
 * the public fields before requestData runs.
 */
package com.eldarix.happypingpang.android.business;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestApply extends JSONRequest {

	/**
	 * The path is chosen once here; changing mode later changes the body keys but not the path.
	 */
	public RequestApply(String mMode) {
		mode = mMode;
		if (TextUtils.equals(mMode, "team")) {
			setmRequestPath("/external/contests/teamEnroll");
		}else if (TextUtils.equals(mMode, "double")) {
			setmRequestPath("/external/contests/saveDouble");
		}else {
			setmRequestPath("/external/contests/enroll");
		}
	}

	public int mContestId;
	public int mUserId;
	public int mTeamId;
	public String mMembers;
	public String unique;
	public String mode;

	//专供双打
	public int doublePlayerId;

	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			// unique is sent in every mode.
			jsonObject.put("unique", unique);
			if (TextUtils.equals(mode, "team")) {
				jsonObject.put("members", mMembers);
				jsonObject.put("userId", mUserId);
				jsonObject.put("contestId", mContestId);
				// teamId is sent only when positive, so 0 leaves it out.
				if (mTeamId > 0) {
					jsonObject.put("teamId", mTeamId);
				}
			} else if (TextUtils.equals(mode, "double")) {
				jsonObject.put("doublePlayerId", doublePlayerId);
				jsonObject.put("userId", mUserId);
				jsonObject.put("contestId", mContestId);
			} else {
				// Single enrollment uses the snake_case keys user_id and contest_id, unlike the
				// other two modes.
				jsonObject.put("user_id", mUserId);
				jsonObject.put("contest_id", mContestId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}

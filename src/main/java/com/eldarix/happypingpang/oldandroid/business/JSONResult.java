/*
 * Reads the error state of a server reply. parseResult checks the ERRCODE branch first; otherwise
 * a result key sets the flag, and a false result also stores message. Because optString never
 * returns null here, any reply with ERRCODE counts as an error. A reply with neither key stays
 * successful.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONObject;

public class JSONResult {
	public boolean result = true;
	public String errorCode;
	public String errorMessage;
	public String severity;

	public boolean parseResult(JSONObject jsonObject) {
		if (jsonObject.has("ERRCODE")) {
			parseErrorResult(jsonObject);
		} else if (jsonObject.has("result")) {
			result = jsonObject.optBoolean("result");
			if (!result) {
				errorMessage = jsonObject.optString("message");
			}
		}

		return !isError();
	}

	public void parseErrorResult(JSONObject jsonObject) {
		errorCode = jsonObject.optString("ERRCODE");
		errorMessage = jsonObject.optString("ERRMSG");
		severity = jsonObject.optString("SEVERITY");
	}
	
    public boolean isError() {
        return errorCode != null || errorMessage != null || severity != null
                || !result;
    }
}

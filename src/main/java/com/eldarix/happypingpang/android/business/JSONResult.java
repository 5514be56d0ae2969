/*
 * Reads the error state out of a server JSON response into these fields.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONObject;

public class JSONResult { 
	public String errorCode;
	public String errorMessage;
	public String severity;
	public boolean result = true;
	
	/**
	 * 解析error信息，无错误时返回true
	 */
	public boolean parseResult(JSONObject jsonObject){
		boolean success;
		// An ERRCODE key copies ERRCODE, ERRMSG and SEVERITY as non-null strings, so the result is
		// then always an error. Otherwise a false "result" records "message", and with neither key
		// nothing changes. Fields are never reset, so an earlier error on this instance still
		// counts.
		if(jsonObject.has("ERRCODE")){
			parseErrorResult(jsonObject);
		}else if(jsonObject.has("result")){
			result = jsonObject.optBoolean("result");
			if(!result){
				errorMessage = jsonObject.optString("message");
			}
		}
		
		success = !isError();
		return success;
	}
	
	public void parseErrorResult(JSONObject result){
		errorCode = result.optString("ERRCODE");
		errorMessage = result.optString("ERRMSG");
		severity = result.optString("SEVERITY");
	}
	
	public boolean isError(){
		return (errorCode != null || errorMessage != null || severity != null || !result);
	}
};

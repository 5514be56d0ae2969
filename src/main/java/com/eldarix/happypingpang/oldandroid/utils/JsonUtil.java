package com.eldarix.happypingpang.oldandroid.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small helpers over org.json.
 */
public class JsonUtil {

	/**
	 * The keys of the object; an empty object gives an empty array.
	 */
	public static String[] getNames(JSONObject json) {
		JSONArray names = json.names();
		if (names == null) {
			return new String[0];
		}
		String[] result = new String[names.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = names.optString(i);
		}
		return result;
	}
}

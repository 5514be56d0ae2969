/*
 * Turns one JSON option object into a VoteOption. Relative image paths, for both the option's
 * images and its recent voters, are rewritten into full server URLs.
 */
package com.eldarix.happypingpang.android.guess;

import android.text.TextUtils;

import com.eldarix.happypingpang.oldandroid.business.JSONInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteOption {
	public String[] img;
	public boolean isVoted;
	public String opponent_id;
	public String user_id;
	public String fullname;
	public int guessingResultCount;
	public List<String> recentVoted = new ArrayList<String>();
	
	/**
	 * Returns null when any required part fails, such as a missing "img" array or a recentVoted
	 * entry without "img", so callers never get a half-filled option.
	 */
	public static VoteOption parseJson (JSONObject json) {
		VoteOption option = new VoteOption();
		
		try {
			JSONArray arr = json.getJSONArray("img");
			option.img = new String[arr.length()]; 
			for (int i = 0; i < arr.length(); i++) {
				option.img[i] = arr.getString(i);
				// Empty entries and ones already starting with "http" are left as they are;
				// otherwise a slash is ensured, so "a.png" becomes JSONInterface.mServer +
				// "/a.png".
				if (TextUtils.isEmpty(option.img[i]) || option.img[i].startsWith("http")) {
					continue ;
				}
				if (!option.img[i].startsWith("/")) {
					option.img[i] = "/" + option.img[i];
				}
				option.img[i] = JSONInterface.mServer + option.img[i];
			}
			option.isVoted = json.optBoolean("isVoted");
			option.opponent_id = json.optString("opponent_id");
			option.user_id = json.optString("user_id");
			option.fullname = json.optString("fullname");
			try {
				// A missing or non-numeric count makes optString give text that parseInt rejects,
				// which leaves the count at 0.
				option.guessingResultCount = Integer.parseInt(json.optString("guessingResultCount"));
			} catch (Exception e) {
			}
			JSONObject votedJson = json.optJSONObject("recentVoted");
			if (votedJson != null) {
				Iterator<?> itr = votedJson.keys();
				JSONObject temp;
				String str;
				while(itr.hasNext()) {
					temp = votedJson.getJSONObject((String) itr.next());
					str = temp.getString("img");
					if (!TextUtils.isEmpty(str) && !str.startsWith("http")) {
						if (!str.startsWith("/")) {
							str = "/" + str;
						}
						str = JSONInterface.mServer + str;
					}
					option.recentVoted.add(str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return option;
	}
}

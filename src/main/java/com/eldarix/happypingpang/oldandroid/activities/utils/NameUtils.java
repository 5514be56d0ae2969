/*
 * Picks a display string for a user: the profile nickname, or the full name, with a fallback to
 * the username when UnKnownValue counts that value as unknown. The final choice always passes
 * through UnKnownValue.getValue, which also receives null for a null user.
 */
package com.eldarix.happypingpang.oldandroid.activities.utils;

import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.business.UnKnownValue;
import com.eldarix.happypingpang.oldandroid.business.User;

public class NameUtils {

	public static String getName(User user) {
		String name = null;
		if (user != null) {
			if (user.profile != null) {
				name = user.profile.nickname;
			}
			if (UnKnownValue.ifUnknown(name)) {
				name = user.username;
			}
		}
		return UnKnownValue.getValue(name);
	}
	
	public static String getFullName(User user) {
		String name = null;
		if (user != null) {
			// The logged-in user gets a fixed literal before any profile lookup.
			if (SportsApp.mAppInstance.getUserId() == user.id) {
				return "我";
			}
			if (user.profile != null) {
				name = user.profile.fullname;
			}
			if (UnKnownValue.ifUnknown(name)) {
				name = user.username;
			}
		}
		return UnKnownValue.getValue(name);
	}
	
}

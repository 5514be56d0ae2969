/*
 * Chooses display names for a User: a profile field if it is known, otherwise the username, and
 * the result always passes through UnKnownValue.getValue. A null user goes straight to
 * getValue(null).
 */
package com.eldarix.happypingpang.android.activities.utils;

import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.business.Profile;
import com.eldarix.happypingpang.android.business.UnKnownValue;
import com.eldarix.happypingpang.android.business.User;

public class NameUtils {
	public static String getName(User user) {
		String result = null;
		if (user != null) {
			Profile profile = user.profile;
			if (profile != null) {
				result = profile.nickname;
			}
			if (UnKnownValue.ifUnknown(result)) {
				result = user.username;
			}
		}
		return UnKnownValue.getValue(result);
	}
	
	public static String getFullName(User user) {
		String result = null;
		if (user != null) {
			// When the user is the logged-in user, this fixed literal is returned instead of any
			// name.
			if (SportsApp.mAppInstance.getUserId() == user.id) {
				return "我";
			}
			Profile profile = user.profile;
			if (profile != null) {
				result = profile.fullname;
			}
			if (UnKnownValue.ifUnknown(result)) {
				result = user.username;
			}
		}
		return UnKnownValue.getValue(result);

	}
}

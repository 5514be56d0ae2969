package com.eldarix.happypingpang.oldandroid.utils;

import android.content.Context;

/**
 * Looks resources up by name.
 */
public class ResUtils {

	/**
	 * The id of the resource of the given type ("drawable", "string", ...) and name in the app's
	 * package, or 0 when there is none.
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}

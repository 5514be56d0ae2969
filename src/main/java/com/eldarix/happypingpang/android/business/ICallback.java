/*
 * Reports success and a message; the three-argument form does nothing unless overridden.
 */
package com.eldarix.happypingpang.android.business;

public abstract class ICallback {
	public abstract void callback(boolean success, String msg);

	public void callback(boolean success, String msg, Object obj) {
	}
}

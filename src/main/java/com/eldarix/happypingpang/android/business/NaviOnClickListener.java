/*
 * Single no-argument onClick callback, usable as a lambda target.
 */
package com.eldarix.happypingpang.android.business;

public interface NaviOnClickListener {
	void onClick();
}

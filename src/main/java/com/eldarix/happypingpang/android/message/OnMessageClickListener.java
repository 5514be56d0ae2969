/*
 * Row actions, by list position, that adapters send to the hosting activity.
 */
package com.eldarix.happypingpang.android.message;

public interface OnMessageClickListener {
	void onDelete(int position);

	void onGotoOrigin(int position);

	void onOpen(int position);

	void onRead(int position);
}

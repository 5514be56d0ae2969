/*
 * Supplies "liaoba" as the argument key holding this channel list's JSON.
 */
package com.eldarix.happypingpang.android.activities.tribune;

public class ChannelChatFragment extends BaseSimpleChannelFragment {

	@Override
	protected String getKey4rguments() {
		return "liaoba";
	}

	
}

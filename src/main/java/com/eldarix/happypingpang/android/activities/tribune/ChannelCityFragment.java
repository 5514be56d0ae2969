/*
 * Supplies "city" as the argument key for the base fragment's channel list.
 */
package com.eldarix.happypingpang.android.activities.tribune;

/**
 * 城市
 */
public class ChannelCityFragment extends BaseSimpleChannelFragment {

	@Override
	protected String getKey4rguments() {
		return "city";
	}

}

/*
 * Declares one callback that takes a channel and returns a boolean.
 */
package com.eldarix.happypingpang.android.activities.tribune;

import com.eldarix.happypingpang.android.business.dto.DTOChannelItem;

public interface OnChannelItemAddClickListenser {
	public boolean onChannelItemAddClick(DTOChannelItem channel);
}

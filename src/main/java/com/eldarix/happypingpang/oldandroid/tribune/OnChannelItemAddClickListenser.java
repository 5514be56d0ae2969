/*
 * Callback for an add click on a channel item, returning a boolean.
 */
package com.eldarix.happypingpang.oldandroid.tribune;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOChannelItem;

public interface OnChannelItemAddClickListenser {
    boolean onChannelItemAddClick(DTOChannelItem item);
}

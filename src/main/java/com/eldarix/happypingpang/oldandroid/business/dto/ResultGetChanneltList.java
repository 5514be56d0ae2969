/*
 * Its data list is a public field with no accessors.
 */
package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

public class ResultGetChanneltList extends DTOBase {
	// 栏目列表
	public List<DTOChannelItem> data;

}

/*
 * One related-tag entry: a TagBean under AppTag, plus an AppGameTag value of no fixed type.
 */
package com.eldarix.happypingpang.oldandroid.activities.game.gamefast.bean;

public class RelatedTagBean {

	public TagBean AppTag;
	public Object AppGameTag;
}

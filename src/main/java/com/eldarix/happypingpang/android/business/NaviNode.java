/*
 * Plain data holder for one navigation entry; nodeType starts as "Activity" and contentDefType as
 * "drawable".
 */
package com.eldarix.happypingpang.android.business;

import java.util.List;

public class NaviNode {
	public String node;
	public String nodeType = "Activity";
	public String sensor ;
	public List<NaviItem> contentItems;
	public String contentDefType = "drawable";
	public String contentKeyName;
	public NaviNode() {
		
	}
}

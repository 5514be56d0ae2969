/*
 * Data holder pairing a section label with integer-keyed string parameters.
 */
package com.eldarix.happypingpang.android.widget.section;

import java.util.Map;

public class SectionListItem {
	/** key表示关键字 value 表示值*/
	public Map<Integer, String> params;
	
	public String section;
}

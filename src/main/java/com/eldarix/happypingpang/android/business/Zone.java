/*
 * Groups a zone code with its province, city and area District entries.
 */
package com.eldarix.happypingpang.android.business;

import java.io.Serializable;

public class Zone implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String code;
	public District province;
	public District city;
	public District area;
}

/*
 * Serializable holder for a region's name, parent code, code and short name, filled by
 * Game.fromJson.
 */
package com.eldarix.happypingpang.android.business;

import java.io.Serializable;

public class District implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String district;
	public String parent;
	public String code;
	public String shortDistrict;	
}

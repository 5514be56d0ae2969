/*
 * Serializable value holding a district code, its parent code, and full and short names.
 */
package com.eldarix.happypingpang.oldandroid.business;

import java.io.Serializable;

public class District implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;
	public String parent;
	public String district;
	public String shortDistrict;

}

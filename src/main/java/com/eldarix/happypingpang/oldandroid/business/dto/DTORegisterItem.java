package com.eldarix.happypingpang.oldandroid.business.dto;

/**
 * An existing account offered when a mobile registration matches several.
 */
public class DTORegisterItem {
	private String username;

	public String getUsername() {
		return username;
	}
}

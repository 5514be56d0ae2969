package com.eldarix.happypingpang.oldandroid.business.dto;

/**
 * A game type: display name and the type code sent back in searches.
 */
public class DTOGameType {
	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}

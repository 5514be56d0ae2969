package com.eldarix.happypingpang.oldandroid.business.dto;

import java.util.List;

/**
 * Mobile registration result: type "1" carries candidate accounts in result, otherwise user holds the new account.
 */
public class DTORegister {
	private String type;
	private String message;
	private List<DTORegisterItem> result;
	private DTOTribuneItemUser user;

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public List<DTORegisterItem> getResult() {
		return result;
	}

	public DTOTribuneItemUser getUser() {
		return user;
	}
}

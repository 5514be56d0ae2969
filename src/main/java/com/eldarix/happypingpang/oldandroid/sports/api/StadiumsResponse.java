/*
 * Response body for stadium list calls: a status code, a message and the stadiums in data.
 */
package com.eldarix.happypingpang.oldandroid.sports.api;

import com.eldarix.happypingpang.oldandroid.sports.bean.StadiumBean;

import java.util.ArrayList;

public class StadiumsResponse {
	public String code;
	public String msg;
	public ArrayList<StadiumBean> data;
}

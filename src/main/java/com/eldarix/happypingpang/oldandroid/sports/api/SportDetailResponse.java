/*
 * Response body for an activity detail call: a status code, a message and the activity in data.
 */
package com.eldarix.happypingpang.oldandroid.sports.api;

import com.eldarix.happypingpang.oldandroid.sports.bean.ActivityBean;

public class SportDetailResponse {
	public String code;
	public String msg;
	public ActivityBean data;
}

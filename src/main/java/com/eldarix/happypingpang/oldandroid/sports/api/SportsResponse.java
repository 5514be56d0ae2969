/*
 * Response body for activity list calls: a status code, a message and the list of activity
 * summaries.
 */
package com.eldarix.happypingpang.oldandroid.sports.api;

import com.eldarix.happypingpang.oldandroid.sports.bean.ActivitySummaryBean;

import java.util.ArrayList;

public class SportsResponse {
	public String code;
	public String msg;
	public ArrayList<ActivitySummaryBean> data;
}

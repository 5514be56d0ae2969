/*
 * Parses a team-colony JSON object into a Serializable value. Every field except created keeps the
 * raw text from optString, so counts and ids such as level or id stay strings and missing keys
 * give "". zoneText goes through UnKnownValue.getValue, which also turns the literal "null" into
 * "". created is the only field converted, from "yyyy-MM-dd kk:mm" text to a Date.
 */
package com.eldarix.happypingpang.android.business;

import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TeamColony implements Serializable {
	public String region;
	public String subCircleCount;
	public String logo;
	public String rght;
	public String lft;
	public String subLeagueCount;
	public String number;
	public String zoneText;
	public String type;
	public String modified;
	public String subTeamCount;
	public String id;
	public String parentId;
	public String level;
	public String totalMemberCount;
	public String clubId;
	public Date created;
	public String subGroupCount;
	public String name;
	public String stateText;
	public String cityText;
	private static final long serialVersionUID = 1L;
	
	public static TeamColony parse(JSONObject json){
		TeamColony c=null;
		// Any exception in this block, such as one from a null json, makes parse return null
		// instead of a partly filled object.
		try{
		c=new TeamColony();
		c.region=json.optString("region");
		c.subCircleCount=json.optString("subCircleCount");
		c.logo=json.optString("logo");
		c.rght=json.optString("rght");
		c.lft=json.optString("lft");
		c.subLeagueCount=json.optString("subLeagueCount");
		c.number=json.optString("number");
		c.zoneText=UnKnownValue.getValue(json.optString("zoneText"));
		c.type=json.optString("type");
		c.modified=json.optString("modified");
		c.subTeamCount=json.optString("subTeamCount");
		c.id=json.optString("id");
		c.parentId=json.optString("parentId");
		c.level=json.optString("level");
		c.totalMemberCount=json.optString("totalMemberCount");
		c.clubId=json.optString("clubId");
		String dtime = json.optString("created");
				// Text of five characters or fewer is skipped and leaves created null; text that
				// fails the pattern is logged and also leaves it null.
				if (dtime != null && dtime.length() > 5) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd kk:mm");
					try {
						c.created = formatter.parse(dtime);
					} catch (ParseException e) {
						LocalLog.e("Opponent", "exception when parse date = " + dtime, e);
					}
				}
		c.subGroupCount=json.optString("subGroupCount");
		c.id=json.optString("id");
		c.stateText=json.optString("stateText");
		c.cityText=json.optString("cityText");
		c.name=json.optString("name");
		}catch(Exception e){
			c=null;
		}
		return c;
	}
}

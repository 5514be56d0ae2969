/*
 * Parses a team or group record into a Serializable object that keeps almost every field as raw
 * JSON text, counts and ids included, and converts only created into a Date. zoneText goes through
 * UnKnownValue.getValue, so a missing zone or the literal "null" becomes an empty string. Any
 * exception thrown while reading, such as from a null argument, is swallowed and parse returns
 * null.
 */
package com.eldarix.happypingpang.oldandroid.business;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TeamColony implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;

    public String parentId;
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
    public String level;
    public String totalMemberCount;
    public String clubId;
    /**
     * This is the only non-string field; every other value stays as JSON text, so callers must
     * convert numeric fields themselves.
     */
    public Date created;
    public String subGroupCount;
    public String stateText;
    public String cityText;
    public String name;

    public static TeamColony parse(JSONObject json) {
        try {
            TeamColony arena = new TeamColony();

            arena.region = json.optString("region");

            arena.subCircleCount = json.optString("subCircleCount");

            arena.logo = json.optString("logo");
            arena.rght = json.optString("rght");
            arena.lft = json.optString("lft");
            arena.subLeagueCount = json.optString("subLeagueCount");
            arena.number = json.optString("number");
            arena.zoneText = UnKnownValue.getValue(json.optString("zoneText"));
            arena.type = json.optString("type");
            arena.modified = json.optString("modified");
            arena.subTeamCount = json.optString("subTeamCount");
            arena.id = json.optString("id");
            arena.parentId = json.optString("parentId");
            arena.level = json.optString("level");
            arena.totalMemberCount = json.optString("totalMemberCount");
            arena.clubId = json.optString("clubId");

            // "yyyy-MM-dd kk:mm"
            String dateCreateTime = json.optString("created");
            // A missing key gives an empty string, and the length check skips parsing for any text
            // of five characters or fewer, which leaves created null.
            if (dateCreateTime != null && dateCreateTime.length() > 5) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
                try {
                    arena.created = format.parse(dateCreateTime);
                } catch (ParseException e) {
                    // A date in another format is logged, and the record is still returned with
                    // created null.
                    LocalLog.e("Opponent", "exception when parse date = " + dateCreateTime, e);
                }
            }

            arena.subGroupCount = json.optString("subGroupCount");
            arena.id = json.optString("id");
            arena.stateText = json.optString("stateText");
            arena.cityText = json.optString("cityText");
            arena.name = json.optString("name");
            return arena;

        } catch (Exception e) {
        }

        return null;
    }
}

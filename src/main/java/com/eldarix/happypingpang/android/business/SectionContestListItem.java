/*
 * Wraps a GameContest with its section label and game id for a sectioned list, and converts it to
 * and from JSON so it can pass through an Android Bundle as a string. toBundle stores toJson's
 * text under a key, and createFromBundle parses that text back and hands it to createFromJson.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;

import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.widget.section.SectionListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionContestListItem extends SectionListItem {
	public int gameId;
    public GameContest contest;
    public int stage = -1;

    public SectionContestListItem() {
        super();
    }

    public SectionContestListItem(GameContest content, String section) {
        super();
        this.contest = content;
        this.section = section;
    }

    /**
     * A null or empty object leaves the fields unchanged; otherwise contest is rebuilt by
     * GameContest.createFromJson, and a missing section reads as an empty string.
     */
    public void fromJson(JSONObject json) {
        if (json != null && json.length() > 0) {
            contest = GameContest.createFromJson(json.optJSONObject("contest"));
            section = json.optString("section");
            gameId = json.optInt("gameId");
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // contest must be set, because its JSON is taken before the try block.
        JSONObject content = contest.toJson();
        try {
            json.put("contest", content);
            json.put("section", section);
            json.put("gameId", gameId);
        } catch (Exception e) {
            LocalLog.e("SectionContestListItem", "exception", e);
        }
        return json;
    }
    
    public Bundle toBundle(Bundle bundle, String key) {
        bundle.putString(key, toJson().toString());
        return bundle;
    }

    /**
     * Returns a SectionContestListItem filled by its own fromJson, or null when json is null or has
     * no keys.
     */
    public static SectionContestListItem createFromJson(JSONObject json) {
        SectionContestListItem content = null;
        if (json != null && json.length() > 0) {
            content = new SectionContestListItem();
            content.fromJson(json);
        }
        return content;
    }

    public static SectionContestListItem createFromBundle(Bundle bundle,
            String key) {
        // If parsing fails, json stays null, so createFromJson returns null.
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createFromJson(json);
    }

    public String toString() {
        return section;
    }
}

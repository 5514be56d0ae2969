/*
 * Section list entry that carries a GameContest, its section header and a game id, and converts
 * itself to and from JSON. The Bundle path stores that JSON as a string under a caller-chosen key,
 * so toBundle and createFromBundle must be given the same key. Only contest, section and gameId
 * are written and read, so stage is not carried across and a restored item has stage -1.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionContestListItem extends SectionListItem {

    public GameContest contest;
    public int gameId;
    public int stage = -1;

    public SectionContestListItem() {
    }

    public SectionContestListItem(GameContest contest, String section) {
        this.contest = contest;
        this.section = section;
    }

    public void fromJson(JSONObject json) {
        // Null or empty input leaves every field unchanged, including a contest that was set
        // earlier.
        if (json == null || json.length() <= 0) {
            return;
        }
        contest = GameContest.createFromJson(json.optJSONObject("contest"));
        section = json.optString("section");
        gameId = json.optInt("gameId");

    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // contest must be set before calling, because its JSON is built outside the try block.
        JSONObject jsonContest = contest.toJson();

        try {
            json.put("contest", jsonContest);
            json.put("section", section);
            json.put("gameId", gameId);

        } catch (Exception e) {
            LocalLog.e("SectionContestListItem", "exception", e);
        }
        return json;
    }

    public Bundle toBundle(final Bundle bundle, final String key) {
        bundle.putString(key, toJson().toString());
        return bundle;
    }

    public static SectionContestListItem createFromJson(final JSONObject json) {
        if (json == null || json.length() <= 0) {
            return null;
        }
        SectionContestListItem item = new SectionContestListItem();
        item.fromJson(json);
        return item;
    }

    public static SectionContestListItem createFromBundle(final Bundle bundle, final String key) {
        JSONObject json = null;
        try {
            // A malformed string leaves json null, and createFromJson then returns null instead of
            // an item.
            json = new JSONObject(bundle.getString(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createFromJson(json);

    }

    @Override
    public String toString() {
        return section;
    }
}

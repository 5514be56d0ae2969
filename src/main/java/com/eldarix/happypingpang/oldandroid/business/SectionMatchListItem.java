/*
 * Section list entry that wraps a Match with its section header and serializes both to JSON,
 * either directly or as a string stored in a Bundle under a caller-given key. fromJson and toJson
 * use the same two keys, "match" and "section", so an item written with toBundle is read back by
 * createFromBundle with the same key.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.Bundle;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.widget.section.SectionListItem;

import java.io.Serializable;

import org.json.JSONObject;

public class SectionMatchListItem extends SectionListItem implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public Match match;

    public SectionMatchListItem() {
    }

    public SectionMatchListItem(Match match, String section) {
        this.match = match;
        this.section = section;
    }

    public void fromJson(JSONObject json) {
        if (json == null || json.length() <= 0) {
            return;
        }
        match = Match.createFromJson(json.optJSONObject("match"));
        section = json.optString("section");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // match must be set before calling, because its JSON is built outside the try block.
        JSONObject jsonMatch = match.toJson();

        try {
            json.put("match", jsonMatch);
            json.put("section", section);
        } catch (Exception e) {
            LocalLog.e("SectionMatchListItem", "exception", e);
        }
        return json;
    }

    public Bundle toBundle(final Bundle bundle, final String key) {
        bundle.putString(key, toJson().toString());
        return bundle;
    }

    public static SectionMatchListItem createFromJson(final JSONObject json) {
        // Null or empty JSON gives null rather than an empty item.
        if (json == null || json.length() <= 0) {
            return null;
        }
        SectionMatchListItem item = new SectionMatchListItem();
        item.fromJson(json);
        return item;
    }

    public static SectionMatchListItem createFromBundle(final Bundle bundle, final String key) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString(key));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return createFromJson(json);
    }

    @Override
    public String toString() {
        // Returns the section header text, so the item shows as its header wherever it is turned
        // into a string.
        return section;
    }
}

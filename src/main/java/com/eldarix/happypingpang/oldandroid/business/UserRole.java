/*
 * Role record with an id, names, a description and two flags. It is read from and written to JSON
 * under the same six keys, so a role round-trips unchanged.
 */
package com.eldarix.happypingpang.oldandroid.business;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRole implements Serializable {

    public int id;
    public String name;
    public String displayName;
    public String description;
    public boolean disabled;
    public boolean isAcceptApply;

    public void fromJson(JSONObject json) {
        // json must be non-null here; createFromJson checks this before calling.
        id = json.optInt("id");
        name = json.optString("name");
        displayName = json.optString("displayName");
        description = json.optString("description");
        disabled = json.optBoolean("disabled");
        isAcceptApply = json.optBoolean("isAcceptApply");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("displayName", displayName);
            json.put("description", description);
            json.put("disabled", disabled);
            json.put("isAcceptApply", isAcceptApply);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static UserRole createFromJson(JSONObject json) {
        // Null or empty input gives null rather than a default role, so a list built from these
        // results can hold null entries.
        if (json == null || json.length() <= 0) {
            return null;
        }
        UserRole userRole = new UserRole();
        userRole.fromJson(json);
        return userRole;
    }
}

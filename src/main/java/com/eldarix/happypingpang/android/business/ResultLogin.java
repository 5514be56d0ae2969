/*
 * Reads the logged-in user from the reply's user object; when that object is absent, mUser keeps
 * its previous value, which starts as a new User.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONObject;

public class ResultLogin extends JSONResult {
    public User mUser = new User();

    public void parseNormalResult(JSONObject json) {
        JSONObject jsonUser = json.optJSONObject("user");
        if (jsonUser != null) {
            mUser = User.createFromJson(jsonUser);
        }
    }
}

/*
 * Wraps a profile update as two nested objects: Profile from mProfile.toJson and User holding only
 * the id.
 */
package com.eldarix.happypingpang.android.business;

import com.eldarix.happypingpang.android.utils.LocalLog;

import org.json.JSONObject;

public class RequestUpdateProfile extends JSONRequest {
    public Profile mProfile;

    public int mUserId;

    public RequestUpdateProfile() {
        this.setmRequestPath("/external/profiles/updateProfile");
    }

    @Override
    public JSONObject requestData() {
        JSONObject json = new JSONObject();

        try {
            // mProfile must be set before requestData runs; if it is null, the exception is caught
            // and logged, and the body is returned without either key.
            JSONObject jsonProfile = mProfile.toJson();
            json.put("Profile", jsonProfile);

            JSONObject jsonUser = new JSONObject();
            jsonUser.put("id", mUserId);
            json.put("User", jsonUser);
        } catch (Exception e) {
            LocalLog.e("RequestUpdateProfile", "requestData()", e);
        }

        return json;
    }

}

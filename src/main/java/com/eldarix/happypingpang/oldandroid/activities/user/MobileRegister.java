/*
 * Request body for phone registration, sending the mobile number with the device's coordinates.
 */
package com.eldarix.happypingpang.oldandroid.activities.user;

import android.content.Context;

import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.eldarix.happypingpang.oldandroid.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileRegister extends JSONRequest {
    /**
     * Set by the caller before the request is sent.
     */
    public String mobile;
    public double longitude;
    public double latitude;
    public MobileRegister(Context context) {
        setmRequestPath("/external/users/appRegister" );
        // A -1 from Utils.getLon or Utils.getLat is replaced by 0.
        longitude =  Utils.getLon(context) != -1?Utils.getLon(context):0;
        latitude =  Utils.getLat(context) != -1?Utils.getLat(context):0;
    }

    @Override
    public JSONObject requestData() {
        JSONObject parameters = new JSONObject() ;
        try {
            parameters.put("mobile",mobile);
            parameters.put("longitude",longitude);
            parameters.put("latitude",latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parameters;
    }


}

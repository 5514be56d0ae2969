/*
 * Request with an empty path whose body is whatever JSONRequest.requestData returns.
 */
package com.eldarix.happypingpang.oldandroid.business;

import org.json.JSONObject;

public class RequestAdvert extends JSONRequest {

    public RequestAdvert() {
        setmRequestPath("");
    }

    @Override
    public JSONObject requestData() {

        return super.requestData();
    }

}

/*
 * Result for an apply call; parseNormalResult reads nothing from the reply.
 */
package com.eldarix.happypingpang.android.business;

import org.json.JSONObject;

public class ResultApply extends JSONResult {
    public void parseNormalResult(JSONObject json) {
    }

}

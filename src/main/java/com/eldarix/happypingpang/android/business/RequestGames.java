/*
 * Builds the filter body for listing games, from the recent-games path by default or from a path
 * given to the second constructor. requestData adds each field only when it holds a usable value,
 * so callers set just the filters they need and leave the rest at their defaults. mLimit starts at
 * 20 and is sent unless it is set to zero or below.
 */
package com.eldarix.happypingpang.android.business;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGames extends JSONRequest { 
	
	public int    mUserId = 0;
	public String cityCode;
	public String stateCode;
	public String status;
	public String mOption = null;
	public int    mLimit = 20;
	public int    page;
    public double mLatitude, mLongitude;
    public int    id;
    public String mSearchKeyWords;
    public String mType;
    
    public static final String TYPE_ENROLLED = "enrolled"; // 获取个人有报名的比赛
    public static final String TYPE_CREATED  = "created";  // 获取个人创建的比赛
    
	public RequestGames() {
		setmRequestPath("/external/games/recentGames/v2");
	}
	
	/**
	 * Reuses the same body builder for another path chosen by the caller.
	 */
	public RequestGames(String path) {
		setmRequestPath(path);
	}
	
	@Override
	public JSONObject requestData() {
		JSONObject jsonObject = new JSONObject();
		if (mUserId > 0){    //判断用户id有效
			try {
				jsonObject.put("userId", mUserId);
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}
		
		if (!TextUtils.isEmpty(cityCode)) {
			try {
				jsonObject.put("cityCode", cityCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (!TextUtils.isEmpty(stateCode)) {
			try {
				jsonObject.put("stateCode", stateCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(status)) {
			try {
				jsonObject.put("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        if (null != mOption && mOption.length() > 0) {
            try {
                jsonObject.put("option", mOption);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // Coordinates are sent only as a pair, and only when both are non-zero and neither equals
        // Double.MIN_VALUE; for example, latitude 0.0 with longitude 30.5 leaves both out.
        if (0 != mLatitude && 0 != mLongitude 
        		&& mLatitude != Double.MIN_VALUE && mLongitude != Double.MIN_VALUE) {
            try {
                jsonObject.put("latitude", mLatitude);
                jsonObject.put("longitude", mLongitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        if (mLimit > 0) {
            try {
                jsonObject.put("limit", mLimit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // Unlike the other ints, id is sent at zero too: the default 0 passes this check, so the
        // body holds id unless id is set negative.
        if(id >= 0){
        	try {
                jsonObject.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != mSearchKeyWords && mSearchKeyWords.length() > 0) {
    		try {
    			jsonObject.put("searchKeyWords", mSearchKeyWords);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
        
        if (null != mType && mType.length() > 0) {
    		try {
    			jsonObject.put("type", mType);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
        // page is sent for any non-zero value, including a negative one.
        if(page != 0){
        	try {
                jsonObject.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		return jsonObject;
	}
}

/*
 * Builds the filter object for game listings, aimed by default at the recent-games path or at any
 * path through the second constructor. Each field is added only when it holds a usable value, so
 * callers set just the filters they need and leave the rest at their defaults. A failed put is
 * printed and the remaining fields are still tried.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGames extends JSONRequest {

	public int mUserId = 0;
	public String cityCode;
	public String stateCode;
	public String status;
	public String mOption = null;  //赛事筛选参数
	public double mLatitude, mLongitude;
	/**
	 * The default page size of 20 is always sent unless it is set to zero or below.
	 */
	public int mLimit = 20;
    public int id;
    public String mSearchKeyWords;
    public String mType;
    /**
     * These are the intended values for mType, but requestData sends any non-empty string mType
     * holds.
     */
    public static final String TYPE_CREATED = "created";
    public static final String TYPE_ENROLLED = "enrolled";
    public int page; //页数
	
	public RequestGames() {
		super();
		setmRequestPath("/external/games/recentGames/v2");
	}
	
	public RequestGames(String path) {
		super();
		setmRequestPath(path);
	}

	@Override
	public JSONObject requestData() {
		
		JSONObject jsonobj = new JSONObject();
		if (mUserId > 0) {
			try {
				jsonobj.put("userId", mUserId);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		if (!TextUtils.isEmpty(cityCode)) {
			try {
				jsonobj.put("cityCode", cityCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(stateCode)) {
			try {
				jsonobj.put("stateCode", stateCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		if (!TextUtils.isEmpty(status)) {
			try {
				jsonobj.put("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (mOption != null && mOption.length() > 0) {
			try {
				jsonobj.put("option", mOption);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		// Coordinates go only as a pair, and only when neither is 0 or Double.MIN_VALUE (the
		// smallest positive double), so either value marks an unknown location. For example,
		// latitude 0 with longitude 120 sends neither.
		if (mLatitude != 0 && mLongitude != 0 && mLatitude != Double.MIN_VALUE && mLongitude != Double.MIN_VALUE){
			try {
				jsonobj.put("latitude", mLatitude);
				jsonobj.put("longitude", mLongitude);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (mLimit > 0) {
			try {
				jsonobj.put("limit", mLimit);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
        // id defaults to 0 and 0 passes this check, so id is sent as 0 unless it is set negative.
        if (id >= 0){
            try{
                jsonobj.put("id", id);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        if (mSearchKeyWords != null && mSearchKeyWords.length() > 0){
            try{
                jsonobj.put("searchKeyWords", mSearchKeyWords);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        if (mType != null && mType.length() > 0){
            try{
                jsonobj.put("type", mType);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        // Any non-zero page is sent, a negative one included; page 0 leaves the key out.
        if(page != 0){
            try {
                jsonobj.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		return jsonobj;
	}

}

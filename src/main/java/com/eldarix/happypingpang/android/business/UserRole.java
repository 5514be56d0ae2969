/*
 * Holds one role assigned to a user and copies its six fields one-to-one to and from JSON under
 * the same key names, so reading toJson output with fromJson gives back the same values.
 */
package com.eldarix.happypingpang.android.business;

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
    
    /**
     * json must be non-null; missing keys give 0, "" or false.
     */
    public void fromJson(JSONObject json){
    	this.id=json.optInt("id");
    	this.name=json.optString("name");
    	this.displayName=json.optString("displayName");
    	this.description=json.optString("description");
    	this.disabled = json.optBoolean("disabled");
    	this.isAcceptApply = json.optBoolean("isAcceptApply");
    }
    
    public JSONObject toJson(){
    	JSONObject json= new JSONObject();
		try {
			json.put("id", this.id);
			json.put("name", this.name);
			json.put("displayName", this.displayName);
			json.put("description", this.description);
			json.put("disabled", this.disabled);
			json.put("isAcceptApply", this.isAcceptApply);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return json;
    }
    
    /**
     * Null or empty JSON gives null, and User.fromJson adds that null to its role list as it is.
     */
    public static UserRole createFromJson(JSONObject json){
    	if(json==null||json.length()<=0) return null;
    	UserRole r = new UserRole();
    	r.fromJson(json);
    	return r;
    }
}

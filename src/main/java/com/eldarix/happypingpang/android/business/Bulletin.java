/*
 * Maps a bulletin record between a JSON object and its public fields, and carries it through an
 * Android Bundle as a JSON string. toBundle stores the text of toJson under a key;
 * createFromBundle parses that text and hands it to createFromJson, which runs fromJson on a new
 * instance. The created date travels as "yyyy-MM-dd kk:mm" text both ways.
 */
package com.eldarix.happypingpang.android.business;

import android.os.Bundle;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Bulletin{
	public int id;
	public int creatorId;
	public int gameId;
	public String title;
	public String content;
	public Date createdDate;

	public void fromJson(JSONObject jObj){
		if(jObj!=null && jObj.length()>0){
			this.id = jObj.optInt("id");
			// Reads "creator" first and falls back to "creatorId", which is the key toJson writes,
			// so a Bundle round trip still restores the value; the same holds for "game" and
			// "gameId".
			this.creatorId = jObj.optInt("creator", jObj.optInt("creatorId"));
			this.gameId  = jObj.optInt("game", jObj.optInt("gameId"));
			this.title = jObj.optString("title");
			this.content = jObj.optString("content");
			String created = jObj.optString("created");
			SimpleDateFormat df2=new SimpleDateFormat("yyyy-MM-dd kk:mm");
			try {
				// A missing "created" comes back from optString as empty text, which fails to
				// parse; the exception is printed and createdDate keeps its prior value, null on a
				// new instance.
				this.createdDate = df2.parse(created);
			} catch (ParseException e) {
			    e.printStackTrace();
			}	  
	    }
	} 
	
	public JSONObject toJson(){
		JSONObject jObj = new JSONObject();
		try{

		    jObj.put("id", this.id);
		    jObj.put("creatorId", this.creatorId);
		    jObj.put("gameId", this.gameId);		    
		    jObj.put("title", this.title);
		    jObj.put("content", this.content);
		    
			if(this.createdDate!=null){
			    jObj.put("created", DateFormat.format("yyyy-MM-dd kk:mm",this.createdDate));
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jObj;
	} 	
	
	public static Bulletin createFromJson(JSONObject jObj){
	    Bulletin b = null;
		// Null or empty JSON yields null rather than an empty Bulletin.
		if(jObj!=null && jObj.length()>0){
			b = new Bulletin();
			b.fromJson(jObj);
		}
		return b;
	}
	
	 public static Bulletin createFromBundle(Bundle b, String key){
		 Bulletin o = null;
		 JSONObject jObj;
		 try {
			 // Text that is not valid JSON is caught and printed, so the caller gets null.
			 jObj = new JSONObject(b.getString(key));
			 o = createFromJson(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 return o;
	 }
	 
	 public Bundle toBundle(Bundle b, String key){
		 b.putString(key, toJson().toString());
		 return b;
	 }
	
}

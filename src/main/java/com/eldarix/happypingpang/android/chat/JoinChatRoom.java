/*
 * Finds the chat room for a game and opens it, joining first when needed. joinRoom POSTs a
 * JoinChatRoom whose JSON body holds the game id and user id, then parses the first entry of the
 * reply's data array as a ChatRoom. A joined room opens ChatRoomActivity at once; otherwise a
 * confirmation dialog sends a JoinRequest GET and opens the room on success. The caller's Load
 * serves both requests, so its HTTP method is set before each one.
 */
package com.eldarix.happypingpang.android.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.business.ICallback;
import com.eldarix.happypingpang.android.business.JSONRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinChatRoom extends JSONRequest{
	public String gameId;
	public String userId;
	
	public JoinChatRoom() {
		setmRequestPath("/external/roompeople/addbygame.json");
	}
	
	@Override
	public JSONObject requestData() {
		// Both ids go into the body as strings; a failed put is ignored and the object is returned
		// without that key.
		JSONObject o = new JSONObject();
		try {
			o.put("gameid", gameId);
			o.put("userid", userId);
		} catch (Exception e) {}
		return o;
	}
	
	/**
	 * The activity is used in every callback without a check, so it must still be showing when the
	 * replies arrive.
	 */
	public static void joinRoom(final Load mLoad,final Activity activity,int gameId){
		JoinChatRoom r = new JoinChatRoom();
		r.gameId = ""+gameId;
		// Set before load because the confirm step later switches this same Load to GET.
		mLoad.setHttpMethod("POST");
		r.userId = ""+SportsApp.mAppInstance.getUserId();
		MobclickAgent.onEvent(activity, "BTN_GAMELIST_CHARTROOM");
		mLoad.setProgressDialogVisiility(true);
		mLoad.load(r, new ICallback() {
			
			@Override
			public void callback(boolean ifSuccess, String result) {
				if(ifSuccess){
					try {
						// Only the first room in data is used; an empty array or a reply that is
						// not JSON throws JSONException, which is logged and nothing opens.
						JSONObject res = new JSONObject(result).getJSONArray("data").getJSONObject(0);
						final ChatRoom room = ChatRoom.parseJsonJson(res);
						if(!room.isJoin){
							new AlertDialog.Builder(activity)
							.setTitle(R.string.app_name)
							.setMessage("点击确定加入聊天室")
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									mLoad.setProgressDialogVisiility(true);
									JoinRequest t = new JoinRequest();
									t.roomid = room.roomId;
									// Needed because joinRoom left the shared Load on POST.
									mLoad.setHttpMethod("GET");
									mLoad.load(t, new ICallback() {
										
										@Override
										public void callback(boolean ifSuccess, String result) {
											if(ifSuccess){
												room.isJoin = true;
												Intent i = new Intent(activity, ChatRoomActivity.class);
												i.putExtra("room", room);
												activity.startActivity(i);
											}
										}
									});
								}
							}).show();
						}else{
							Intent i = new Intent(activity, ChatRoomActivity.class);
							i.putExtra("room", room);
							activity.startActivity(i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Builds a GET URL such as "/external/roompeople/add.json?t=1&userid=7&roomid=42", reading the
	 * user id when requestPath runs.
	 */
	static class JoinRequest extends JSONRequest{
		public int roomid;
		JoinRequest() {
			setmRequestPath("/external/roompeople/add.json");
		}
		
		@Override
		public String requestPath() {
			StringBuffer buffer = new StringBuffer(getmRequestPath());
			buffer.append("?t=1");
			buffer.append("&userid=").append(SportsApp.mAppInstance.getUserId());
			buffer.append("&roomid=").append(roomid);
			return buffer.toString();
		}
	}
}

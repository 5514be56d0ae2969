/*
 * Joins the chat room tied to a game and opens it. joinRoom first POSTs the game and user ids as a
 * JSON body and reads the first room from the response data. If that room is not yet joined, it
 * asks for confirmation and sends a GET JoinRequest for the room before starting ChatRoomActivity;
 * otherwise it opens the room directly. Failed requests and parse errors show nothing to the user.
 */
package com.eldarix.happypingpang.oldandroid.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.JSONRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinChatRoom extends JSONRequest {

	public JoinChatRoom() {
		setmRequestPath("/external/roompeople/addbygame.json");
	}

	public String gameId;
	public String userId;

	@Override
	public JSONObject requestData() {

		// Both ids go in as strings; a put failure is ignored and the object is returned as far as
		// it was filled.
		JSONObject data = new JSONObject();
		try {
			data.put("gameid", gameId);
			data.put("userid", userId);
		} catch (Exception e) {

		}
		return data;
	}

	public static void joinRoom(final Load mLoad, final Activity activity, int gameId) {
		JoinChatRoom join = new JoinChatRoom();
		join.gameId = "" + gameId;
		// The same Load carries the HTTP method, so it is set to POST for this request and set
		// back to GET in the confirm step before the join request.
		mLoad.setHttpMethod("POST");
		join.userId = "" + SportsApp.mAppInstance.getUserId();
		
		MobclickAgent.onEvent(activity, "BTN_GAMELIST_CHARTROOM");

		mLoad.setProgressDialogVisiility(true);
		mLoad.load(join, new ICallback() {
			
			@Override
			
			public void callback(boolean success, String content) {
				if(success){
					try {
						
						JSONObject jsonObj = new JSONObject(content);
					
						JSONArray gameArr = jsonObj.getJSONArray("data");
					
						// Only the first room in data is used; an empty array throws
						// JSONException, which is only printed.
						final ChatRoom room = ChatRoom.parseJsonJson(gameArr.getJSONObject(0));
						
						if (!room.isJoin) {
							
							// not join then join the room
							new AlertDialog.Builder(activity)
							.setTitle(R.string.app_name)
							.setMessage("点击确定加入聊天室")
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
									mLoad.setProgressDialogVisiility(true);
									JoinRequest joinRequest = new JoinRequest();
									joinRequest.roomid = room.roomId;
									mLoad.setHttpMethod("GET");
									mLoad.load(joinRequest, new ICallback() {

										@Override
										public void callback(boolean success, String content) {
											if (success) {
												// No attach check is made here; the activity passed
												// to joinRoom is used directly to start the room.
												room.isJoin = true;
												Intent i = new Intent(activity, ChatRoomActivity.class);
												i.putExtra("room", room);
												activity.startActivity(i);
											}
										}
									});
								}
							}).show();
						} else {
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
	
	static class JoinRequest extends JSONRequest {
		JoinRequest() {
			setmRequestPath("/external/roompeople/add.json");
		}

		public int roomid;

		@Override
		public String requestPath() {
			StringBuffer sb = new StringBuffer(getmRequestPath());
			sb.append("?t=1");

			// The user id is read when the path is built, so it reflects the current user at send
			// time.
			sb.append("&userid=").append(SportsApp.mAppInstance.getUserId());

			sb.append("&roomid=").append(roomid);

			return sb.toString();
		}
	}

}

/*
 * Turns one server JSON object into a serializable chat room record. Fields read with getInt,
 * getString or getBoolean are required: if one is missing, the exception is caught and null is
 * returned. Fields read with opt are optional and default to 0 or an empty string.
 */
package com.eldarix.happypingpang.oldandroid.chat;

import android.text.TextUtils;

import com.eldarix.happypingpang.oldandroid.business.JSONInterface;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatRoom implements Serializable {
    private static final long serialVersionUID = 1L;
    public int roomId;
    public String roomName;
    public String gameName;
    public int gameId;
    public String gameLogo;
    public boolean isJoin;
    public int createuserid;
    public int membercount;
    public String lastmessage;
    public String lastmessagetime;
    public int unreadNO;

    public static ChatRoom parseJsonJson(JSONObject obj) {
        try {
            ChatRoom room = new ChatRoom();
            room.roomId = obj.getInt("roomid");
            room.roomName = obj.getString("roomname");
            room.gameName = obj.getString("gamename");
            room.gameId = obj.getInt("gameid");
            room.unreadNO = obj.optInt("msgnoread");
            room.gameLogo = obj.getString("gamelogo");
            // A logo that does not start with "http:" gets the server address put in front of it,
            // with no slash added.
            if (!TextUtils.isEmpty(room.gameLogo) && !room.gameLogo.startsWith("http:")) {
                room.gameLogo = JSONInterface.mServer + room.gameLogo;
            }

            room.isJoin = obj.getBoolean("isjoin");
            room.createuserid = obj.getInt("createuserid");
            room.membercount = obj.optInt("membercount");
            room.lastmessage = obj.optString("lastmsg");
            // The literal text "null" is replaced with an empty string so it is not shown as a
            // message.
            if (TextUtils.equals(room.lastmessage, "null")) {
                room.lastmessage = "";
            }
            room.lastmessagetime = obj.optString("lastmsgtime");
            return room;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

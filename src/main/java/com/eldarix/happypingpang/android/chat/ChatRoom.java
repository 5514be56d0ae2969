/*
 * Holds one chat room as listed by the server and builds it from a JSON object; it is Serializable
 * so it can travel in an Intent extra.
 */
package com.eldarix.happypingpang.android.chat;

import android.text.TextUtils;

import com.eldarix.happypingpang.android.business.JSONInterface;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatRoom implements Serializable {

    private static final long serialVersionUID = 1L;
    public String gameName;// 游戏名字
    public String roomName;// room 名字
    public int roomId;// roomId
    public int gameId;// 游戏id
    public int createuserid;// 房间主人id
    public int unreadNO;
    public int membercount; // 房间参加人数
    public String lastmessagetime;// 最后一条消息时间
    public String lastmessage;// 最后一条消息
    public String gameLogo;// 游戏logo
    public boolean isJoin;

    /**
     * Returns null when roomid, roomname, gamename, gameid, gamelogo, isjoin or createuserid is
     * absent or of the wrong type, because those are read with getX. The unread count, member
     * count, last message and its time fall back to 0 or an empty string.
     */
    public static ChatRoom parseJsonJson(JSONObject r) {
        try {
            ChatRoom room = new ChatRoom();
            room.roomId = r.getInt("roomid");
            room.roomName = r.getString("roomname");
            room.gameName = r.getString("gamename");
            room.gameId = r.getInt("gameid");
            room.unreadNO = r.optInt("msgnoread");
            room.gameLogo = r.getString("gamelogo");
            // A logo not starting with "http:" is taken as a server-relative path and prefixed
            // with mServer.
            if (!TextUtils.isEmpty(room.gameLogo) && !room.gameLogo.startsWith("http:")) {
                room.gameLogo = JSONInterface.mServer + room.gameLogo;
            }
            room.isJoin = r.getBoolean("isjoin");
            room.createuserid = r.getInt("createuserid");
            room.membercount = r.optInt("membercount");
            room.lastmessage = r.optString("lastmsg");
            // A literal "null" string from the server is shown as empty text.
            if (TextUtils.equals(room.lastmessage, "null")) {
                room.lastmessage = "";
            }
            room.lastmessagetime = r.optString("lastmsgtime");
            return room;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

}

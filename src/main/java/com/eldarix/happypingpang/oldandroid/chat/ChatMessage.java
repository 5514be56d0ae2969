/*
 * Stores chat messages in a local SQLite table, chat_message, and builds message objects from
 * server JSON. parseJson reads a server object and completes relative avatar and image paths with
 * the server address. getContentValues maps the fields to columns and serializes the link span
 * list into a blob; the single, batch and update writes all use it. getMessages reads rows back in
 * FILEDS column order, deserializes that blob and rebuilds bold, clickable link spans into
 * linkedText. Each database method opens its own helper and closes the database before it returns.
 */
package com.eldarix.happypingpang.oldandroid.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.provider.BaseColumns;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import com.eldarix.happypingpang.oldandroid.business.JSONInterface;
import com.eldarix.happypingpang.oldandroid.database.DBHelp;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatMessage {
    public static final String FIELD_MESSAGE_TYPE = "TYPE";
    public static final String FIELD_MESSAGE_FROM_NAME = "from_name";
    public static final String FIELD_MESSAGE_FROM_ICON = "from_icon";
    public static final String FIELD_MESSAGE_NICK_NAME = "nickname";
    public static final String FIELD_MESSAGE_SERVER_ID = "server_id";
    public static final String FIELD_MESSAGE_CONTENT = "content";
    public static final String FIELD_MESSAGE_FROM = "from_id";
    public static final String FIELD_MESSAGE_ROOM = "room";
    public static final String FIELD_MESSAGE_RECEIVE_TIME = "receive_time";
    public static final String FIELD_MESSAGE_READED = "readed";
    public static final String FIELD_ANDROID_SPAN = "ANDROID_SPAN";
    public static final int MAX_NUM = 100;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMG = 2;

    // column order matches the cursor indices used in getMessages
    public static final String[] FILEDS = new String[] { BaseColumns._ID, FIELD_MESSAGE_SERVER_ID,
            FIELD_MESSAGE_CONTENT, FIELD_MESSAGE_FROM, FIELD_MESSAGE_ROOM, FIELD_MESSAGE_RECEIVE_TIME,
            FIELD_MESSAGE_READED, FIELD_MESSAGE_TYPE, FIELD_MESSAGE_FROM_NAME, FIELD_MESSAGE_FROM_ICON,
            FIELD_MESSAGE_NICK_NAME, FIELD_ANDROID_SPAN };
    public int id;
    public int serverId;
    public CharSequence content;
    public int fromId;
    public int room;
    public Date receiveTime;
    public boolean isReaded;
    public int type;
    public String fullname;
    public String fromIcon;
    public String nickname;
    /**
     * Each map describes one link: an Integer "start" and "end" giving a character range in
     * content, and a String "data" used as the link URL.
     */
    public List<Map<String, Object>> index;
    public String showTime;
    /**
     * Set only by getMessages, and only when index is not null; otherwise it stays null and only
     * content holds the text.
     */
    public CharSequence linkedText;
    public String imgTmp;

    /**
     * All inserts share one transaction, and the first failed insert stops the loop. The
     * transaction is then never marked successful, so none of the rows are kept. The return value
     * reports whether the rows were kept.
     */
    public static boolean listInsert(Context context, List<ChatMessage> list) {
        // A null context or list returns false before any database is opened.
        if (context == null || list == null) {
            return false;
        }
        DBHelp help = new DBHelp(context);
        SQLiteDatabase db = help.getWritableDatabase();
        db.beginTransaction();
        boolean flag = true;
        for (ChatMessage msg : list) {
            // SQLiteDatabase.insert returns -1 on error, so a positive row id counts as success.
            // For an empty list the loop never runs, flag stays true, and the empty transaction is
            // committed.
            flag = db.insert("chat_message", null, msg.getContentValues()) > 0;
            if (!flag)
                break;
        }
        if (flag) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        db.close();
        return flag;
    }

    /**
     * Removes the rows of one room whose server id is below id; a negative room or id returns
     * without opening the database.
     */
    public static void delete100(Context context, int room, int id) {
        if (context == null || room < 0 || id < 0) {
            return;
        }
        DBHelp help = new DBHelp(context);
        SQLiteDatabase db = help.getWritableDatabase();
        db.delete("chat_message", FIELD_MESSAGE_ROOM + " =? and " + FIELD_MESSAGE_SERVER_ID + "<?",
                new String[] { room + "", id + "" });
        db.close();
    }

    /**
     * Returns the new row id, or -1 from insert on error or when context is null.
     */
    public long insertToDb(Context context) {
        if (context == null) {
            return -1;
        }
        DBHelp help = new DBHelp(context);
        SQLiteDatabase db = help.getWritableDatabase();
        long id = db.insert("chat_message", null, getContentValues());
        db.close();
        return id;
    }

    /**
     * Matches on the local row id field (id), not serverId, so id must hold the value that
     * getMessages read from the _ID column.
     */
    public int updatetoDB(Context context) {
        if (context == null) {
            return -1;
        }
        DBHelp help = new DBHelp(context);
        SQLiteDatabase db = help.getWritableDatabase();
        int count = db.update("chat_message", getContentValues(), BaseColumns._ID + " =?",
                new String[] { id + "" });
        db.close();
        return count;
    }

    public int deleteInDB(Context context) {
        if (context == null) {
            return -1;
        }
        DBHelp help = new DBHelp(context);
        SQLiteDatabase db = help.getWritableDatabase();
        int count = db.delete("chat_message", BaseColumns._ID + " =?", new String[] { id + "" });
        db.close();
        return count;
    }

    /**
     * Deletes every stored message of the room and returns the number of rows removed, or -1 for a
     * null context.
     */
    public static int deleteRoomMessage(Context context, String roomId) {
        if (context == null) {
            return -1;
        }
        DBHelp help = new DBHelp(context);
        SQLiteDatabase db = help.getWritableDatabase();
        int count = db.delete("chat_message", ChatMessage.FIELD_MESSAGE_ROOM + " =?",
                new String[] { roomId + "" });
        db.close();
        return count;
    }

    public static List<ChatMessage> getMessages(Context context, int room, int count) {
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        DBHelp help = new DBHelp(context);
        SQLiteDatabase db = help.getReadableDatabase();
        StringBuffer buffer = new StringBuffer();
        for (String field : FILEDS) {
            buffer.append(field);
            buffer.append(",");
        }
        // Builds a select of the FILEDS columns with the trailing comma cut off, filtered by room
        // and limited to the first count rows. No ORDER BY is given, so the database decides which
        // rows come first.
        String sql = new StringBuffer().append("select ").append(buffer.substring(0, buffer.length() - 1))
                .append(" from ").append("chat_message").append(" where ")
                .append(FIELD_MESSAGE_ROOM + "=" + room).append(" Limit 0,").append(count).toString();
        Cursor cur = db.rawQuery(sql, null);
        while (cur.moveToNext()) {
            ChatMessage msg = new ChatMessage();
            // link spans are stored as a serialized list
            byte[] data = cur.getBlob(11);
            // getContentValues always writes this blob, even when index is null; a serialized null
            // reads back as null, so such messages get no spans.
            if (data != null) {
                try {
                    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
                    msg.index = (List<Map<String, Object>>) ois.readObject();
                    ois.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            msg.nickname = cur.getString(10);
            msg.fromIcon = cur.getString(9);
            msg.fullname = cur.getString(8);
            msg.type = cur.getInt(7);
            msg.isReaded = cur.getInt(6) != 0;
            long time = cur.getLong(5);
            // A stored time of 0 is read as unset, and receiveTime stays null.
            if (time != 0) {
                msg.receiveTime = new Date(time);
            }
            msg.room = cur.getInt(4);
            msg.fromId = cur.getInt(3);
            msg.content = cur.getString(2);
            msg.serverId = cur.getInt(1);
            msg.id = cur.getInt(0);
            // Spans are built after content is read because their ranges index into it. An entry
            // with start 0 and end 4 makes the first four characters both bold and a link to that
            // entry's "data" URL.
            if (msg.index != null) {
                SpannableString ss = new SpannableString(msg.content);
                for (Map<String, Object> tmp : msg.index) {
                    int start = (Integer) tmp.get("start");
                    int end = (Integer) tmp.get("end");
                    StyleSpan bsS = new StyleSpan(Typeface.BOLD);
                    ss.setSpan(bsS, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    URLSpan urlSpan = new URLSpan((String) tmp.get("data"));
                    ss.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                msg.linkedText = ss;
            }
            list.add(msg);
        }
        cur.close();
        db.close();
        return list;
    }

    /**
     * Has a side effect: a null receiveTime is set to the current time, so the object and the
     * stored row then share that value.
     */
    private ContentValues getContentValues() {
        ContentValues val = new ContentValues();
        val.put(FIELD_MESSAGE_SERVER_ID, serverId);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // A failed serialization is only logged, and the ANDROID_SPAN column is then left out
            // of the values.
            oos.writeObject(index);
            oos.flush();
            val.put(FIELD_ANDROID_SPAN, baos.toByteArray());
            oos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        val.put(FIELD_MESSAGE_FROM, fromId);
        val.put(FIELD_MESSAGE_ROOM, room);
        if (receiveTime == null) {
            receiveTime = new Date();
        }
        val.put(FIELD_MESSAGE_RECEIVE_TIME, receiveTime.getTime());
        val.put(FIELD_MESSAGE_READED, isReaded ? 1 : 0);
        // content is cast to String here, so it must hold a plain String when the message is
        // written, not the spannable form.
        val.put(FIELD_MESSAGE_CONTENT, (String) content);
        val.put(FIELD_MESSAGE_TYPE, type);
        val.put(FIELD_MESSAGE_FROM_ICON, fromIcon);
        val.put(FIELD_MESSAGE_FROM_NAME, fullname);
        val.put(FIELD_MESSAGE_NICK_NAME, nickname);
        return val;
    }

    /**
     * Returns null if anything throws, for example when "msgtype" is missing, since it is the only
     * field read with getInt. Other missing fields fall back to optString's empty string or
     * optInt's 0.
     */
    public static ChatMessage parseJson(JSONObject obj, int roomId) {
        try {
            ChatMessage msg = new ChatMessage();
            msg.content = obj.optString("msgcontent");
            msg.fromId = (obj.optInt("userid"));
            msg.fullname = obj.optString("fullname");
            msg.nickname = (obj.optString("nickname"));
            msg.serverId = obj.optInt("msgid");
            msg.fromIcon = obj.optString("avatar");
            // Avatars that do not start with "http:" are treated as server-relative. "img/a.png"
            // and "/img/a.png" both become the server address followed by "/img/a.png".
            if (!TextUtils.isEmpty(msg.fromIcon) && !msg.fromIcon.startsWith("http:")) {
                if (!msg.fromIcon.startsWith("/")) {
                    msg.fromIcon = JSONInterface.mServer + "/" + msg.fromIcon;
                } else {
                    msg.fromIcon = JSONInterface.mServer + msg.fromIcon;
                }
            }
            String date = obj.optString("msgdatetime");
            // Strings of five characters or fewer are skipped. A longer value that does not fit
            // "yyyy-MM-dd kk:mm" is logged, receiveTime stays null, and the current time is filled
            // in when the message is saved.
            if (date != null && date.length() > 5) {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
                try {
                    msg.receiveTime = format.parse(date);
                } catch (ParseException e) {
                    LocalLog.e("Opponent", "exception when parse date = " + date, e);
                }
            }
            msg.type = obj.getInt("msgtype");
            // Image messages carry a path in content. If that path does not start with "http", the
            // server address is put directly in front of it with no slash added, unlike the avatar
            // handling above.
            if (msg.type == TYPE_IMG && !TextUtils.isEmpty(msg.content)
                    && !((String) msg.content).startsWith("http")) {
                msg.content = JSONInterface.mServer + msg.content;
            }
            msg.room = roomId;
            msg.isReaded = false;
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}

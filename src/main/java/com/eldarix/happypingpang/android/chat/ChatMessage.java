/*
 * Converts chat messages between server JSON, an in-memory object and rows of the chat_message
 * SQLite table. parseJson builds a message from one server entry, and getContentValues maps the
 * fields to columns, storing the span list as a serialized blob. The insert, update and delete
 * methods each open a DBHelp database, run one statement or one transaction, and close it.
 * getMessages reads rows back by column position in FILEDS order, deserializes the span list and
 * rebuilds linked, bold text from it.
 */
package com.eldarix.happypingpang.android.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import com.eldarix.happypingpang.android.business.JSONInterface;
import com.eldarix.happypingpang.android.database.DBHelp;
import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatMessage {

    public static final String FIELD_MESSAGE_TYPE = "TYPE";
    public static final String FIELD_MESSAGE_ROOM = "room";
    public static final String FIELD_MESSAGE_RECEIVE_TIME = "receive_time";
    public static final String FIELD_MESSAGE_READED = "readed";
    public static final String FIELD_MESSAGE_FROM = "from_id";
    public static final String FIELD_MESSAGE_SERVER_ID = "server_id";
    public static final String FIELD_MESSAGE_CONTENT = "content";
    public static final String FIELD_ANDROID_SPAN = "ANDROID_SPAN";
    public static final String FIELD_MESSAGE_FROM_NAME = "from_name";
    public static final String FIELD_MESSAGE_FROM_ICON = "from_icon";
    public static final String FIELD_MESSAGE_NICK_NAME = "nickname";

    /**
     * getMessages reads each cursor column by position, from 0 for _id to 11 for the span blob, so
     * adding or reordering entries here means changing those indexes as well.
     */
    public static final String[] FILEDS = new String[] { "_id", FIELD_MESSAGE_SERVER_ID, FIELD_MESSAGE_CONTENT,
            FIELD_MESSAGE_FROM, FIELD_MESSAGE_ROOM, FIELD_MESSAGE_RECEIVE_TIME, FIELD_MESSAGE_READED,
            FIELD_MESSAGE_TYPE, FIELD_MESSAGE_FROM_NAME, FIELD_MESSAGE_FROM_ICON, FIELD_MESSAGE_NICK_NAME,
            FIELD_ANDROID_SPAN };

    public int id;
    public String imgTmp;
    public String fullname;
    public String nickname;
    public String fromIcon;
    public String showTime;
    public int type;// 1 为文本，2 为图片
    /**
     * Plain text as stored in the content column; getContentValues casts it to String, so it must
     * hold a String when the message is saved.
     */
    public CharSequence content;
    /**
     * A copy of content carrying bold link spans; getMessages builds it only when a span list was
     * stored, and otherwise it stays null.
     */
    public CharSequence linkedText;
    public int fromId;
    public int serverId;
    public int room;
    public boolean isReaded;
    public Date receiveTime;
    /**
     * Each map holds an Integer "start", an Integer "end" and a String "data" link target; the
     * whole list goes into the ANDROID_SPAN column through Java serialization.
     */
    public List<Map<String, Object>> index;
    public static final int MAX_NUM = 100;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMG = 2;

    public ChatMessage() {

    }

    /**
     * Inserts every message inside one transaction and commits only if each insert returns a
     * positive row id. The first failure stops the loop, and endTransaction then rolls back the
     * rows already inserted. An empty list commits nothing and returns true; a null context or
     * list returns false.
     */
    public static boolean listInsert(Context c, List<ChatMessage> ms) {
        if (c == null || ms == null) {
            return false;
        }
        DBHelp help = new DBHelp(c);
        SQLiteDatabase db = help.getWritableDatabase();
        boolean isOk = true;
        db.beginTransaction();
        for (ChatMessage message : ms) {
            isOk = db.insert("chat_message", null, message.getContentValues()) > 0;
            if (!isOk) {
                break;
            }
        }
        if (isOk) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        db.close();
        return isOk;
    }

    /**
     * Trims a room's history by deleting its rows whose server id is below the given one, so room
     * 5 with serverId 300 removes every room-5 row with server_id 299 or lower. A null context or
     * a negative argument does nothing.
     */
    public static void delete100(Context c, int room, int serverId) {

        if (c == null || room < 0 || serverId < 0) {
            return;
        }
        DBHelp help = new DBHelp(c);
        SQLiteDatabase db = help.getWritableDatabase();
        db.delete("chat_message", FIELD_MESSAGE_ROOM + " =? and " + FIELD_MESSAGE_SERVER_ID + "<?",
                new String[] { "" + room, "" + serverId });
        db.close();

    }

    /**
     * Returns the new row id, or -1 when the insert fails or the context is null. The id field is
     * not set from it, and updatetoDB and deleteInDB match on id, so the caller has to assign it.
     */
    public long insertToDb(Context c) {
        if (c == null) {
            return -1;
        }
        DBHelp help = new DBHelp(c);
        SQLiteDatabase db = help.getWritableDatabase();
        long id = db.insert("chat_message", null, getContentValues());
        db.close();
        return id;
    }

    /**
     * Rewrites every column of the row whose _id equals id and returns the number of rows changed,
     * 0 when none matches.
     */
    public int updatetoDB(Context c) {
        if (c == null) {
            return -1;
        }
        DBHelp help = new DBHelp(c);
        SQLiteDatabase db = help.getWritableDatabase();
        int row = db.update("chat_message", getContentValues(), "_id" + " =?",
                new String[] { id + "" });
        db.close();
        return row;
    }

    public int deleteInDB(Context c) {
        if (c == null) {
            return -1;
        }
        DBHelp help = new DBHelp(c);
        SQLiteDatabase db = help.getWritableDatabase();
        int row = db.delete("chat_message", "_id" + " =?", new String[] { id + "" });
        db.close();
        return row;

    }

    /***
     * 清空对应聊天室记录
     **/
    public static int deleteRoomMessage(Context c, String roomId) {
        // Returns the count of removed rows, or -1 for a null context.
        if (c == null) {
            return -1;
        }
        DBHelp help = new DBHelp(c);
        SQLiteDatabase db = help.getWritableDatabase();
        int row = db.delete("chat_message", ChatMessage.FIELD_MESSAGE_ROOM + " =?",
                new String[] { "" + roomId });
        db.close();
        return row;
    }

    /**
     * Reads at most page rows of one room, starting at offset 0 with no ORDER BY, so page acts as
     * a row limit rather than a page number. The SELECT list is FILEDS joined with commas, with
     * the trailing comma cut off.
     */
    public static List<ChatMessage> getMessages(Context c, int room, int page) {
        List<ChatMessage> ms = new ArrayList<ChatMessage>();
        SQLiteDatabase db = new DBHelp(c).getReadableDatabase();
        StringBuffer b = new StringBuffer();
        for (String f : FILEDS) {
            b.append(f).append(",");
        }
        StringBuffer sql = new StringBuffer();
        sql.append("select " + b.substring(0, b.length() - 1) + " from ");
        sql.append("chat_message").append(" where ");
        sql.append(FIELD_MESSAGE_ROOM + "=" + room);
        sql.append(" Limit ").append("0,").append(page);
        Cursor cursor = db.rawQuery(sql.toString(), null);
        while (cursor.moveToNext()) {
            ChatMessage m = new ChatMessage();
            // A blob that fails to deserialize leaves index null, and the message is still
            // returned, only without links.
            byte[] data = cursor.getBlob(11);
            if (data != null) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
                    m.index = (List<Map<String, Object>>) in.readObject();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            m.nickname = cursor.getString(10);
            m.fromIcon = cursor.getString(9);
            m.fullname = cursor.getString(8);
            m.type = cursor.getInt(7);
            m.isReaded = cursor.getInt(6) != 0;
            long t = cursor.getLong(5);
            // A stored 0 counts as having no time and leaves receiveTime null.
            if (t != 0) {
                m.receiveTime = new Date(t);
            }
            m.room = cursor.getInt(4);
            m.fromId = cursor.getInt(3);
            m.content = cursor.getString(2);
            m.serverId = cursor.getInt(1);
            m.id = cursor.getInt(0);
            // Each stored range gets both a bold span and a link span over [start, end); the
            // offsets index characters of content.
            if (m.index != null) {
                SpannableString sb = new SpannableString(m.content);
                for (Map<String, Object> map : m.index) {
                    int start = (Integer) map.get("start");
                    int end = (Integer) map.get("end");
                    StyleSpan span = new StyleSpan(Typeface.BOLD);
                    sb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    URLSpan span2 = new URLSpan((String) map.get("data"));
                    sb.setSpan(span2, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                m.linkedText = sb;
            }

            ms.add(m);
        }
        cursor.close();
        db.close();
        return ms;
    }

    /**
     * Maps the fields to chat_message columns without writing _id. If serialization fails, the
     * span column is left out. A null receiveTime is replaced with the current time on this object
     * itself, so saving also fills that field.
     */
    private ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_MESSAGE_SERVER_ID, serverId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            // A null index is written as a serialized null, which getMessages reads back as null,
            // so no linkedText is built.
            oos.writeObject(index);
            oos.flush();
            cv.put(FIELD_ANDROID_SPAN, out.toByteArray());
            oos.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        cv.put(FIELD_MESSAGE_FROM, fromId);
        cv.put(FIELD_MESSAGE_ROOM, room);
        if (receiveTime == null) {
            receiveTime = new Date();
        }
        cv.put(FIELD_MESSAGE_RECEIVE_TIME, receiveTime.getTime());

        // Stored as 1 or 0 and read back as true for any non-zero value.
        cv.put(FIELD_MESSAGE_READED, isReaded ? 1 : 0);
        cv.put(FIELD_MESSAGE_CONTENT, (String) content);
        cv.put(FIELD_MESSAGE_TYPE, type);
        cv.put(FIELD_MESSAGE_FROM_ICON, fromIcon);
        cv.put(FIELD_MESSAGE_FROM_NAME, fullname);
        cv.put(FIELD_MESSAGE_NICK_NAME, nickname);
        return cv;
    }

    /**
     * Returns null if anything throws, including a missing msgtype, which is read with getInt
     * while every other key falls back to an optString or optInt default; callers must check for
     * null.
     */
    public static ChatMessage parseJson(JSONObject o, int roomid) {
        try {
            ChatMessage m = new ChatMessage();
            m.content = o.optString("msgcontent");
            m.fromId = o.optInt("userid");
            m.fullname = o.optString("fullname");
            m.nickname = o.optString("nickname");
            m.serverId = o.optInt("msgid");
            m.fromIcon = o.optString("avatar");
            
            // Relative avatar paths become absolute: "a.png" and "/a.png" both turn into mServer +
            // "/a.png", while values starting with "http:" are kept.
            if (!TextUtils.isEmpty(m.fromIcon)) {
                if (!m.fromIcon.startsWith("http:")) {
                    if (!m.fromIcon.startsWith("/")) {
                        m.fromIcon = JSONInterface.mServer + "/" + m.fromIcon;
                    } else {
                        m.fromIcon = JSONInterface.mServer + m.fromIcon;
                    }
                }
            }
            String dtime = o.optString("msgdatetime");
            // Values of five characters or fewer are skipped. A value that does not match the
            // pattern is logged and leaves receiveTime null; kk is the 1 to 24 hour field.
            if (dtime != null && dtime.length() > 5) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd kk:mm");
                try {
                    m.receiveTime = f.parse(dtime);
                } catch (ParseException e) {
                    LocalLog.e("Opponent", "exception when parse date = " + dtime, e);
                }
            }

            m.type = o.getInt("msgtype");
            // Image messages carry a path in content; a path not starting with "http" gets mServer
            // prepended directly, with no slash added.
            if (m.type == TYPE_IMG && !TextUtils.isEmpty(m.content) && !m.content.toString().startsWith("http")) {
                m.content = JSONInterface.mServer + m.content;
            }
            m.room = roomid;
            m.isReaded = false;
            return m;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

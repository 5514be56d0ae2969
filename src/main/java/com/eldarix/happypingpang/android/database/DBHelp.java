/*
 * Owns the app's local SQLite database, which holds a chat message table and a table of guess ids
 * marked as read. onCreate creates both tables only if they are absent, and onUpgrade runs
 * onCreate again. An upgrade therefore keeps existing rows and adds any missing table.
 * getReadedGuesses and addReadedGuess each open the database, run one query or insert, and close
 * it again.
 */
package com.eldarix.happypingpang.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库操作类
 * 
 */
public class DBHelp extends SQLiteOpenHelper{
	
	private static final String DATABASE_NAME = "eldarix";
	/**
	 * Raising this number makes the framework call onUpgrade on an existing database that has a
	 * lower version.
	 */
	private static final int DATABASE_VERSION = 3;
	public static final String TABLE_NAME_MESSAGE = "chat_message";
	public static final String FIELD_ID="_id";
	
	private static final String TABLE_NAME_guess = "guess_readed";
	private static final String FIELD_ACC_GUESS_ID="guess_id";
	

	public DBHelp(Context context) {
		super(context, DATABASE_NAME, null,  DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" lets both statements run again on an existing database without error,
		// which onUpgrade relies on.
		String single_guess = "Create table  if not exists  "+TABLE_NAME_guess
				+" ("+FIELD_ID+" integer primary key autoincrement,"
				+FIELD_ACC_GUESS_ID+" text);";
		
		String sql = "Create table  if not exists  "+TABLE_NAME_MESSAGE
				+" ("+FIELD_ID+" integer primary key autoincrement,"
				+"server_id integer,"
				+"content text,"
				+"from_id integer,"
				+"room integer,"
				+"receive_time integer,"
				+"readed integer,"
				+"TYPE integer,"
				+"from_icon text,"
				+"from_name text,"
				+"nickname text,"
				+"ANDROID_SPAN blob)";
		// Exceptions are caught and dropped; if the first statement fails, the second is not
		// attempted.
		try{
			db.execSQL(single_guess);
			db.execSQL(sql);
		}catch(Exception e){
			
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion==1) {
			List<String> guess_id=new ArrayList<String>();
			Cursor c=db.query(TABLE_NAME_guess, new String[]{FIELD_ACC_GUESS_ID}, null, null, null, null, null);
			while(c.moveToNext()){
				guess_id.add(c.getString(0));
			}
			c.close();
		}
		// No table is dropped here, so an upgrade from any version keeps stored rows and only
		// creates tables that are absent.
		onCreate(db);
	}
	
	/**
	 * 获取已读竞猜列表
	 * @return
	 */
	public List<String> getReadedGuesses(){
		List<String> ids=new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		String[] c=new String[]{FIELD_ACC_GUESS_ID};
		// Newest first: _id is autoincrement, so descending _id is reverse insertion order.
		Cursor cursor=db.query(TABLE_NAME_guess, c, null, null, null, null, " _id desc");
		while(cursor.moveToNext()){
			ids.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return ids;
	}
	/**
	 * 记录已读竞猜
	 * @param id
	 */
	public void addReadedGuess(String id){
		SQLiteDatabase db=getWritableDatabase();
		ContentValues cv=new ContentValues();
		cv.put(FIELD_ACC_GUESS_ID, id);
		// guess_id has no uniqueness constraint, so recording the same id twice stores two rows
		// and getReadedGuesses returns it twice.
		db.insert(TABLE_NAME_guess, null, cv);
		db.close();
	}
	
	
}

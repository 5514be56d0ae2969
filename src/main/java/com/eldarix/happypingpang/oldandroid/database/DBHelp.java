/*
 * SQLite helper for the local "eldarix" database, which holds two tables: guess IDs already read
 * and chat messages. onCreate creates both tables with IF NOT EXISTS, and onUpgrade ends by
 * calling onCreate, so an upgrade creates only the tables that are missing. getReadedGuesses and
 * addReadedGuess each open the database, do one query or insert, and close it again.
 */
package com.eldarix.happypingpang.oldandroid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库
 */
public class DBHelp extends SQLiteOpenHelper {

	/**
	 * Raising this value makes onUpgrade run on existing installs; tables that already exist keep
	 * their old columns, because onCreate skips them.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "eldarix";
	private static final String FIELD_ACC_GUESS_ID = "guess_id";
	private static final String TABLE_NAME_guess = "guess_readed";
	public static final String FIELD_ID = "_id";
	public static final String TABLE_NAME_MESSAGE = "chat_message";

	public DBHelp(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Exceptions are swallowed here; if the first statement fails, the chat table is never
		// created.
		try {
			db.execSQL("Create table  if not exists  " + TABLE_NAME_guess
					+ " (" + FIELD_ID
					+ " integer primary key autoincrement," + FIELD_ACC_GUESS_ID
					+ " text);");
			db.execSQL("Create table  if not exists  " + TABLE_NAME_MESSAGE + " (" + FIELD_ID + " integer primary key autoincrement,"
					+ "server_id integer,"
					+ "content text,"
					+ "from_id integer,"
					+ "room integer,"
					+ "receive_time integer,"
					+ "readed integer,"//是否已读
					+ "TYPE integer,"
					+ "from_icon text,"//icon
					+ "from_name text,"//name
					+ "nickname text,"//nickname
					+ "ANDROID_SPAN blob"
					+")");
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			ArrayList<String> guessIDs = new ArrayList<String>();
			Cursor cursor = db.query(TABLE_NAME_guess,
					new String[] { FIELD_ACC_GUESS_ID }, null, null, null,
					null, null);
			while (cursor.moveToNext()) {
				guessIDs.add(cursor.getString(0));
			}
			cursor.close();

		}
		// Runs for every old version; IF NOT EXISTS leaves existing tables and their rows
		// untouched.
		onCreate(db);
	}

	/**
	 * 获取所有已读的竞猜ID
	 */
	public List<String> getReadedGuesses() {
		List<String> ids = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Ordered by _id descending, so the most recently added ID comes first.
		Cursor cursor = db.query(TABLE_NAME_guess,
				new String[] { FIELD_ACC_GUESS_ID }, null, null, null, null,
				" _id desc");
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		// Closing on every call means each call reopens the database.
		db.close();
		return ids;
	}

	/**
	 * 添加已读的竞猜ID
	 */
	public void addReadedGuess(String guessId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ACC_GUESS_ID, guessId);
		// guess_id has no unique constraint, so adding the same ID twice stores two rows, and
		// getReadedGuesses then returns it twice.
		db.insert(TABLE_NAME_guess, null, cv);
		db.close();
	}
}

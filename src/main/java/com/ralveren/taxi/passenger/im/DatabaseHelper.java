/*
 * Defines the app's SQLite schema. The three tables are created once, when a new database file is
 * first opened. MyApp reads and writes them through this helper and opens it as wanxie_database,
 * version 1.
 */
package com.ralveren.taxi.passenger.im;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralveren.taxi.passenger.util.Constant;

/**
 * Local database: chat contacts (contact_user), chat messages (chat_message) and the saved addresses (local_address).
 */
public class DatabaseHelper extends SQLiteOpenHelper implements Constant {

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// contact_user has no key column, so nothing stops two rows with the same user id. Its
		// column names come from Constant.TABLE_USER_COL.
		db.execSQL("create table contact_user (" + TABLE_USER_COL.USER_ID + " integer, " + TABLE_USER_COL.NICKNAME
				+ " text, " + TABLE_USER_COL.USER_GENDER + " text, " + TABLE_USER_COL.USER_TYPE + " text, "
				+ TABLE_USER_COL.USER_PHONE_NUM + " text, " + TABLE_USER_COL.USER_IMAGE_TYPE + " text)");
		// Both of these tables get autoincrement ids, which MyApp uses to order saved addresses.
		// time holds epoch milliseconds as written by MyApp.saveMessage.
		db.execSQL("create table chat_message (id integer primary key autoincrement, msg_type text, phone text,"
				+ " user_type text, in_out text, body text, read_flag text, time integer)");
		db.execSQL("create table local_address (id integer primary key autoincrement, name text, lati text,"
				+ " longi text, type text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

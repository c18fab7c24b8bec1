/*
 * Opens or creates the SQLite database named by the caller at schema version 1, with a login table
 * of two text columns.
 */
package com.welvirix.loginsqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The account names (and passwords) entered on this phone, offered again on the login screen.
 * The callers name the database file ("user_data_db") and use the table login(name, pwd).
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade rerun this on an existing database without error; the table
		// has no key, so duplicate rows can exist.
		db.execSQL("CREATE TABLE IF NOT EXISTS login(name TEXT, pwd TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}

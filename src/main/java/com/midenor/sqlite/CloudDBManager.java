/*
 * Stores and reads cached cloud replies in one SQLite table keyed by user, host and cmd.
 * replaceCache writes through SQLite's REPLACE, so a row with the same key is deleted and inserted
 * again. queryTask reads by that key, and removeCache deletes by user and group_id. All three map
 * null key parts through orEmpty, so writes and lookups agree.
 */
package com.midenor.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Cache of cloud replies, one row per user, host and request text. Storing a reply for the same
 * request again replaces the old one.
 */
public class CloudDBManager {
	private static final String DATABASE_NAME = "cloud_cache.db";
	/**
	 * onUpgrade only re-runs CREATE TABLE IF NOT EXISTS, so raising this number leaves the old
	 * table and its rows as they are.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "cloud_cache";

	private final Helper helper;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The primary key on user, host and cmd is what makes replace overwrite an earlier
			// reply instead of adding a second row.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "(user TEXT, host TEXT, cmd TEXT, response TEXT,"
					+ " group_id TEXT, stamp TEXT, PRIMARY KEY(user, host, cmd))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	public CloudDBManager(Context context) {
		helper = new Helper(context);
	}

	/** The cached reply to cmd, or null when there is none. */
	public CloudData queryTask(String user, String host, String cmd) {
		Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "response", "group_id", "stamp" },
				"user = ? AND host = ? AND cmd = ?", new String[] { orEmpty(user), orEmpty(host), orEmpty(cmd) }, null, null, null);
		try {
			// An empty cursor means there is no cached entry; the finally block closes the cursor
			// on every path.
			if (!c.moveToFirst()) {
				return null;
			}
			CloudData data = new CloudData();
			// The key fields are copied from the arguments, not read back, so a null user comes
			// back as null even though it is stored as an empty string.
			data.setUser(user);
			data.setHost(host);
			data.setCmd(cmd);
			data.setResponse(c.getString(0));
			data.setGroupId(c.getString(1));
			data.setStamp(c.getString(2));
			return data;
		} finally {
			c.close();
		}
	}

	public void replaceCache(CloudData data) {
		ContentValues values = new ContentValues();
		values.put("user", orEmpty(data.getUser()));
		values.put("host", orEmpty(data.getHost()));
		values.put("cmd", orEmpty(data.getCmd()));
		values.put("response", data.getResponse());
		values.put("group_id", data.getGroupId());
		values.put("stamp", data.getStamp());
		// replace reports a failure by returning -1, and that value is not read here.
		helper.getWritableDatabase().replace(TABLE, null, values);
	}

	/** Drops every cached reply of the user's command group. */
	public void removeCache(String user, String groupId) {
		// group_id is not part of the key, so one call can clear rows for many hosts and commands
		// at once.
		helper.getWritableDatabase().delete(TABLE, "user = ? AND group_id = ?", new String[] { orEmpty(user), orEmpty(groupId) });
	}

	/** A null key part (e.g. a user with no name) is stored and looked up as "". */
	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}

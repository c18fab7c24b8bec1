/*
 * Records which posts the current user has voted on, in a SQLite table keyed by user_id and
 * post_id. The user id is fixed at construction and added to every write and lookup. openDB stores
 * the writable database in db, which both data calls use. closeDB closes the helper's database.
 */
package com.midenor.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The posts one user has voted for. Rows carry the user id, so users sharing the phone keep
 * separate records. openDB must come before the other calls.
 */
public class FeedbackDBManager {
	private static final String DATABASE_NAME = "feedback.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "feedback";

	private final Helper helper;
	private final int mUserId;
	/**
	 * Stays null until openDB; calling addFeedbackData or getFeedbackData before it throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase db;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "(user_id INTEGER, post_id INTEGER, time INTEGER,"
					+ " PRIMARY KEY(user_id, post_id))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	public FeedbackDBManager(Context context, int userId) {
		helper = new Helper(context);
		mUserId = userId;
	}

	public void openDB() {
		db = helper.getWritableDatabase();
	}

	public void closeDB() {
		// Closing the helper also closes db, so openDB is needed again before any further call.
		helper.close();
	}

	/** Recording the same post again only refreshes its time. */
	public void addFeedbackData(int postId) {
		ContentValues values = new ContentValues();
		values.put("user_id", mUserId);
		values.put("post_id", postId);
		values.put("time", System.currentTimeMillis());
		// REPLACE on the user_id and post_id key deletes the older row and inserts this one with
		// the current time in milliseconds.
		db.replace(TABLE, null, values);
	}

	/** The user's record for the post, or null when the user has not voted for it. */
	public FeedbackData getFeedbackData(int postId) {
		Cursor c = db.query(TABLE, new String[] { "time" }, "user_id = ? AND post_id = ?",
				new String[] { "" + mUserId, "" + postId }, null, null, null);
		try {
			// FeedbackData is built from the stored ids and the row's time; only the time is read
			// from the cursor.
			return c.moveToFirst() ? new FeedbackData(mUserId, postId, c.getLong(0)) : null;
		} finally {
			c.close();
		}
	}
}

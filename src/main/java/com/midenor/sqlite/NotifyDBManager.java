/*
 * Stores in-app notifications in a SQLite table keyed by notify_type, through one writable
 * connection opened in the constructor. updateNotifyData turns a NotifyData into column values and
 * writes them over any row of the same type. getNotifyDatas reads the matching rows back into
 * NotifyData objects, in order of type. closeDB must be the last call on a manager.
 */
package com.midenor.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app notifications, one row per notify_type: a new notification of a type replaces the
 * previous one, and marking it dealt with rewrites that row. The connection opens with the
 * manager and stays open until closeDB.
 */
public class NotifyDBManager {
	private static final String DATABASE_NAME = "notify.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "notify";

	private final SQLiteDatabase db;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Making notify_type the primary key is what lets replace overwrite the older row of
			// the same type.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "(notify_type INTEGER PRIMARY KEY, content TEXT,"
					+ "is_deal INTEGER, time_last INTEGER, extra TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs only when DATABASE_VERSION is raised; because the create statement uses IF NOT
			// EXISTS, an existing table keeps its columns and rows.
			onCreate(db);
		}
	}

	public NotifyDBManager(Context context) {
		// getWritableDatabase creates the file and runs onCreate on first use, and throws if the
		// database cannot be opened.
		db = new Helper(context).getWritableDatabase();
	}

	public void updateNotifyData(NotifyData data) {
		// replace is insert-or-replace on the primary key, so every column is taken from data; a
		// field left unset in data overwrites the stored value with its default.
		db.replace(TABLE, null, data.toContentValues());
	}

	/**
	 * The notifications whose is_deal equals isDeal (0: not yet dealt with), by type.
	 */
	public List<NotifyData> getNotifyDatas(int isDeal) {
		List<NotifyData> list = new ArrayList<NotifyData>();
		// The rows come back in ascending notify_type; the int is bound as text and compared
		// against the INTEGER column.
		Cursor c = db.query(TABLE, null, "is_deal = ?", new String[] { "" + isDeal }, null, null, "notify_type");
		try {
			while (c.moveToNext()) {
				list.add(new NotifyData(c));
			}
		} finally {
			// The cursor is closed even when converting a row throws.
			c.close();
		}
		return list;
	}

	public void closeDB() {
		db.close();
	}
}

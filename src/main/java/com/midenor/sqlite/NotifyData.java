/*
 * Mutable model of one notify row, converted both ways for NotifyDBManager. The package-private
 * Cursor constructor reads a row by column name, and toContentValues writes all five fields back
 * under the same names. These names must match the table's CREATE statement. A new object starts
 * with is_deal, time_last and notify_type at 0 and with content and extra null.
 */
package com.midenor.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One in-app notification: its text, whether it has been dealt with (is_deal 1), how long its bar
 * stays in ms (time_last, 0 = until closed), its type, and an extra value (the post id of a
 * published post).
 */
public class NotifyData {
	private String content;
	private int is_deal = 0;
	private int time_last = 0;
	private int notify_type = 0;
	private String extra;

	public NotifyData() {
	}

	/**
	 * The cursor must already be on a row; getColumnIndexOrThrow throws IllegalArgumentException
	 * when a column is missing from the result.
	 */
	NotifyData(Cursor c) {
		content = c.getString(c.getColumnIndexOrThrow("content"));
		is_deal = c.getInt(c.getColumnIndexOrThrow("is_deal"));
		time_last = c.getInt(c.getColumnIndexOrThrow("time_last"));
		notify_type = c.getInt(c.getColumnIndexOrThrow("notify_type"));
		extra = c.getString(c.getColumnIndexOrThrow("extra"));
	}

	ContentValues toContentValues() {
		// A null content or extra is stored as SQL NULL; notify_type is always included, so
		// replace can match the existing row of that type.
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("is_deal", is_deal);
		values.put("time_last", time_last);
		values.put("notify_type", notify_type);
		values.put("extra", extra);
		return values;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIs_deal() {
		return is_deal;
	}

	public void setIs_deal(int is_deal) {
		this.is_deal = is_deal;
	}

	public int getTime_last() {
		return time_last;
	}

	public void setTime_last(int time_last) {
		this.time_last = time_last;
	}

	public int getNotify_type() {
		return notify_type;
	}

	public void setNotify_type(int notify_type) {
		this.notify_type = notify_type;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}

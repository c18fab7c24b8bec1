/*
 * Opens the SQLite file netdisk_msg.db through ORMLite. It creates the NetdiskMsg table when the
 * database is first made, and again whenever the version number rises.
 */
package com.midenor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.midenor.netdisk.model.NetdiskMsg;

import java.sql.SQLException;

/**
 * The ORMLite database that holds the received net-disk messages (NetdiskMsg's table).
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = "DataHelper";
	private static final String DATABASE_NAME = "netdisk_msg.db";
	/**
	 * Raising this number makes the helper call onUpgrade on databases that already exist.
	 */
	private static final int DATABASE_VERSION = 1;

	public DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// IfNotExists lets onUpgrade reuse this method on a database that already has the
			// table. A failure is only logged, which leaves the database without the table.
			TableUtils.createTableIfNotExists(connectionSource, NetdiskMsg.class);
		} catch (SQLException e) {
			Log.e(TAG, "create table failed", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Upgrading only adds missing tables and drops nothing. A changed NetdiskMsg column layout
		// is therefore not applied to a table that already exists.
		onCreate(db, connectionSource);
	}
}

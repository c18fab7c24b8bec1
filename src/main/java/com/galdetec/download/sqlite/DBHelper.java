/*
 * Opens the SQLite file that both task DB managers share, creating a person table and a download
 * and an upload task table with identical columns.
 */
package com.galdetec.download.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DOWNLOADTASK_TABLE = "downloadtask8" ;
    public static final String UPLOADTASK_TABLE = "uploadtask8" ;
    private static final String DATABASE_NAME = "task_1.db" ;
    /**
     * Raising this version makes the next open call onUpgrade, which here only re-runs onCreate.
     */
    private static final int DATABASE_VERSION = 8 ;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE IF NOT EXISTS person(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, age INTEGER, info TEXT)");
        // IF NOT EXISTS lets onUpgrade re-run these statements: tables already present are left
        // untouched with their rows, and only missing ones are created.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DOWNLOADTASK_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,allow_write INTEGER,"
                + "bytes_so_far INTEGER,description TEXT,last_modified_timestamp INTEGER,local_filename TEXT,mime_type TEXT,"
                + "local_uri TEXT,media_type INTEGER,mediaprovider_uri TEXT,reason INTEGER,status INTEGER,post_extra_data TEXT,"
                + "title TEXT,insert_key_prefix TEXT,extra_data TEXT,total_size INTEGER,uri TEXT,showstatus TEXT)"
        		);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + UPLOADTASK_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,allow_write INTEGER,"
                + "bytes_so_far INTEGER,description TEXT,last_modified_timestamp INTEGER,local_filename TEXT,mime_type TEXT,"
                + "local_uri TEXT,media_type INTEGER,mediaprovider_uri TEXT,reason INTEGER,status INTEGER,post_extra_data TEXT,"
                + "title TEXT,insert_key_prefix TEXT,extra_data TEXT,total_size INTEGER,uri TEXT,showstatus TEXT)"
        		);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// No table is dropped or altered, so a change to a column list above takes effect only for
    	// a table name that does not yet exist in the file.
    	onCreate(db);
    }
}

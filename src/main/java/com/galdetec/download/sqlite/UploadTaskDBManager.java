/*
 * Stores and reads upload tasks as TaskData rows in the upload table, matching the download
 * manager query for query except that its filtered query ignores showstatus. It opens its own
 * writable database through a separate DBHelper on the same file and uses that handle until
 * closeDB.
 */
package com.galdetec.download.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UploadTaskDBManager {
    private DBHelper helper;
    private SQLiteDatabase db;

    public UploadTaskDBManager(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    public long getTaskByURL(String url){
    	long taskid = -1;
    	Cursor c = db.rawQuery("SELECT * FROM " + DBHelper.UPLOADTASK_TABLE + " WHERE uri = ?", new String[]{url});
    	// Reads only the first row with this uri; with no match the method returns -1.
    	while (c.moveToNext()){
    		TaskData item = new TaskData(c);
    		taskid = item.get_id();
    		break;
    	}
    	c.close();
    	return taskid;
    }
    
    public long addTask(ContentValues values) {
    	long rowId = -1;
    	db.beginTransaction(); // 开始事务
        try {
        	// Returns the new row id, or -1 when insert fails; the transaction is marked
        	// successful whenever insert returns without throwing.
        	rowId = db.insert(DBHelper.UPLOADTASK_TABLE, "_id", values);
            db.setTransactionSuccessful(); // 设置事务标志为成功。
        } finally {
            db.endTransaction(); // 结束事务。
        }
        return rowId;
    }

    public void deleteTask(long taskid) {
    	db.delete(DBHelper.UPLOADTASK_TABLE, "_id = ?",
                new String[] { "" + taskid });
    }

    public void updateTask(TaskData item) {
    	// Every column from toContentValues is written, so null fields other than title overwrite
    	// stored values with NULL, while the _id stays as it is.
    	db.update(DBHelper.UPLOADTASK_TABLE, item.toContentValues(), "_id = ?", new String[]{""+item.get_id()});
    }
    
    public TaskData queryTask(long taskid){
    	TaskData task = null;
    	Cursor c = db.rawQuery("SELECT * FROM " + DBHelper.UPLOADTASK_TABLE + " WHERE _id = ?", new String[]{""+taskid});
    	// Returns null when no row has this id.
    	while (c.moveToNext()) {
    		task = new TaskData(c);
    		c.close();
    		return task;
		}
    	c.close();
    	return task;
    }
    
    public List<TaskData> queryTasks() {
    	Cursor c = db.rawQuery("SELECT * FROM " + DBHelper.UPLOADTASK_TABLE, null);
        List<TaskData> list = new ArrayList<TaskData>();
        while (c.moveToNext()) {
        	list.add(new TaskData(c));
        }
        c.close();
        return list;
    }
    
    /**
     * Queries the upload tasks by finished state.
     * @param isFinish true for successful tasks, newest first; false for all others
     * @return the matching upload tasks
     */
    public List<TaskData> queryTasks(boolean isFinish) {
    	Cursor c;
    	// Unlike the download query, no showstatus filter applies, so hidden rows are listed too.
    	// Rows with a NULL status match neither branch, and unfinished rows come in no set order.
    	if(isFinish){
    		c = db.rawQuery("SELECT * FROM " + DBHelper.UPLOADTASK_TABLE 
        			+ " WHERE status = ? order by last_modified_timestamp desc",
        			new String[]{"8"});
        }else{
        	c = db.rawQuery("SELECT * FROM " + DBHelper.UPLOADTASK_TABLE 
        			+ " WHERE status <> ?",
        			new String[]{"8"});
        }
        List<TaskData> list = new ArrayList<TaskData>();
        while (c.moveToNext()) {
        	list.add(new TaskData(c));
        }
        c.close();
        return list;
    }
    
    public void closeDB() {
        db.close();
    }
}

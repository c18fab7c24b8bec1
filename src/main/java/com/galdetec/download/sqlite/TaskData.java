/*
 * Holds one task row from either task table in memory. initData fills the fields from a cursor by
 * column name, leaving a field at its default when its column is absent. toContentValues turns the
 * fields back into values for an insert or update. _id is read but never written back, so it
 * always comes from the database. The DB managers build one TaskData per cursor row and accept one
 * back in updateTask.
 */
package com.galdetec.download.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

public class TaskData {
	
	public TaskData(){}
	
	public TaskData(Cursor cursor){
		initData(cursor);
	}
	
	/**
	 * Only title is skipped when null; every other field is put even when null, so writing this
	 * back stores NULL in those columns.
	 */
	public ContentValues toContentValues(){
		ContentValues values = new ContentValues();
		//title
        putIfNonNull(values, "title", title);
        //description
        values.put("description", description);
        //uri
        values.put("uri", uri);
        //media_type
        values.put("media_type", media_type);
        //mime_type
        values.put("mime_type", mime_type);
        //total_size
        values.put("total_size", total_size);
        //local_uri
        values.put("local_uri", local_uri);
        //status
        values.put("status", status);
        //reason
        values.put("reason", reason);
        //bytes_so_far
        values.put("bytes_so_far",bytes_so_far);
        //last_modified_timestamp
        values.put("last_modified_timestamp",last_modified_timestamp);
        //mediaprovider_uri
    	values.put("mediaprovider_uri",mediaprovider_uri);
    	//key_prefix
    	values.put("insert_key_prefix",key_prefix);
    	//extra_data
    	values.put("extra_data",extra_data);
    	//post_extra_data
    	values.put("post_extra_data", post_extra_data);
    	//showstatus
    	values.put("showstatus", showstatus);
		return values;
	}
	/**
	 * Adds a key/value pair to the given ContentValues. Skips the value if
	 * it's null.
	 */
	private void putIfNonNull(ContentValues contentValues, String key, Object value) {
		// Non-null values are stored as their toString() text, so any object type becomes a string
		// column value.
		if (value != null) {
	    	contentValues.put(key, value.toString());
	    }
	}
	
	/**
	 * Each column is looked up by name and read only when getColumnIndex finds it, so a cursor
	 * selecting fewer columns still works and leaves the other fields at their defaults.
	 */
	public void initData(Cursor cursor){
		int columnIndex = 0;
		columnIndex = cursor.getColumnIndex("_id");
		// When the cursor has no _id column, _id stays 0.
		if (-1 != columnIndex)
			_id = cursor.getLong(columnIndex);
	    // title
	    columnIndex = cursor.getColumnIndex("title");
	    if (-1 != columnIndex)
	    	title = cursor.getString(columnIndex);
	    // description
	    columnIndex = cursor.getColumnIndex("description");
	    if (-1 != columnIndex)
	    	description = cursor.getString(columnIndex);
	    // uri
	    columnIndex = cursor.getColumnIndex("uri");
	    if (-1 != columnIndex)
	    	uri = cursor.getString(columnIndex);
	    // media_type
	    columnIndex = cursor.getColumnIndex("media_type");
	    if (-1 != columnIndex)
	    	media_type = cursor.getInt(columnIndex);
	    // total_size
	    columnIndex = cursor.getColumnIndex("total_size");
	    if (-1 != columnIndex)
	    	total_size = cursor.getLong(columnIndex);
	    // local_uri
	    columnIndex = cursor.getColumnIndex("local_uri");
	    if (-1 != columnIndex)
	    	local_uri = cursor.getString(columnIndex);
	    // status
	    columnIndex = cursor.getColumnIndex("status");
	    // The task queries treat a stored status of 8, STATUS_SUCCESSFUL, as finished.
	    if (-1 != columnIndex)
	    	status = cursor.getInt(columnIndex);
	    // reason
	    columnIndex = cursor.getColumnIndex("reason");
	    if (-1 != columnIndex)
	    	reason = cursor.getInt(columnIndex);
	    // bytes_so_far
	    columnIndex = cursor.getColumnIndex("bytes_so_far");
	    if (-1 != columnIndex)
	    	bytes_so_far = cursor.getLong(columnIndex);
	    // last_modified_timestamp
	    columnIndex = cursor.getColumnIndex("last_modified_timestamp");
	    if (-1 != columnIndex)
	    	last_modified_timestamp = cursor.getLong(columnIndex);
	    // mediaprovider_uri
	    columnIndex = cursor.getColumnIndex("mediaprovider_uri");
	    if (-1 != columnIndex)
	    	mediaprovider_uri = cursor.getString(columnIndex);
	    // key_prefix
	    columnIndex = cursor.getColumnIndex("insert_key_prefix");
	    if (-1 != columnIndex)
	    	key_prefix = cursor.getString(columnIndex);
	    // extra_data
	    columnIndex = cursor.getColumnIndex("extra_data");
	    if (-1 != columnIndex)
	    	extra_data = cursor.getString(columnIndex);
	    // mime_type
	    columnIndex = cursor.getColumnIndex("mime_type");
	    if (-1 != columnIndex)
	    	mime_type = cursor.getString(columnIndex);
	    //post_extra_data
	    columnIndex = cursor.getColumnIndex("post_extra_data");
	    if (-1 != columnIndex)
	    	post_extra_data = cursor.getString(columnIndex);
	    //showstatus
	    columnIndex = cursor.getColumnIndex("showstatus");
	    // showstatus is read as text; the download query lists only rows whose showstatus equals
	    // "1".
	    if (-1 != columnIndex)
	    	showstatus = cursor.getString(columnIndex);
	}
	
	private static final String TAG = "DownloadItem";
	private long _id = 0;
	private String title = null;
	private String description = null;
	private String uri = null;
	private String mime_type = null;
	private int media_type = -1;
	/**
	 * total_size starts at 1 rather than 0; getTotal_size also turns a stored 0 into 1.
	 */
	private long total_size = 1;
	private String local_uri = null;
	/**
	 * -1 matches none of the STATUS_ bits (1, 2, 4, 8, 16), so a fresh object has no status yet.
	 */
	private int status = -1;
	private int reason = 0;//why_code_paused
	private long bytes_so_far = 0;
	private long last_modified_timestamp = 0;
	private String mediaprovider_uri = null;
	private String key_prefix = null;
	private String extra_data = null;
	private String post_extra_data = null;
	/**
	 * showstatus has no accessor; it is set only by initData and written only by toContentValues.
	 */
	private String showstatus = null;

	public String getPostExtraData() {
		return post_extra_data;
	}
	public void setPostExtraData(String post_extra_data) {
		this.post_extra_data = post_extra_data;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * _id is the row key that the DB managers use to update, query and delete a task.
	 */
	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public int getMedia_type() {
		return media_type;
	}
	public void setMedia_type(int media_type) {
		this.media_type = media_type;
	}
	public long getTotal_size() {
		// A stored 0 is reported as 1: total_size 0 returns 1 and 500 returns 500. The field
		// itself keeps the 0, so toContentValues still writes 0.
		return total_size == 0?1:total_size;
	}
	public void setTotal_size(long total_size) {
		this.total_size = total_size;
	}
	public String getLocal_uri() {
		return local_uri;
	}
	public void setLocal_uri(String local_uri) {
		this.local_uri = local_uri;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getReason() {
		return reason;
	}
	public void setReason(int reason) {
		this.reason = reason;
	}
	public long getLast_modified_timestamp() {
		return last_modified_timestamp;
	}
	public void setLast_modified_timestamp(long last_modified_timestamp) {
		this.last_modified_timestamp = last_modified_timestamp;
	}
	public String getMediaprovider_uri() {
		return mediaprovider_uri;
	}
	public void setMediaprovider_uri(String mediaprovider_uri) {
		this.mediaprovider_uri = mediaprovider_uri;
	}
	public long getBytes_so_far() {
		return bytes_so_far;
	}
	public void setBytes_so_far(long bytes_so_far) {
		this.bytes_so_far = bytes_so_far;
	}
	public String getKey_prefix() {
		return key_prefix;
	}
	public void setKey_prefix(String key_prefix) {
		this.key_prefix = key_prefix;
	}
	public String getExtraData() {
		return extra_data;
	}
	public void setExtraData(String extraData) {
		this.extra_data = extraData;
	}
	public String getMime_type() {
		return mime_type;
	}
	public void setMime_type(String mime_type) {
		this.mime_type = mime_type;
	}
}

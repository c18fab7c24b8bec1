/*
 * Base for paged net-disk query results. The constructor reads the total and keeps the raw entry
 * array. getList turns the entries into models through the subclass's instanceObj each time it is
 * called.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a paged net-disk query: {totalRecords, list:[...]}. A subclass turns each list
 * entry into its model through instanceObj.
 */
public abstract class AdvSearchResult<T> extends JSONObjectHelper {
	private final int totalRecords;
	private final JSONArray list;

	public AdvSearchResult(JSONObject obj) {
		totalRecords = getInt(obj, "totalRecords", 0);
		list = getJSonArray(obj, "list");
	}

	public abstract T instanceObj(JSONObject obj);

	public int getTotalRecords() {
		return totalRecords;
	}

	/** The entries in reply order; an entry that is not a JSON object is skipped. */
	public List<T> getList() {
		List<T> result = new ArrayList<T>();
		// The null check covers a reply without a list, which gives an empty result. Each call
		// builds new objects, so two calls do not share instances.
		for (int i = 0; list != null && i < list.length(); i++) {
			try {
				result.add(instanceObj(list.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}

/*
 * Builds a paged search request as JSON. Callers add filter triples and sort entries one at a
 * time, set paging or a search key, then read the assembled object from getJSONObject or toString.
 * The filter and sort arrays stay null until their first add, and a null array is left out of the
 * output, so an untouched query serializes to just {"limit":1000}.
 */
package com.midenor.netdisk.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvQuery {
    private static final String TAG = "AdvQuery";

    /**
     * getJSONObject treats page 1 as the default and does not write it out, while limit is always
     * written.
     */
    private int currentPage = 1;
    private int limit = 1000;
    private JSONArray sortList = null;
    private JSONArray mAdvSearch = null;
    private String searchKey = null;

    public final static String ORDER_OR = "or";
    public final static String ORDER_AND = "and";

    public final static String PAIR_IN = "in";
    public final static String PAIR_EQUAL = "=";
    public final static String PAIR_NOTEQUAL = "!=";
    public final static String SMALLER = "<=";
    public final static String BIGGER = ">";

    public final static String ORDER_ASC = "asc";
    public final static String ORDER_DESC = "desc";


    public AdvQuery() {
    }

    /**
     * Appends one [key, value, pair] array to the filter list, creating the list on first use. For
     * example, ("size", "10", PAIR_EQUAL) adds ["size","10","="].
     */
    public void addAdvSearchTerm(String key, String value, String pair) {
        if (mAdvSearch == null)
            mAdvSearch = new JSONArray();

        JSONArray adv = new JSONArray();
        adv.put(key);
        adv.put(value);
        adv.put(pair);

        mAdvSearch.put(adv);
    }

    /**
     * Builds the same triple as the String form, but the value is stored as a JSON number rather
     * than as text.
     */
    public void addAdvSearchTerm(String key, int value, String pair) {
        if (mAdvSearch == null)
            mAdvSearch = new JSONArray();

        JSONArray adv = new JSONArray();
        adv.put(key);
        adv.put(value);
        adv.put(pair);

        mAdvSearch.put(adv);
    }

    /**
     * Nests the value array inside the triple, giving [key, [v1, v2], pair].
     */
    public void addAdvSearchTerm(String key, JSONArray value, String pair) {
        if (mAdvSearch == null)
            mAdvSearch = new JSONArray();

        JSONArray adv = new JSONArray();
        adv.put(key);
        adv.put(value);
        adv.put(pair);

        mAdvSearch.put(adv);
    }

    /**
     * Wraps the caller's array in a one-element array before appending, so the filter list gains
     * [[...]]. None of the adders check for duplicate terms.
     */
    public void addAdvSearchTerm(JSONArray arr) {
        if (mAdvSearch == null)
            mAdvSearch = new JSONArray();
        JSONArray adv = new JSONArray();
        adv.put(arr);

        mAdvSearch.put(adv);
    }

    /**
     * Appends a {sort, order} object, for example {"sort":"name","order":"desc"}. If a put throws,
     * the error is logged and the object, possibly missing its order key, is still appended.
     */
    public void addSortListTerm(String sort, String order) {
        if (sortList == null) {
            sortList = new JSONArray();
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("sort", sort);
            obj.put("order", order);
        } catch (JSONException e) {
            Log.e(TAG, "addSortListTerm fail");
        }
        sortList.put(obj);
    }

    /**
     * @param mAdvSearch the mAdvSearch to set
     */
    public void setmAdvSearch(JSONArray mAdvSearch) {
        // Replaces the whole filter list. Passing null drops advSearch from the output, and the
        // next add then starts a fresh array.
        this.mAdvSearch = mAdvSearch;
    }

    /**
     * @return the mAdvSearch
     */
    public JSONArray getmAdvSearch() {
        return mAdvSearch;
    }

    /**
     * Each key is put in its own try block, so a failure on one key is ignored and the remaining
     * keys are still written. For example, currentPage 3 with one sort term yields {limit,
     * currentPage:3, sortList:[...]}.
     */
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("limit", limit);
        } catch (JSONException e) {
        }
        try {
            if (currentPage != 1) // default 1
                obj.put("currentPage", currentPage);
        } catch (JSONException e) {
        }

        try {
            if (sortList != null)
                obj.put("sortList", sortList);
        } catch (JSONException e) {
        }
        try {
            if (mAdvSearch != null)
                obj.put("advSearch", mAdvSearch);
        } catch (JSONException e) {
        }
        try {
            if (searchKey != null)
                obj.put("searchKey", searchKey);
        } catch (JSONException e) {
        }
        return obj;
    }

    /**
     * Returns the live filter array, or null when no term has been added or set. Changes made
     * through the result appear in later serializations.
     */
    public JSONArray getItemJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            if (mAdvSearch != null)
                return mAdvSearch;
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return getJSONObject().toString();
    }


    public String itemToString() {
        return getItemJSONObject().toString();
    }

    /**
     * @return the currentPage
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * @param currentPage the currentPage to set
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * @return the limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * @param limit the limit to set
     */
    public void setLimit(int limit) {
        // Any int is stored as given, including zero or negative values.
        this.limit = limit;
    }

    /**
     * @return the sortList
     */
    public JSONArray getSortList() {
        return sortList;
    }

    /**
     * @param sortList the sortList to set
     */
    public void setSortList(JSONArray sortList) {
        this.sortList = sortList;
    }

    /**
     * @return the searchKey
     */
    public String getSearchKey() {
        return searchKey;
    }

    /**
     * @param searchKey the searchKey to set
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

}

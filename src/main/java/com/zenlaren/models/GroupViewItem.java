/*
 * Groups files under one date for a grouped list, with a selection flag for each file plus one
 * flag for the whole date. addFile creates both lists on first use and keeps them the same length,
 * index for index.
 */
package com.zenlaren.models;

import java.util.ArrayList;
import java.util.List;

public class GroupViewItem {
	public int type;
	public String date;
	public List<Object> files;
	public List<Boolean> selections;

	public boolean isTheDateSelected = false;

	public List<Boolean> getSelections() {
		return selections;
	}

	public String view_type;

	public GroupViewItem() {
	}

	public GroupViewItem(Object file) {
		this.addFile(file);
	}

	public GroupViewItem(Object file, String view_type) {
		this.view_type = view_type;
		this.addFile(file);
	}

	public void setTheDateSelected(boolean selected) {
		this.isTheDateSelected = selected;
	}

	public void addFile(Object file) {
		// Every added file sets type to 2; an item built with no arguments keeps type 0 and null
		// lists until its first addFile.
		this.type = 2;
		if (files == null) {
			files = new ArrayList<Object>();
			selections = new ArrayList<Boolean>();
		}
		files.add(file);
		selections.add(false);
	}

}

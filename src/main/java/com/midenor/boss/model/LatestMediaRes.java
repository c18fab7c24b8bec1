/*
 * Wraps a list of media files behind one getter and one setter.
 */
package com.midenor.boss.model;

import java.util.ArrayList;

public class LatestMediaRes {
	private ArrayList<MediaFile> Files;

	public ArrayList<MediaFile> getFiles() {
		return Files;
	}

	public void setFiles(ArrayList<MediaFile> files) {
		Files = files;
	}
	
}

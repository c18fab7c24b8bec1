/*
 * Holds a single media file path string with a plain getter and setter.
 */
package com.midenor.boss.model;

public class MediaFile {
	private String Path;

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}
}

/*
 * Holds one thumbnail size read from JSON. Unlike most of the models, every field has a setter,
 * and the no-arg constructor leaves the fields at 0, so a size can also be built in code field by
 * field.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * One thumbnail size of a post's media: its type (the thumbnailType of the download URL; a
 * larger type is a bigger picture) and its pixel size.
 */
public class thumbnail extends JSONObjectHelper {
	private static final long serialVersionUID = 1L;
	private int type;
	private int width;
	private int height;

	public thumbnail() {
	}

	public thumbnail(JSONObject obj) {
		// Each value defaults to 0 when missing, so a width or height of 0 stands for a size the
		// reply did not give.
		type = getInt(obj, "type", 0);
		width = getInt(obj, "width", 0);
		height = getInt(obj, "height", 0);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}

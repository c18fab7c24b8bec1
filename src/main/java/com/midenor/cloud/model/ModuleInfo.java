/*
 * Holds one software entry parsed from a JSON object. The constructor keeps the raw text and
 * copies each field once, so the object never changes afterwards. getVersionInt reduces the
 * version string to a plain number that callers can compare.
 */
package com.midenor.cloud.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * The latest software of one model (an entry of software getSoft): firmware or app version,
 * download url, file sizes and release notes. toString gives the reply back as JSON, which is how
 * the list is kept in the preferences.
 */
public class ModuleInfo extends JSONObjectHelper {
	private final String mJson;
	private final String modal_name;
	private final String version;
	private final String url;
	private final String filename;
	private final long filesize;
	private final long unzipsize;
	private final String desc_cn;
	private final String desc_en;

	public ModuleInfo(JSONObject obj) {
		// Taken before any field is read, so toString returns the reply as received and it can be
		// parsed back into an equal ModuleInfo.
		mJson = String.valueOf(obj);
		modal_name = getString(obj, "modal_name");
		version = getString(obj, "version");
		url = getString(obj, "url");
		filename = getString(obj, "filename");
		// Sizes are long, so files over 2 GB fit. 0 is what an absent size reads as.
		filesize = getLong(obj, "filesize", 0);
		unzipsize = getLong(obj, "unzipsize", 0);
		desc_cn = getString(obj, "desc_cn");
		desc_en = getString(obj, "desc_en");
	}

	public String getModal_name() {
		return modal_name;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * The digits of the version joined into one number, as DeviceInfo does for the camera's own
	 * version: "1.2.3" gives 123. No digits give 0.
	 */
	public int getVersionInt() {
		try {
			// Example: "v1.2-beta" gives 12 and "1.2.10" gives 1210. A null version throws
			// NullPointerException and more than ten digits overflow into NumberFormatException;
			// both are caught and give 0.
			return Integer.valueOf(version.trim().replaceAll("\\D", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	public String getUrl() {
		return url;
	}

	public String getFilename() {
		return filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public long getUnzipsize() {
		return unzipsize;
	}

	public String getDesc_cn() {
		return desc_cn;
	}

	public String getDesc_en() {
		return desc_en;
	}

	@Override
	public String toString() {
		return mJson;
	}
}

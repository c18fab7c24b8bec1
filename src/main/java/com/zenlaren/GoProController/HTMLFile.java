package com.zenlaren.GoProController;

import java.io.Serializable;

/**
 * One media file on the camera, as read from its DCIM listing: the main file, its optional
 * thumbnail and small preview, its size, time and kind.
 */
public class HTMLFile implements Serializable {
	private static final long serialVersionUID = -6250396226738017203L;
	/**
	 * The first eight characters of the file name, e.g. "ABCD0001".
	 */
	private String name;
	/**
	 * The three-character extension of the main file, e.g. "MP4".
	 */
	private String extendName;
	private String bigFileUrl;
	private String samllFileUrl;
	private String thmUrl;
	private long size;
	private long createTime;
	private long sortId;
	/**
	 * 0 video, 1 photo, -1 anything else (a thumbnail or an unknown extension).
	 */
	private int type = -1;

	/**
	 * The file name the main file is saved under when downloaded.
	 */
	public String generateSaveFileName() {
		return getNameWithExtend();
	}

	public String getNameWithExtend() {
		return name + "." + extendName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setExtendName(String extendName) {
		this.extendName = extendName;
	}

	public String getBigFileUrl() {
		return bigFileUrl;
	}

	public void setBigFileUrl(String bigFileUrl) {
		this.bigFileUrl = bigFileUrl;
	}

	public String getSamllFileUrl() {
		return samllFileUrl;
	}

	public void setSamllFileUrl(String samllFileUrl) {
		this.samllFileUrl = samllFileUrl;
	}

	public String getThmUrl() {
		return thmUrl;
	}

	public void setThmUrl(String thmUrl) {
		this.thmUrl = thmUrl;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getSortId() {
		return sortId;
	}

	public void setSortId(long sortId) {
		this.sortId = sortId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

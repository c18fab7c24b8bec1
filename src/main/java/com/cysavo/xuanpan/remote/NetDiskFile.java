/*
 * Plain holder for one net-disk file record, filled one field at a time through setters that store
 * each value as given, with no checks and no derived fields.
 */
package com.cysavo.xuanpan.remote;

import java.util.Date;

/**
 * A file of the old net-disk interface (NetDisk.getFolderContent).
 */
public class NetDiskFile {
	private int id;
	private int pId;
	private String name;
	private String fullName;
	private String extendName;
	private int type;
	private long size;
	private String thumbnailUrl;
	private String resourceUrl;
	/**
	 * The setters keep the caller's Date objects themselves, so later changes to those Dates show
	 * up here.
	 */
	private Date createDate;
	private Date lastUpdateDate;

	public void setId(int id) {
		this.id = id;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setExtendName(String extendName) {
		this.extendName = extendName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}

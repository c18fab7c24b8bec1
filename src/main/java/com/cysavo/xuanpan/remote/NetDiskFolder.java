/*
 * Plain holder for one net-disk folder record, including its total size and its file and folder
 * counts, each set unchecked through its setter.
 */
package com.cysavo.xuanpan.remote;

import java.util.Date;

/**
 * A folder of the old net-disk interface (NetDisk.createFolder and getFolderContent).
 */
public class NetDiskFolder {
	private int id;
	private int pId;
	private String name;
	private int type;
	private long totalSize;
	private int fileCount;
	private int folderCount;
	/**
	 * Kept by reference, as the caller's own Date object.
	 */
	private Date createDate;

	public void setId(int id) {
		this.id = id;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public void setFolderCount(int folderCount) {
		this.folderCount = folderCount;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}

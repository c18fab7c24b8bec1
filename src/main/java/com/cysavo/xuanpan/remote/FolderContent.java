/*
 * Holds one folder listing as separate lists of files and subfolders; the count methods treat an
 * unset list as empty, so callers get zero rather than an exception.
 */
package com.cysavo.xuanpan.remote;

import java.util.List;

public class FolderContent {
    private List<NetDiskFile> netDiskFileList;
    private  List<NetDiskFolder> netDiskFolderList;
    
	public List<NetDiskFile> getNetDiskFileList() {
		return netDiskFileList;
	}
	public void setNetDiskFileList(List<NetDiskFile> netDiskFileList) {
		this.netDiskFileList = netDiskFileList;
	}
	public List<NetDiskFolder> getNetDiskFolderList() {
		return netDiskFolderList;
	}
	public void setNetDiskFolderList(List<NetDiskFolder> netDiskFolderList) {
		this.netDiskFolderList = netDiskFolderList;
	}
	public int getFileCount(){
	int ret = 0;
	       if(this.netDiskFileList !=null){
	    	   ret = this.netDiskFileList.size();
	       }
		return ret;
	}
	public int getFolderCount(){
		int ret = 0;
	       if(this.netDiskFolderList !=null){
	    	   ret = this.netDiskFolderList.size();
	       }
		return ret;
	}
	/**
	 * Sums both counts: with both lists null it returns 0, and with 3 folders and 5 files it
	 * returns 8.
	 */
	public int getTotalCount(){
		return this.getFolderCount() + this.getFileCount();
	}

}

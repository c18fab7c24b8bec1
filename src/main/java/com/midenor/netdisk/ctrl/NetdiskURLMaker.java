/*
 * Builds netdisk request URLs by appending formatted /iface paths for downloads, thumbnails, post
 * covers and column images to a host base. The deprecated methods read the base from
 * CloudDefine.getNetdiskHost, and the others take it from a HostInfo2's getNETDISK_API, so both
 * sets produce the same path shapes against different bases. It also forms plain cache IDs for
 * thumbnails, which need no host.
 */
package com.midenor.netdisk.ctrl;

import com.midenor.cloud.model.CloudDefine;
import com.midenor.cloud.model.HostInfo2;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.netdisk.model.Post;

import java.util.Locale;

public class NetdiskURLMaker {
	@Deprecated
	public static String getNetdiskHost(){
		return CloudDefine.getNetdiskHost();
	}

	@Deprecated
	public static String getPublicFileUrl(String fileID){
		String NETDISK_API = "/iface/downloadOpen?fileId=%s&isDownload=flase";
		return getNetdiskHost()+String.format(Locale.getDefault(),NETDISK_API,fileID);
	}



	@Deprecated
	public static String getPublicFileUrl(Post post){
		String NETDISK_API;
		// A status of 1 gives an open download that needs only the referenced id. Any other status
		// gives a downloadFile URL that also carries the download hash and expiry from the post's
		// extra data.
		if(post.getStatus() == 1) {
			NETDISK_API = "/iface/downloadOpen?fileId=%s&isDownload=flase";
			return getNetdiskHost()+String.format(Locale.getDefault(),NETDISK_API, post.getAttachedObjectReferenceId());
		}else {
			NETDISK_API = "/iface/downloadFile?fileId=%s&hash=%s&expire=%s";
			return getNetdiskHost()+String.format(Locale.getDefault(),NETDISK_API, post.getAttachedObjectReferenceId(),post.getExtraData().getDownloadHash(),post.getExtraData().getDownloadExpire());
		}
	}

	@Deprecated
	public static String getPublicThumbUrl(String id,int thumbnail_type){
		String NETDISK_API = "/iface/downloadOpen?fileId=%s&isDownload=flase&thumbnailType=%d";
		// Locale.US keeps the %d thumbnail type in ASCII digits; the other methods format only %s
		// arguments, where the locale has no effect.
		return getNetdiskHost()+String.format(Locale.US,NETDISK_API,id,thumbnail_type);
	}

	@Deprecated
	public static String getSpecialColumnImage(String objectId){
		String SPECIAL_COLUMN_IMAGE = "/iface/findSpecialColumnImage?specialColumnId=%s";
		return getNetdiskHost()+String.format(Locale.getDefault(),SPECIAL_COLUMN_IMAGE,objectId);
	}

	/**
	 * Joins the id and the type with a dot, so "42" and 3 give "42.3".
	 */
	public static String getPublicThumbCacheId(String id,int thumbnail_type){
		return id+"."+thumbnail_type;
	}

	@Deprecated
	public static String findPostCoverImage(String objectId){
		String OBJECT_COVER_IMAGE = "/iface/findPostCoverImage?postId=%s";
		return getNetdiskHost()+String.format(Locale.getDefault(),OBJECT_COVER_IMAGE,objectId);
	}

	@Deprecated
	public static String findPostCoverImage(String objectId, long coverImageExpire){
		String OBJECT_COVER_IMAGE = "/iface/findPostCoverImage?postId=%s&coverImageExpire=%s";
		// The expiry is turned into a String so it fits the %s slot; 1700 yields
		// coverImageExpire=1700.
		return getNetdiskHost()+String.format(Locale.getDefault(),OBJECT_COVER_IMAGE,objectId,coverImageExpire+"");
	}

	@Deprecated
	public static String findPostCoverImage(String objectId,String coverImageHash,long coverImageExpire){
		String OBJECT_COVER_IMAGE = "/iface/findPostCoverImage?postId=%s&coverImageHash=%s&coverImageExpire=%s";
		return getNetdiskHost()+String.format(Locale.getDefault(),OBJECT_COVER_IMAGE,objectId,coverImageHash,coverImageExpire+"");
	}


	/**
	 * This and the following HostInfo2 methods repeat the paths of the deprecated versions against
	 * the given host.
	 */
	public static String findPostCoverImage(HostInfo2 hostinfo, String objectId){
		String OBJECT_COVER_IMAGE = "/iface/findPostCoverImage?postId=%s";
		return hostinfo.getNETDISK_API()+String.format(Locale.getDefault(),OBJECT_COVER_IMAGE,objectId);
	}

	public static String findPostCoverImage(HostInfo2 hostinfo, String objectId, long coverImageExpire){
		String OBJECT_COVER_IMAGE = "/iface/findPostCoverImage?postId=%s&coverImageExpire=%s";
		return hostinfo.getNETDISK_API()+String.format(Locale.getDefault(),OBJECT_COVER_IMAGE,objectId,coverImageExpire+"");
	}

	public static String findPostCoverImage(HostInfo2 hostinfo, String objectId, String coverImageHash, long coverImageExpire){
		String OBJECT_COVER_IMAGE = "/iface/findPostCoverImage?postId=%s&coverImageHash=%s&coverImageExpire=%s";
		return hostinfo.getNETDISK_API()+String.format(Locale.getDefault(),OBJECT_COVER_IMAGE,objectId,coverImageHash,coverImageExpire+"");
	}

	public static String getPublicFileUrl(HostInfo2 hostInfo, String fileID){
		String NETDISK_API = "/iface/downloadOpen?fileId=%s&isDownload=flase";
		return hostInfo.getNETDISK_API()+String.format(Locale.getDefault(),NETDISK_API,fileID);
	}

	/**
	 * Branches on status exactly as the deprecated Post version does.
	 */
	public static String getPublicFileUrl(HostInfo2 hostInfo, Post post){
		String NETDISK_API;
		if(post.getStatus() == 1) {
			NETDISK_API = "/iface/downloadOpen?fileId=%s&isDownload=flase";
			return hostInfo.getNETDISK_API()+String.format(Locale.getDefault(),NETDISK_API, post.getAttachedObjectReferenceId());
		}else {
			NETDISK_API = "/iface/downloadFile?fileId=%s&hash=%s&expire=%s";
			return hostInfo.getNETDISK_API()+String.format(Locale.getDefault(),NETDISK_API, post.getAttachedObjectReferenceId(),post.getExtraData().getDownloadHash(),post.getExtraData().getDownloadExpire());
		}
	}

	public static String getPublicThumbUrl(HostInfo2 hostInfo, String id,int thumbnail_type){
		String NETDISK_API = "/iface/downloadOpen?fileId=%s&isDownload=flase&thumbnailType=%d";
		return hostInfo.getNETDISK_API()+String.format(Locale.US,NETDISK_API,id,thumbnail_type);
	}

	/*
	 * 获取个人文件缩略图地址
	 */
	public static String getPersonalFileThumb(NetdiskFile file,int thumb_type) {
		// Adds the parameter with "&", so the download URL must already carry a query string.
		return file.getDownloadUrl() + "&thumbnailType=" + thumb_type;
	}

	/*
	* 获取个人文件CacheID，用于缓存
	 */
	public static String getPersonalFileThumbCacheId(NetdiskFile file,int thumb_type) {
		// Unlike getPublicThumbCacheId, this adds a ".png" suffix, so id 7 with type 2 gives
		// "7.2.png".
		return file.getId()+ "." + thumb_type + ".png";
	}

	/**
	 * Same path as the deprecated getSpecialColumnImage, built on the given host.
	 */
	public static String getSpecialColumnImage(HostInfo2 hostinfo,String objectId){
		String SPECIAL_COLUMN_IMAGE = "/iface/findSpecialColumnImage?specialColumnId=%s";
		return hostinfo.getNETDISK_API()+String.format(Locale.getDefault(),SPECIAL_COLUMN_IMAGE,objectId);
	}

}

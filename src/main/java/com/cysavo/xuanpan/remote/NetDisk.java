/*
 * Client for a network-disk service that turns each folder and file operation into a JSON request
 * sent through one HttpRemote, built with the server host, port, timeouts and the session's data
 * key. The move, rename, delete, smash, create and name-check methods each post one JSON body and
 * mostly ignore the reply. An upload asks UPLOAD_PUT for a target URL and resource, streams the
 * local bytes over a raw socket with a hand-built PUT, then calls saveFile to register the
 * resource in folder pId. Progress and outcome go to the listener. The public stopFlag is shared
 * between stopUpload and the running upload loop. JSONException is printed and swallowed
 * everywhere, so results come back null or partial, while HttpRemoteException propagates.
 */
package com.cysavo.xuanpan.remote;

import android.util.Log;

import com.welsalin.android.common.MD5;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDisk {
	
	/**
	 * Log tag for the upload progress and status messages.
	 */
	private static final String TAG = "NetDisk";
	
	/**
	 * 保存 URL 地址
	 */
	private static final String SAVE_FILE = "/netdisk/iface/saveFile";
	
	/**
	 * 查询文件是否存在 URL 地址
	 */
	private static final String IS_FILENAME_EXIST = "/netdisk/iface/isNameExists";
	
	/**
	 * 在线 PUT URL 地址
	 */
	private static final String UPLOAD_PUT = "/netdisk/iface/uploadPutFile";
	
	/**
	 * 移动文件 URL 地址
	 */
	private static final String MOVE_FILE = "/netdisk/iface/moveFile";
	
	/**
	 * 移动目录 URL 地址
	 */
	private static final String MOVE_FOLDER = "/netdisk/iface/moveDirectory";
	
	/**
	 * 重命名文件 URL 地址
	 */
	private static final String RENAME_FILE = "/netdisk/iface/renameFile";
	
	/**
	 * 重命名目录 URL 地址
	 */
	private static final String RENAME_FOLDER = "/netdisk/iface/renameDirectory";
	
	/**
	 * 删除文件 URL 地址
	 */
	private static final String DELETE_FILE = "/netdisk/iface/deleteFile";
	
	/**
	 * 粉碎文件 URL 地址
	 */
	private static final String SMASH_FILE = "/netdisk/iface/removeFile";
	
	/**
	 * 粉碎目录 URL 地址
	 */
	private static final String SMASH_FOLDER = "/netdisk/iface/removeDirectory";
	
	/**
	 * 删除目录 URL 地址
	 */
	private static final String DELETE_FOLDER = "/netdisk/iface/deleteDirectory";
	
	/**
	 * 创建目录 URL 地址
	 */
	private static final String CREATE_FOLDER =  "/netdisk/iface/createDirectory";
	
	/**
	 * 查询目录下内容 URL 地址
	 */
	private static final String QUERY_FOLDER_CONTENT = "/netdisk/iface/findDirectoryList";
	
	/**
	 * 根据类型查询文件 URL 地址
	 */
	private static final String FIND_FILE_BY_TYPE = "/netdisk/iface/findFileAllList";
	
	/**
	 * http 远程连接处理
	 */
	private HttpRemote httpRemote;
	
	/**
	 * 停止上传标识
	 */
	public boolean stopFlag = false;
	
	/**
	 * Starts as the no-op listener made in the constructor until setOnUploadStatusChangeListener
	 * replaces it, so upload can call it even when no caller has registered one.
	 */
	private OnUploadStatusChangeListener onUploadStatusChangeListener;

    /**
     * userSession must be non-null because its data key is read here; every request this object
     * makes goes through the one HttpRemote set up below.
     */
    public NetDisk(UserSession userSession) {
        super();
        httpRemote = new HttpRemote();
        httpRemote.setHost(Config.host);
        httpRemote.setPort(Config.PORT);
        httpRemote.setConnectionTimeout(50000);
        httpRemote.setReadTimeout(50000);
        httpRemote.setDataKey(userSession.getDataKey());
        // Empty callbacks, so uploads started before a real listener is set simply report to
        // nothing.
        this.onUploadStatusChangeListener = new OnUploadStatusChangeListener() {

			@Override
			public void onUploadStart() {

			}

			@Override
			public void onUploadProgressUpdate(int progress, long size) {

			}

			@Override
			public void onUploadComplete() {

			}

			@Override
			public void onUploadFailed(String errorInfo) {

			}


			@Override
			public void onUploadStopped() {

			}
		};
    }
    
    /**
     * 保存文件
     * @param pId
     * @param resourceUri
     * @param fileName
     * @throws HttpRemoteException
     */
    private void saveFile(int pId, String resourceUri, String fileName) throws HttpRemoteException {
    	// Runs after the bytes are on the server, or when none need sending. It links resourceUri
    	// to fileName under folder pId. The reply is ignored, and a JSONException is only printed,
    	// so upload still goes on to call onUploadComplete.
    	JSONObject saveFileRequset = new JSONObject();
    	try {
	    	saveFileRequset.put("pId", pId);
	    	saveFileRequset.put("resource", resourceUri);
	    	saveFileRequset.put("fileName", fileName);
	    	httpRemote.getJSONObjectResult(SAVE_FILE, saveFileRequset);
    	} catch (JSONException je) {
    		je.printStackTrace();
    	}
    }
    
    /**
     * 查询目录下是否存在重名文件
     * @param pid
     * @param fileName
     * @param isFile
     * @return
     * @throws HttpRemoteException
     */
    public String getNewNameForExistFileInFolder(int pid, String fileName, boolean isFile) throws HttpRemoteException {
    	// null means the server reported no clash; otherwise the server's "name" field is
    	// returned, which the caller can use in place of fileName.
    	String ret = null;
    	JSONObject isFileNameExistRequset = new JSONObject();
		try {
			isFileNameExistRequset.put("pId", pid);
			isFileNameExistRequset.put("name", fileName);
			isFileNameExistRequset.put("isFile", isFile);
			JSONObject isFileNameExisResult = httpRemote.getJSONObjectResult(IS_FILENAME_EXIST, isFileNameExistRequset);
			// If "isExists" is absent, getBoolean throws JSONException, which is caught below, so
			// the method returns null as if the name were free.
			if (isFileNameExisResult.getBoolean("isExists")) {
				ret = isFileNameExisResult.getString("name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
    }
    
    public void setOnUploadStatusChangeListener(OnUploadStatusChangeListener onUploadStatusChangeListener) {
    	// Replaces the no-op listener; the new one is used from the next callback onward,
    	// including one in an upload already running.
    	this.onUploadStatusChangeListener = onUploadStatusChangeListener;
    }
    
    /**
     * 文件上传，默认从头上传
     * 
     * @param file 本地文件
     * @param pId 文件上传存放到服务器上的目录 ID
     * @throws HttpRemoteException
     */
    public void upload(File file, int pId) throws HttpRemoteException {
    	// Uses the local file name as the server name and starts at byte 0.
    	upload(file, file.getName(), pId, 0);
    }
    
    /**
     * 文件上传方法，默认从头上传
     * 
     * @param file 本地文件
     * @param fileName 上传到服务器上显示的文件名
     * @param pId 文件上传存放到服务器上的目录 ID
     * @throws HttpRemoteException
     */
    public void upload(File file, String fileName, int pId) throws HttpRemoteException {
    	upload(file, fileName, pId, 0);
    }

    /**
     * 终止在线 PUT 上传文件
     */
    public void stopUpload(boolean stopFlag) {
    	// The upload loop reads this once per chunk and never resets it, so after a stop the
    	// caller must pass false here before the next upload, or that upload stops at its first
    	// chunk.
    	this.stopFlag = stopFlag;
    }
    
    /**
     * 在线 PUT 上传文件接口
     * <p>
     * 这个方法需要经过三步完成：首先，调用"/netdisk/iface/uploadPutFile"接口,获取文件上传 URL；<br>
     * 其次，打开文件 URL 的 socket，向其发送文件上传的 hearder 信息，并发送文件该有的文件；<br>
     * 最后，调用"/netdisk/iface/saveFile"保存文件到网盘中，完成此方法调用<br>
     * 
     * @param file 本地文件
     * @param fileName 上传到服务器上文件显示名称
     * @param pId 文件上传存放到服务器上的目录 ID
     * @throws HttpRemoteException
     */
    public void upload(File file, String fileName, int pId, long start) throws HttpRemoteException {
    	// Declared outside the try so the finally block can close whichever of them were opened.
    	RandomAccessFile inputFile = null;
    	Socket socket = null;
    	InputStream is = null;
    	BufferedOutputStream bos = null;
    	try {
	    	// 发送文件至网盘
	    	String hash = MD5.EncodeFile16(file);
	    	// The request describes the whole file (hash, total size, display name) even when
	    	// resuming from start, plus an expire value of 3600.
	    	JSONObject uploadRequset = new JSONObject();
	    	uploadRequset.put("hash", hash);
	    	uploadRequset.put("expire", 3600);
	    	uploadRequset.put("size", file.length());
	    	uploadRequset.put("name", fileName);
	    	
	    	// The reply must hold both "url" and "resource"; if either is missing, getString
	    	// throws JSONException and the catch below reports it through onUploadFailed.
	    	JSONObject uploadResult = httpRemote.getJSONObjectResult(UPLOAD_PUT, uploadRequset);
	    	String url = uploadResult.getString("url");
	    	String resourceUri = uploadResult.getString("resource");
	    	
	    	// A JSON null read through getString comes back as the text "null", so both that and
	    	// an empty string mean no upload URL; then the resource is saved with no bytes sent.
	    	if (url != null && !url.equals("null") && url.length() > 0) {
	    		inputFile = new RandomAccessFile(file, "r");
		        socket = new Socket();
		    	
	    		int hostbeginIndex = url.indexOf("//") + 2;
				int hostendIndex = url.indexOf(":", hostbeginIndex);
				int portbeginIndex = hostendIndex + 1;
				int portendIndex = url.indexOf("/", portbeginIndex);
				int resourceBeginIndex = portendIndex;
				int resourceEndIndex = url.length();
	    	
			    String host = url.substring(hostbeginIndex, hostendIndex);
		        Integer port = Integer.valueOf(url.substring(portbeginIndex,portendIndex));
			    String resource = url.substring(resourceBeginIndex, resourceEndIndex);
	    	
			    InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
			    // Gives up the connection attempt after 5000 ms with an IOException, which the
			    // catch below turns into HttpRemoteException.
			    socket.connect(remoteAddress, 5000);
			    bos = new BufferedOutputStream(socket.getOutputStream());
			    
				is = socket.getInputStream();
			    
				// The header is built by hand. Content-Length carries the bytes from start to the
				// end of the file.
				bos.write(new StringBuilder()
		    		.append("PUT ").append(resource).append(" HTTP/1.1\r\n")
		    		.append("Host: ").append(host).append(":").append(port).append("\r\n")
		    		.append("Connection: Keep-Alive \r\n")
		    		.append("Content-Length:").append(Math.max(0L, file.length() - start)).append("\r\n")
		    		.append("Content-Type: text/plain; charset=\"UTF-8\"").append("\r\n")
		    		.append("User-Agent: SampleUploadAgent \r\n\r\n")
		    		.toString().getBytes());
				// The header is flushed on its own before any body bytes are read from the file.
				bos.flush();
				
				// With start at or past the end of the file there is nothing to stream, so the
				// else branch saves the resource straight away.
				if (file.length() > start) {
					inputFile.seek(start);
					// Reads and sends the file in 64 KiB chunks; the last read may return fewer
					// bytes.
					byte[] bytes = new byte[0x10000];
					// Counting from start makes progress cover bytes already sent before a resume,
					// not just this session's bytes.
					long totalFileSize = start;
					int size = 0;
					while ((size = inputFile.read(bytes)) != -1) {
						// The stop check runs after a chunk is read but before it is written, so
						// that chunk is dropped. The upload then ends without sending the
						// terminator or reading a response, and onUploadStopped is called.
						if (stopFlag) {
							break;
						}
						totalFileSize = totalFileSize + size;
						bos.write(bytes, 0, size);
						bos.flush();
						// The product is taken in long before dividing. For a 1,000,000-byte file
						// from start 0, the first 65,536-byte chunk gives 6,553,600 / 1,000,000 =
						// 6 percent. file.length() is above start here, so for a non-negative
						// start the divisor is never zero.
						int progress = (int) (totalFileSize * 100 / file.length());
						onUploadStatusChangeListener.onUploadProgressUpdate(progress, totalFileSize);
						Log.d(TAG, "uploaded size:" + totalFileSize);
					}
					// Reached after a break from the loop; returning still runs the finally block,
					// which closes the file and the socket.
					if (stopFlag) {
						onUploadStatusChangeListener.onUploadStopped();
						return;
					}
					// The server's reply is read only after this marker follows the body.
					String sendFileCompleteString = "\r\n\r\n";
					bos.write(sendFileCompleteString.getBytes());
					bos.flush();
					// A single read of up to 5000 bytes; the status check below searches only what
					// arrived in that one read.
					byte[] responseByte = new byte[5000];
					is.read(responseByte);
					String responseStr = new String(responseByte);
					// Only a reply containing "201 Created" counts as stored; any other text is
					// reported as a failure and nothing is saved.
					if (responseStr.contains("201 Created")) {
						// Checked again because stop may be requested while waiting for the reply;
						// in that case the uploaded bytes are never registered with saveFile.
						if (stopFlag) {
							onUploadStatusChangeListener.onUploadStopped();
						} else {
							saveFile(pId, resourceUri, fileName);
							
		    				onUploadStatusChangeListener.onUploadComplete();
						}
					} else {
						String errorInfo = "Create File failed!";
						Log.i(TAG, errorInfo);
						onUploadStatusChangeListener.onUploadFailed(errorInfo);
						return;
					}
				} else {
					// The PUT header has already gone out, but no body is sent and no reply is
					// read before the resource is registered.
					saveFile(pId, resourceUri, fileName);
					onUploadStatusChangeListener.onUploadComplete();
					String errorInfo = "File has been uploaded before!";
					Log.i(TAG, errorInfo);
				}
	    	} else {
	    		// 无上传地址时直接保存
	    		saveFile(pId, resourceUri, fileName);
	    		// Reports success with no transfer, for example when the server returned no upload
	    		// URL for this file.
	    		onUploadStatusChangeListener.onUploadComplete();
	    	}
    	} catch (IOException e) {
			e.printStackTrace();
			// Socket and file errors are thrown with code -200000 instead of going to
			// onUploadFailed, so a caller must handle both paths.
			throw new HttpRemoteException(-200000, e.toString());
    	} catch (JSONException e) {
    		e.printStackTrace();
    		// JSON errors are reported to the listener and not thrown, so the caller sees a normal
    		// return.
    		onUploadStatusChangeListener.onUploadFailed(e.toString());
		} finally {
			// Each close has its own try, so a failure closing one resource still lets the later
			// ones close.
			if (inputFile != null) {
				try {
					inputFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * 移动文件接口
     * @param fileIdList 需要移动的文件 id 列表
     * @param targetFolderId 移动到的目录 id
     * @throws HttpRemoteException
     */
    public void moveFile(List<Integer> fileIdList, int targetFolderId) throws HttpRemoteException {
    	// Sends every id as a JSON array under "id" with the target under "pId"; an empty list
    	// sends an empty array, and the reply is ignored.
    	JSONObject moveFileRequset = new JSONObject();
    	try {
    		JSONArray jsonFileIdList = new JSONArray();
    		for (int fileId : fileIdList) {
    			jsonFileIdList.put(fileId);
    		}
    		moveFileRequset.put("id", jsonFileIdList);
    		moveFileRequset.put("pId", targetFolderId);
    		httpRemote.getJSONObjectResult(MOVE_FILE, moveFileRequset);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * 移动目录接口
     * @param folderIdList 需要移动的目录 id 列表
     * @param targetFolderId 移动到的目录 id
     * @throws HttpRemoteException
     */
    public void moveFolder(List<Integer> folderIdList, int targetFolderId) throws HttpRemoteException {
    	// Same request shape as moveFile, sent to the directory endpoint.
    	JSONObject moveFolderRequset = new JSONObject();
    	try {
    		JSONArray jsonFolderIdList = new JSONArray();
    		for (int folderId : folderIdList) {
    			jsonFolderIdList.put(folderId);
    		}
    		moveFolderRequset.put("id", jsonFolderIdList);
    		moveFolderRequset.put("pId", targetFolderId);
    		httpRemote.getJSONObjectResult(MOVE_FOLDER, moveFolderRequset);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * 重命名文件接口
     * @param fileId 需要重命名的文件 id
     * @param newName 新文件名称
     * @throws HttpRemoteException
     */
    public void renameFile(int fileId, String newName) throws HttpRemoteException {
    	// Posts the id and new name; the reply is ignored, so a server-side rejection is not
    	// reported unless HttpRemote throws.
    	JSONObject renameFileRequset = new JSONObject();
    	try {
    		renameFileRequset.put("id", fileId);
    		renameFileRequset.put("name", newName);
    	    httpRemote.getJSONObjectResult(RENAME_FILE, renameFileRequset);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * 重命名目录接口
     * @param folderId 需要重命名的目录 id
     * @param newName 新目录名称
     * @throws HttpRemoteException
     */
    public void renameFolder(int folderId, String newName) throws HttpRemoteException {
    	// Same shape as renameFile, sent to the directory endpoint.
    	JSONObject renameFolderRequset = new JSONObject();
		try {
			renameFolderRequset.put("id", folderId);
			renameFolderRequset.put("name", newName);
			httpRemote.getJSONObjectResult(RENAME_FOLDER, renameFolderRequset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return;
    }
    
    /**
     * 删除文件接口
     * @param fileIdList 需要删除的文件 id 列表
     * @throws HttpRemoteException
     */
    public void deleteFile(List<Integer> fileIdList) throws HttpRemoteException {
    	// Sends the ids as a JSON array under "id"; the reply is ignored.
    	JSONObject deleteFileRequset = new JSONObject();
    	try {
    		JSONArray jsonFileIdList = new JSONArray();
    		for (int fileId : fileIdList) {
    			jsonFileIdList.put(fileId);
    		}
    		deleteFileRequset.put("id", jsonFileIdList);
    		httpRemote.getJSONObjectResult(DELETE_FILE, deleteFileRequset);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Same request as deleteFile, but sent to SMASH_FILE.
     */
    public void smashFile(List<Integer> fileIdList) throws HttpRemoteException {
    	JSONObject smashFileRequset = new JSONObject();
		try {
			JSONArray jsonFileIdList = new JSONArray();
			for (int fileId : fileIdList) {
				jsonFileIdList.put(fileId);
			}
			smashFileRequset.put("id", jsonFileIdList);
			httpRemote.getJSONObjectResult(SMASH_FILE, smashFileRequset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 删除目录接口
     * @param folderIdList 需要删除的目录 id 列表
     * @throws HttpRemoteException
     */
    public void deleteFolder(List<Integer> folderIdList) throws HttpRemoteException {
    	// Same request as deleteFile, sent to the directory endpoint.
    	JSONObject renameFolderRequset = new JSONObject();
    	try {
    		JSONArray jsonFolderIdList = new JSONArray();
    		for (int folderId : folderIdList) {
    			jsonFolderIdList.put(folderId);
    		}
    		renameFolderRequset.put("id", jsonFolderIdList);
    		httpRemote.getJSONObjectResult(DELETE_FOLDER, renameFolderRequset);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * 粉碎目录
     * @param folderIdList
     * @throws HttpRemoteException
     */
    public void smashFolder(List<Integer> folderIdList) throws HttpRemoteException {
    	// Same request as deleteFolder, but sent to SMASH_FOLDER.
    	JSONObject smashFolderRequset = new JSONObject();
		try {
			JSONArray jsonFolderIdList = new JSONArray();
			for (int folderId : folderIdList) {
				jsonFolderIdList.put(folderId);
			}
			smashFolderRequset.put("id", jsonFolderIdList);
			httpRemote.getJSONObjectResult(SMASH_FOLDER, smashFolderRequset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 创建目录接口
     * @param pId 父目录 ID
     * @param folderName 新目录名称
     * @throws HttpRemoteException 
     */
    public NetDiskFolder createFolder(int pId, String folderName) throws HttpRemoteException {
    	// Only the id comes from the server; the other fields are filled locally, with zero counts
    	// and size and the device's current time as the create date. Returns null if the reply is
    	// null or lacks "id".
    	JSONObject createFolderRequeet = new JSONObject();
    	NetDiskFolder ret = null;
    	try {
			createFolderRequeet.put("pId", pId);
			createFolderRequeet.put("name", folderName);
			JSONObject jsonResult = httpRemote.getJSONObjectResult(CREATE_FOLDER, createFolderRequeet);
			if (jsonResult != null) {
				ret = new NetDiskFolder();
				int id = jsonResult.getInt("id");
				ret.setFolderCount(0);
				ret.setFileCount(0);
				ret.setCreateDate(new Date());
				ret.setId(id);
				ret.setpId(pId);
				ret.setTotalSize(0l);
				ret.setName(folderName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return ret;
    }
    
    /**
     * getJSONArray throws if "dir" or "file" is missing, and the catch then returns what was built
     * so far. A missing "dir" yields null, and a missing "file" yields folders only. The result is
     * also null when both arrays are empty.
     */
    public FolderContent getFolderContent(int folderId) throws HttpRemoteException {
    	FolderContent ret = null;
    	JSONObject queryFolderContentRequset = new JSONObject();
    	try {
			queryFolderContentRequset.put("id", folderId);
			JSONObject jsonFolderContent = httpRemote.getJSONObjectResult(QUERY_FOLDER_CONTENT, queryFolderContentRequset);
			JSONArray jsonFolderList = jsonFolderContent.getJSONArray("dir");
			if (jsonFolderList != null && jsonFolderList.length() > 0) {
				ret = new FolderContent();
				List<NetDiskFolder> netDiskFolderList = new ArrayList<NetDiskFolder>();
				for (int i=0; i<=jsonFolderList.length()-1; i++) {
					JSONObject jsonFolder = jsonFolderList.getJSONObject(i);
					int id = jsonFolder.getInt("id");
					String name = jsonFolder.getString("name");
					int type = jsonFolder.getInt("type");
					Long totalSize = jsonFolder.getLong("totalSize");
					int fileCount = jsonFolder.getInt("fileCount");
					int folderCount = jsonFolder.getInt("directoryCount");
					
					NetDiskFolder netDiskFolder = new NetDiskFolder();
		    		netDiskFolder.setId(id);
		    		// pId is the queried folderId, not a value from the reply.
		    		netDiskFolder.setpId(folderId);
		    		netDiskFolder.setName(name);
		    		netDiskFolder.setTotalSize(totalSize);
		    		netDiskFolder.setFileCount(fileCount);
		    		netDiskFolder.setFolderCount(folderCount);
		    		netDiskFolder.setType(type);
		    		netDiskFolderList.add(netDiskFolder);
				}
				if (netDiskFolderList.size() > 0) {
					ret.setNetDiskFolderList(netDiskFolderList);
				}
			}
			
			JSONArray jsonFileList = jsonFolderContent.getJSONArray("file");
			if (jsonFileList != null && jsonFileList.length() > 0) {
				if (ret == null) {
					ret = new FolderContent();
				}
				List<NetDiskFile> netDiskFileList = new ArrayList<NetDiskFile>();
				for (int i=0; i<=jsonFileList.length()-1; i++) {
					JSONObject jsonFile = jsonFileList.getJSONObject(i);
					int id = jsonFile.getInt("id");
					String fullName = jsonFile.getString("fullName");
					String name = jsonFile.getString("name");
					String extendName = jsonFile.getString("ext");
					int type = jsonFile.getInt("type");
					long size = jsonFile.getLong("fullSize");
					String thumbnailEncode = jsonFile.getString("thumbnailsEncode");
					String resourceEncode = jsonFile.getString("resourceEncode");
					
					String strCreateDate = jsonFile.getString("createTimeStr");
					String strLastUpdateDate = jsonFile.getString("modifyTimeStr");
					
					// Each date must match yyyy-MM-dd HH:mm:ss in the device's default time zone;
					// one bad date raises ParseException, which stops the loop and drops that file
					// and every later one.
					DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date createDate = formatter.parse(strCreateDate);
					Date lastUpdateDate = formatter.parse(strLastUpdateDate);
					
					// Download links use HttpRemote's own host and port. The encoded thumbnail and
					// resource values are appended as given, and fullName is URL-encoded in UTF-8,
					// so "a b.txt" becomes "a+b.txt".
					String downloadResourceUrl = "http://" + httpRemote.getHost() + ":" + httpRemote.getPort() + "/netdisk/downloadFile?resource=";
					NetDiskFile netDiskFile = new NetDiskFile();
					netDiskFile.setId(id);
					netDiskFile.setpId(folderId);
					netDiskFile.setFullName(fullName);
					netDiskFile.setName(name);
					netDiskFile.setExtendName(extendName);
					netDiskFile.setSize(size);
					netDiskFile.setType(type);
					netDiskFile.setThumbnailUrl(downloadResourceUrl + thumbnailEncode);
					netDiskFile.setResourceUrl(downloadResourceUrl + resourceEncode + "&name=" + URLEncoder.encode(fullName, "utf-8"));
					netDiskFile.setCreateDate(createDate);
					netDiskFile.setLastUpdateDate(lastUpdateDate);
					netDiskFileList.add(netDiskFile);
				}
				if (netDiskFileList.size() > 0) {
					ret.setNetDiskFileList(netDiskFileList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return ret;
    }
    
    public List<NetDiskFile> getNetDiskFileListByType(int type) throws HttpRemoteException {
    	List<NetDiskFile> ret = null;
    	JSONObject jsonRequest = new JSONObject();
    	try {
			// -2 表示查询全部类型
			if (type != -2) {
			    jsonRequest.put("type", type);
			}
			httpRemote.getJSONArrayResult(FIND_FILE_BY_TYPE, jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return ret;
    }
    
    /**
     * 上传进度监测接口
     *
     */
	public interface OnUploadStatusChangeListener {
		public void onUploadStart();
		/**
		 * progress is a whole percentage of the full file length, and size is the byte count sent
		 * so far, including any resumed start offset.
		 */
		public void onUploadProgressUpdate(int progress, long size);
		/**
		 * Called when stopFlag is seen during streaming, or after a "201 Created" reply; in both
		 * cases nothing is saved.
		 */
		public void onUploadStopped();
		/**
		 * Receives either a fixed message for a non-201 reply or a JSONException's text; socket
		 * and file errors are thrown instead.
		 */
		public void onUploadFailed(String errorInfo);
		/**
		 * Called after saveFile, including the cases where no bytes were streamed.
		 */
		public void onUploadComplete();
	}
}

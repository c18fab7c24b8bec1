// Stand-in for the online service's net disk (part of CloudServer): each user's files with their
// bytes, the upload and traffic quota, the upload sessions (uploadPutFile, the resumable raw PUT
// with the "Welsalin-Upload: progress[ append]" header answered 201 when complete, resumeUpload,
// saveFile), the file commands (fetchFileViewList, modifyFileInfo, batchModifyFileInfo,
// removeFile, shareFile, publicFile and their cancels, findUserQuota, findDiskInfo,
// generateTempUrlInfo), publishing a file or a link (createFilePost, createPost, into CloudPosts),
// addUploadTask (a file queued once for a bound video site), downloadShiftToNetdisk (a span of a
// channel's time-shift, cut from the stream's video in CloudCameras, kept as the caller's file)
// and the GET paths under /netdisk/iface that serve the stored bytes
// (downloadFile with a hash and expiry, downloadOpen for public or shared files, with Range, and
// thumbnails: a photo scaled, a video's frame through ffmpeg).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.CloudServer.Account;
import standin.CloudServer.Call;
import standin.CloudServer.Fail;

/**
 * Keeps every account's files, upload sessions, quotas and site tasks in in-memory maps, with ids
 * counted up from 1. The public accessors lock on the server object while they read or change
 * these maps. An upload starts when uploadPutFile checks the quota and opens a session of a
 * declared size. The PUT page then fills that session, never past the declared size. saveFile
 * checks the quota again, turns the complete session into a file, and marks the session saved, so
 * later PUTs to it get 404. Signed download links use an MD5 of the id, the expiry and a random
 * secret made per instance, so a link from one instance fails on another.
 */
public final class CloudFiles {
	static final int ERR_SPACE_FULL = -20000016;
	static final int ERR_SESSION_NOT_EXIST = -50000042;
	static final int ERR_NO_FILE = -20000001;
	static final int ERR_SITE_TASK_EXISTS = -17004001;
	static final int KIND_VIDEO = 2;
	static final int KIND_PHOTO = 6;
	static final int KIND_OTHER = 0;
	/** Every account's upload space and download traffic. */
	static final long UPLOAD_SPACE = 2L << 30;
	static final long DOWNLOAD_TRAFFIC = 10L << 30;
	/** Download links in file lists last an hour. */
	private static final long LINK_LIFE_S = 3600;
	private static final List<String> VIDEO_EXTS = Arrays.asList("mp4", "mov", "avi", "mkv", "3gp");
	private static final List<String> PHOTO_EXTS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
	private static final String[] SORT_KEYS = { "createTime", "modifyTime", "name", "fullSize", "type" };

	/** A stored file. */
	public static final class NetFile {
		int id, owner, type, status, categoryId, viewCount;
		String name, ext, description = "";
		long createTime, modifyTime;
		boolean isPublic, shared;
		byte[] data;
		int duration, width, height;
		/** The second a video's thumbnail is taken at (a clip's chosen cover); 0: the first frame. */
		int cover;

		public String fullName() {
			return ext.isEmpty() ? name : name + "." + ext;
		}

		public int id() {
			return id;
		}

		public int owner() {
			return owner;
		}

		public int type() {
			return type;
		}

		public byte[] data() {
			return data;
		}
	}

	/** An upload session: the declared size and the bytes received so far. */
	private static final class Upload {
		String id;
		int owner;
		long size;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		boolean saved;
	}

	/** An account's upload space, its rewards and the traffic its files' downloads used. */
	private static final class Quota {
		long uploadSpace = UPLOAD_SPACE, usedDownload, bonusUpload;
	}

	private final CloudServer mServer;
	private final String mSecret;
	private final Map<Integer, NetFile> mFiles = new LinkedHashMap<Integer, NetFile>();
	private final Map<String, Upload> mUploads = new HashMap<String, Upload>();
	private final Map<Integer, Quota> mQuotas = new HashMap<Integer, Quota>();
	/** "fileId/remoteSiteName" to the id of the task that sends the file on to that site. */
	private final Map<String, Integer> mSiteTasks = new HashMap<String, Integer>();
	private int mNextId = 1;

	CloudFiles(CloudServer server) {
		mServer = server;
		mSecret = server.randomHex(16);
		server.onCmd("fetchFileViewList", this::fetchFileViewList);
		server.onCmd("findUserQuota", this::findUserQuota);
		server.onCmd("findDiskInfo", this::findUserQuota);
		server.onCmd("modifyFileInfo", this::modifyFileInfo);
		server.onCmd("batchModifyFileInfo", this::batchModifyFileInfo);
		server.onCmd("removeFile", this::removeFile);
		server.onCmd("shareFile", call -> setFlag(call, true, true));
		server.onCmd("cancelShareFile", call -> setFlag(call, true, false));
		server.onCmd("publicFile", this::publicFile);
		server.onCmd("cancelPublicFile", call -> setFlag(call, false, false));
		server.onCmd("generateTempUrlInfo", this::generateTempUrlInfo);
		server.onCmd("uploadPutFile", this::uploadPutFile);
		server.onCmd("resumeUpload", this::resumeUpload);
		server.onCmd("saveFile", this::saveFile);
		server.onCmd("createFilePost", this::createFilePost);
		server.onCmd("createPost", this::createPost);
		server.onCmd("addUploadTask", this::addUploadTask);
		server.on("netdisk", "downloadShiftToNetdisk", this::downloadShiftToNetdisk);
		server.onPage("/netdisk/iface/uploadFile", this::uploadPage);
		server.onPage("/netdisk/iface/downloadFile", this::downloadFilePage);
		server.onPage("/netdisk/iface/downloadOpen", this::downloadOpenPage);
	}

	// ---- for the tests and the other parts ----

	/** Stores a file for the user as a finished upload would; returns its id. */
	public int addFile(int userId, String fileName, byte[] data) {
		synchronized (mServer) {
			return store(userId, fileName, data).id;
		}
	}

	/** Sets the user's upload space (before rewards). */
	public void setUploadSpace(int userId, long bytes) {
		synchronized (mServer) {
			quota(userId).uploadSpace = bytes;
		}
	}

	/** The file with this id, or null. */
	public NetFile file(int fileId) {
		synchronized (mServer) {
			return mFiles.get(fileId);
		}
	}

	/** The user's files, oldest first. */
	public List<NetFile> files(int userId) {
		synchronized (mServer) {
			List<NetFile> list = new ArrayList<NetFile>();
			for (NetFile f : mFiles.values())
				if (f.owner == userId)
					list.add(f);
			return list;
		}
	}

	/** The bytes of a complete upload session of the user (a cover or avatar), or null. */
	public byte[] uploaded(int userId, String uploadSessionId) {
		synchronized (mServer) {
			Upload u = mUploads.get(uploadSessionId);
			return u == null || u.owner != userId || u.data.size() != u.size ? null : u.data.toByteArray();
		}
	}

	/** The file as the NetdiskFile parser reads it, with a download link valid for an hour. */
	JSONObject json(NetFile f) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long expire = System.currentTimeMillis() / 1000 + LINK_LIFE_S;
		return new JSONObject().put("id", f.id).put("name", f.name).put("fullName", f.fullName()).put("ext", f.ext)
				.put("type", f.type).put("fullSize", f.data.length)
				.put("createTime", format.format(new Date(f.createTime)).replace(' ', 'T'))
				.put("createTimeStr", format.format(new Date(f.createTime)))
				.put("modifyTimeStr", format.format(new Date(f.modifyTime))).put("status", f.status)
				.put("downloadUrl", mServer.baseUrl() + "/netdisk/iface/downloadFile?fileId=" + f.id + "&expire=" + expire
						+ "&hash=" + hash(f.id, expire) + "&isDownload=true")
				.put("thumbnailUrl", mServer.baseUrl() + "/netdisk/iface/downloadFile?fileId=" + f.id + "&expire="
						+ expire + "&hash=" + hash(f.id, expire) + "&thumbnailType=1")
				.put("mediaDuration", f.duration).put("mediaWidth", f.width).put("mediaHeight", f.height)
				.put("isPublic", f.isPublic ? 1 : 0).put("isShared", f.shared ? 1 : 0).put("categoryId", f.categoryId)
				.put("description", f.description).put("viewCount", f.viewCount)
				.put("alernativeVideoSpecList", CloudVideo.specs(f));
	}

	// ---- state ----

	private Quota quota(int userId) {
		Quota q = mQuotas.get(userId);
		if (q == null)
			mQuotas.put(userId, q = new Quota());
		return q;
	}

	private long usedUpload(int userId) {
		long used = 0;
		for (NetFile f : mFiles.values())
			if (f.owner == userId)
				used += f.data.length;
		return used;
	}

	private String hash(int fileId, long expire) {
		return CloudServer.md5(fileId + ":" + expire + ":" + mSecret);
	}

	private NetFile store(int userId, String fileName, byte[] data) {
		NetFile f = new NetFile();
		f.id = mNextId++;
		f.owner = userId;
		rename(f, fileName);
		f.type = VIDEO_EXTS.contains(f.ext.toLowerCase(Locale.US)) ? KIND_VIDEO
				: PHOTO_EXTS.contains(f.ext.toLowerCase(Locale.US)) ? KIND_PHOTO : KIND_OTHER;
		f.data = data;
		f.status = 1;
		f.createTime = f.modifyTime = System.currentTimeMillis();
		measure(f);
		mFiles.put(f.id, f);
		return f;
	}

	/** Sets the name and extension from a full name; the part after the last dot is the extension. */
	private static void rename(NetFile f, String fileName) {
		String base = new File(fileName).getName();
		int dot = base.lastIndexOf('.');
		f.name = dot > 0 ? base.substring(0, dot) : base;
		f.ext = dot > 0 ? base.substring(dot + 1) : "";
	}

	/** A photo's size from its pixels, a video's size and length from ffprobe. */
	private static void measure(NetFile f) {
		try {
			if (f.type == KIND_PHOTO) {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(f.data));
				if (image != null) {
					f.width = image.getWidth();
					f.height = image.getHeight();
				}
			} else if (f.type == KIND_VIDEO) {
				String[] out = new String(ffmpeg(f, "ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
						"stream=width,height:format=duration", "-of", "default=nw=1:nk=1"), StandardCharsets.UTF_8).trim().split("\\s+");
				if (out.length >= 3) {
					f.width = Integer.parseInt(out[0]);
					f.height = Integer.parseInt(out[1]);
					f.duration = (int) Double.parseDouble(out[2]);
				}
			}
		} catch (IOException | RuntimeException e) {
			System.out.println("CloudServer: cannot measure " + f.fullName() + ": " + e);
		}
	}

	/** Runs an ffmpeg tool on the file's bytes (put where {} stands, else before the rest); its output. */
	private static byte[] ffmpeg(NetFile f, String tool, String... args) throws IOException {
		File in = File.createTempFile("netdisk", "." + f.ext);
		try {
			Files.write(in.toPath(), f.data);
			List<String> cmd = new ArrayList<String>();
			cmd.add(tool);
			if (tool.equals("ffprobe"))
				cmd.add(in.getPath());
			for (String a : args)
				cmd.add(a.equals("{}") ? in.getPath() : a);
			Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			byte[] out = p.getInputStream().readAllBytes();
			p.waitFor(30, TimeUnit.SECONDS);
			return out;
		} catch (InterruptedException e) {
			throw new IOException(e);
		} finally {
			in.delete();
		}
	}

	private NetFile own(Call call, int fileId) throws Fail {
		NetFile f = mFiles.get(fileId);
		if (f == null || f.owner != call.user().id)
			throw new Fail(ERR_NO_FILE, "no file " + fileId);
		return f;
	}

	/** The ids of the key: an array or a single number. */
	private static List<Integer> ids(Call call, String key) throws Fail {
		List<Integer> ids = new ArrayList<Integer>();
		JSONArray arr = call.params.optJSONArray(key);
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++)
				ids.add(arr.optInt(i));
		} else if (!call.get(key).isEmpty()) {
			ids.add(Integer.parseInt(call.get(key)));
		}
		if (ids.isEmpty())
			throw new Fail(CloudServer.ERR_UNKNOWN, "missing " + key);
		return ids;
	}

	// ---- commands ----

	/**
	 * The user's files filtered by advSearch terms [key, value, op] (ops =, !=, in, >, <=) and
	 * searchKey (in the name), sorted by sortList, one page of limit (default 1000) files.
	 */
	private Object fetchFileViewList(Call call) throws Fail, JSONException {
		Account user = call.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String searchKey = call.params.optString("searchKey", "").toLowerCase(Locale.US);
		for (NetFile f : mFiles.values()) {
			if (f.owner != user.id || !f.fullName().toLowerCase(Locale.US).contains(searchKey))
				continue;
			JSONObject row = json(f).put("modifyTime", f.modifyTime);
			if (matches(row, call.params.optJSONArray("advSearch")))
				rows.add(row);
		}
		JSONArray sorts = call.params.optJSONArray("sortList");
		for (int i = sorts == null ? -1 : sorts.length() - 1; i >= 0; i--) {
			final String key = sorts.getJSONObject(i).optString("sort");
			if (!Arrays.asList(SORT_KEYS).contains(key))
				throw new Fail(CloudServer.ERR_UNKNOWN, "cannot sort by " + key);
			Comparator<JSONObject> by = (a, b) -> a.opt(key) instanceof String
					? a.optString(key).compareToIgnoreCase(b.optString(key)) : Long.compare(a.optLong(key), b.optLong(key));
			// Equal keys go by id (upload order), in the same direction.
			by = by.thenComparing(row -> row.optInt("id"));
			Collections.sort(rows, "desc".equals(sorts.getJSONObject(i).optString("order")) ? by.reversed() : by);
		}
		int limit = call.params.optInt("limit", 1000), page = call.params.optInt("currentPage", 1);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * limit; i >= 0 && i < rows.size() && i < page * limit; i++)
			list.put(rows.get(i));
		return new JSONObject().put("totalRecords", rows.size()).put("list", list);
	}

	private static boolean matches(JSONObject row, JSONArray terms) throws Fail, JSONException {
		for (int i = 0; terms != null && i < terms.length(); i++) {
			JSONArray t = terms.getJSONArray(i);
			String key = t.getString(0), op = t.getString(2);
			if (!row.has(key))
				throw new Fail(CloudServer.ERR_UNKNOWN, "cannot search by " + key);
			String value = row.get(key).toString();
			boolean ok;
			if (op.equals("in")) {
				ok = false;
				JSONArray in = t.getJSONArray(1);
				for (int j = 0; j < in.length(); j++)
					ok |= in.get(j).toString().equals(value);
			} else if (op.equals("=") || op.equals("!=")) {
				ok = t.get(1).toString().equals(value) == op.equals("=");
			} else if (op.equals(">") || op.equals("<=")) {
				ok = (row.getDouble(key) > t.getDouble(1)) == op.equals(">");
			} else {
				throw new Fail(CloudServer.ERR_UNKNOWN, "unknown op " + op);
			}
			if (!ok)
				return false;
		}
		return true;
	}

	private Object findUserQuota(Call call) throws Fail, JSONException {
		int user = call.user().id;
		Quota q = quota(user);
		return new JSONObject().put("totalUploadSpace", q.uploadSpace + q.bonusUpload)
				.put("totalDownloadSpace", DOWNLOAD_TRAFFIC).put("usedUploadSpace", usedUpload(user))
				.put("usedDownloadSpace", q.usedDownload).put("currentTrafficQuota", DOWNLOAD_TRAFFIC - q.usedDownload);
	}

	/** Sets the keys given: fileName (with extension), categoryId, isPublic, description. */
	private void modify(Call call, NetFile f) {
		if (call.params.has("fileName"))
			rename(f, call.get("fileName"));
		if (call.params.has("categoryId"))
			f.categoryId = call.params.optInt("categoryId");
		if (call.params.has("isPublic"))
			f.isPublic = call.params.optInt("isPublic") == 1;
		if (call.params.has("description"))
			f.description = call.get("description");
		f.modifyTime = System.currentTimeMillis();
	}

	private Object modifyFileInfo(Call call) throws Fail {
		modify(call, own(call, call.params.optInt("fileId", -1)));
		return new JSONObject();
	}

	/** Every file gets the keys given; with several files, the name is numbered: "a (2).mp4". */
	private Object batchModifyFileInfo(Call call) throws Fail {
		List<NetFile> files = new ArrayList<NetFile>();
		for (int id : ids(call, "fileId"))
			files.add(own(call, id));
		for (int i = 0; i < files.size(); i++) {
			NetFile f = files.get(i);
			String ext = f.ext;
			modify(call, f);
			if (call.params.has("fileName") && i > 0)
				f.name += " (" + (i + 1) + ")";
			if (call.params.has("fileName") && f.ext.isEmpty())
				f.ext = ext;
		}
		return new JSONObject();
	}

	private Object removeFile(Call call) throws Fail {
		List<NetFile> files = new ArrayList<NetFile>();
		for (int id : ids(call, "id"))
			files.add(own(call, id));
		for (NetFile f : files)
			mFiles.remove(f.id);
		return new JSONObject();
	}

	/** shareFile / cancelShareFile (share true) and cancelPublicFile (share false) set a flag. */
	private Object setFlag(Call call, boolean share, boolean on) throws Fail {
		List<NetFile> files = new ArrayList<NetFile>();
		for (int id : ids(call, "fileId"))
			files.add(own(call, id));
		for (NetFile f : files)
			if (share)
				f.shared = on;
			else
				f.isPublic = on;
		return new JSONObject();
	}

	/** Makes the files public; each one's web address is its open download. */
	private Object publicFile(Call call) throws Fail, JSONException {
		setFlag(call, false, true);
		JSONArray list = new JSONArray();
		for (int id : ids(call, "fileId"))
			list.put(new JSONObject().put("fileId", String.valueOf(id)).put("webUrl",
					mServer.baseUrl() + "/netdisk/iface/downloadOpen?fileId=" + id + "&isDownload=flase"));
		return new JSONObject().put("publicFile", list);
	}

	/** A fresh hash for each file, valid for expire seconds. */
	private Object generateTempUrlInfo(Call call) throws Fail, JSONException {
		long expire = System.currentTimeMillis() / 1000 + call.params.optLong("expire", LINK_LIFE_S);
		JSONArray list = new JSONArray();
		for (int id : ids(call, "id")) {
			NetFile f = own(call, id);
			list.put(new JSONObject().put("id", f.id).put("tempExpire", expire).put("tempHash", hash(f.id, expire))
					.put("ext", f.ext));
		}
		return new JSONObject().put("list", list);
	}

	/** Opens a session for size bytes if the user's space holds them; the PUT address is absolute. */
	private Object uploadPutFile(Call call) throws Fail, JSONException {
		int user = call.user().id;
		long size = call.params.optLong("size", -1);
		if (size < 0)
			throw new Fail(CloudServer.ERR_UNKNOWN, "missing size");
		if (usedUpload(user) + size > quota(user).uploadSpace + quota(user).bonusUpload)
			throw new Fail(ERR_SPACE_FULL, "upload space is full");
		Upload u = new Upload();
		u.id = mServer.randomHex(32);
		u.owner = user;
		u.size = size;
		mUploads.put(u.id, u);
		return new JSONObject().put("url", mServer.baseUrl() + putPath(u)).put("uploadSessionID", u.id);
	}

	private static String putPath(Upload u) {
		return "/netdisk/iface/uploadFile?uploadSessionID=" + u.id;
	}

	private Upload session(Call call) throws Fail {
		Upload u = mUploads.get(call.get("uploadSessionID"));
		if (u == null || u.owner != call.user().id || u.saved)
			throw new Fail(ERR_SESSION_NOT_EXIST, "upload session not found");
		return u;
	}

	/** Where an interrupted upload goes on: the address relative to the net-disk base and the bytes held. */
	private Object resumeUpload(Call call) throws Fail, JSONException {
		Upload u = session(call);
		return new JSONObject().put("url", putPath(u).substring("/netdisk".length())).put("length", u.data.size())
				.put("totalLength", u.size);
	}

	/** Turns a complete session into a file named fileName; the session ends. */
	private Object saveFile(Call call) throws Fail, JSONException {
		Upload u = session(call);
		if (u.data.size() != u.size)
			throw new Fail(CloudServer.ERR_UNKNOWN, "upload not complete: " + u.data.size() + " of " + u.size);
		if (usedUpload(u.owner) + u.size > quota(u.owner).uploadSpace + quota(u.owner).bonusUpload)
			throw new Fail(ERR_SPACE_FULL, "upload space is full");
		u.saved = true;
		NetFile f = store(u.owner, call.need("fileName"), u.data.toByteArray());
		return new JSONObject().put("id", f.id).put("fileType", f.type);
	}

	// ---- publishing (the posts go to CloudPosts) ----

	/**
	 * Publishes one of the user's files as a post: the file becomes public (its open download), the
	 * post carries its media data and thumbnail sizes, the cover of a complete upload session if
	 * one is named; the user's upload space grows by the file's size.
	 */
	private Object createFilePost(Call call) throws Fail, JSONException {
		NetFile f = own(call, call.params.optInt("fileId", -1));
		JSONArray thumbs = new JSONArray();
		for (int type = 1; type <= 3; type++)
			thumbs.put(new JSONObject().put("type", type).put("width", 160 * type)
					.put("height", f.width == 0 ? 0 : f.height * 160 * type / f.width));
		long expire = System.currentTimeMillis() / 1000 + LINK_LIFE_S;
		JSONObject params = new JSONObject(call.params.toString()).put("attachedObjectType", f.type)
				.put("attachedObjectReferenceId", String.valueOf(f.id)).put("attachedObjectName", f.fullName())
				.put("extraData", new JSONObject().put("meidaWidth", f.width).put("meidaHeight", f.height)
						.put("mediaDuration", f.duration).put("fileSize", f.data.length)
						.put("downloadExpire", String.valueOf(expire)).put("downloadHash", hash(f.id, expire))
						.put("thumbnailList", thumbs));
		int postId = publish(call, params);
		if (call.params.optInt("isPublish", 1) == 1)
			f.isPublic = true;
		quota(f.owner).bonusUpload += f.data.length;
		return new JSONObject().put("id", postId).put("addedBonusSpace", f.data.length);
	}

	/** Publishes a post without a net-disk file (a link or a channel); no space is added. */
	private Object createPost(Call call) throws Fail, JSONException {
		return new JSONObject().put("id", publish(call, call.params)).put("addedBonusSpace", 0);
	}

	/**
	 * The span starttime..endtime ("yyyy-MM-dd HH:mm:ss") of the caller's stream stream_id (a
	 * time-shift) stored in the caller's net disk as <stream_id>_<start>.mp4; gives {id}.
	 */
	private Object downloadShiftToNetdisk(Call call) throws Fail, JSONException {
		Account a = call.user();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long from, to;
		try {
			from = format.parse(call.need("starttime")).getTime();
			to = format.parse(call.need("endtime")).getTime();
		} catch (java.text.ParseException e) {
			throw new Fail(CloudServer.ERR_UNKNOWN, "bad time: " + e.getMessage());
		}
		byte[] video = mServer.mCameras.streamVideo(a, call.need("stream_id"), from, to);
		String name = call.get("stream_id") + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(from));
		return new JSONObject().put("id", store(a.id, name + ".mp4", video).id);
	}

	/** Queues one of the user's files for a video site it is bound to; once per file and site. */
	private Object addUploadTask(Call call) throws Fail, JSONException {
		NetFile f = own(call, call.params.optInt("fileId", -1));
		String key = f.id + "/" + call.need("remoteSiteName");
		if (mSiteTasks.containsKey(key))
			throw new Fail(ERR_SITE_TASK_EXISTS, "upload task already exists");
		mSiteTasks.put(key, mSiteTasks.size() + 1);
		return new JSONObject().put("taskId", mSiteTasks.get(key));
	}

	private int publish(Call call, JSONObject params) throws Fail, JSONException {
		Account user = call.user();
		String coverSession = call.get("coverImageUploadSessionId");
		byte[] cover = coverSession.isEmpty() ? null : uploaded(user.id, coverSession);
		if (!coverSession.isEmpty() && cover == null)
			throw new Fail(ERR_SESSION_NOT_EXIST, "cover upload session not found");
		int postId = mServer.posts().publish(user.id, params);
		if (cover != null) {
			mServer.posts().setCover(postId, cover);
			mUploads.get(coverSession).saved = true;
		}
		return postId;
	}

	// ---- paths ----

	/**
	 * The raw PUT: "progress" starts the session's data over, "progress append" adds to it. The
	 * bytes that arrive are kept even when the sender stops early. 201 when the session holds all
	 * its bytes, 206 when some are still missing.
	 */
	private void uploadPage(HttpExchange ex, Map<String, String> query) throws IOException {
		Upload u = mUploads.get(query.get("uploadSessionID"));
		if (!"PUT".equals(ex.getRequestMethod()) || u == null || u.saved) {
			CloudServer.reply(ex, u == null || u.saved ? 404 : 405, "text/plain", new byte[0]);
			return;
		}
		String mode = String.valueOf(ex.getRequestHeaders().getFirst("Welsalin-Upload"));
		if (!mode.contains("append"))
			u.data.reset();
		byte[] buffer = new byte[16384];
		try (InputStream in = ex.getRequestBody()) {
			int n;
			while ((n = in.read(buffer)) != -1 && u.data.size() < u.size)
				u.data.write(buffer, 0, (int) Math.min(n, u.size - u.data.size()));
		} catch (IOException e) {
			System.out.println("CloudServer: upload " + u.id + " stopped at " + u.data.size() + " of " + u.size);
			ex.close();
			return;
		}
		CloudServer.reply(ex, u.data.size() == u.size ? 201 : 206, "text/plain", new byte[0]);
	}

	/** A private file's bytes, for a link whose hash matches and has not expired. */
	private void downloadFilePage(HttpExchange ex, Map<String, String> query) throws IOException {
		NetFile f = mFiles.get(parseId(query.get("fileId")));
		long expire = parseId(query.get("expire"));
		if (f == null || expire < System.currentTimeMillis() / 1000 || !hash(f.id, expire).equals(query.get("hash"))) {
			CloudServer.reply(ex, f == null ? 404 : 403, "text/plain", new byte[0]);
			return;
		}
		serve(ex, f, query);
	}

	/** A public or shared file's bytes, to anyone. */
	private void downloadOpenPage(HttpExchange ex, Map<String, String> query) throws IOException {
		NetFile f = mFiles.get(parseId(query.get("fileId")));
		if (f == null || !f.isPublic && !f.shared) {
			CloudServer.reply(ex, f == null ? 404 : 403, "text/plain", new byte[0]);
			return;
		}
		serve(ex, f, query);
	}

	private static int parseId(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The file's bytes (from a "Range: bytes=N-" start with 206; 416 past the end), counted as the
	 * owner's traffic; or with thumbnailType a JPEG thumbnail 160 pixels wide per type.
	 */
	private void serve(HttpExchange ex, NetFile f, Map<String, String> query) throws IOException {
		if (query.containsKey("thumbnailType")) {
			byte[] thumb = thumbnail(f, 160 * Math.max(1, parseId(query.get("thumbnailType"))));
			CloudServer.reply(ex, thumb == null ? 404 : 200, "image/jpeg", thumb == null ? new byte[0] : thumb);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
		if (from >= f.data.length && from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + f.data.length);
			CloudServer.reply(ex, 416, "text/plain", new byte[0]);
			return;
		}
		if (from > 0)
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.data.length - 1) + "/" + f.data.length);
		byte[] body = Arrays.copyOfRange(f.data, from, f.data.length);
		quota(f.owner).usedDownload += body.length;
		CloudServer.reply(ex, from > 0 ? 206 : 200, "application/octet-stream", body);
	}

	/**
	 * A photo scaled to the width, or a video's frame at its cover second (the last frame for a
	 * second at or past its end) at that width; null for other files.
	 */
	private static byte[] thumbnail(NetFile f, int width) throws IOException {
		if (f.type == KIND_VIDEO) {
			boolean last = f.cover > 0 && f.cover >= f.duration;
			byte[] out = ffmpeg(f, "ffmpeg", "-v", "error", last ? "-sseof" : "-ss", last ? "-0.1" : String.valueOf(f.cover),
					"-i", "{}", "-frames:v", "1", "-vf", "scale=" + width + ":-2", "-f", "mjpeg", "-");
			return out.length == 0 ? null : out;
		}
		BufferedImage image = f.type == KIND_PHOTO ? ImageIO.read(new ByteArrayInputStream(f.data)) : null;
		if (image == null)
			return null;
		int height = Math.max(1, image.getHeight() * width / image.getWidth());
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", out);
		return out.toByteArray();
	}
}

// Stand-in for the online service's software and user-setting calls (part of CloudServer):
// software getSoft, the newest release of each model (the app's own module and the cameras'
// firmware) from the server's own list, each with its notes and a download address on this server;
// the download of a release's file, a zip the server packs from the release's content when it is
// published.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.CloudServer.Call;

final class CloudSoftware {

	/** One published version of a model's software. */
	private static final class Release {
		String model, version, filename, notes;
		byte[] zip;
		long unzipSize;
	}

	private final CloudServer mServer;
	/** Model name to its newest release. */
	private final Map<String, Release> mLatest = new LinkedHashMap<String, Release>();
	/** File name to release, for downloads of any published version. */
	private final Map<String, Release> mFiles = new LinkedHashMap<String, Release>();

	CloudSoftware(CloudServer server) {
		mServer = server;
		server.on("software", "getSoft", this::getSoft);
		server.onPage("/software/download", this::download);
	}

	/** The digits of a version as one number, "1.2.3" giving 123, as the app compares them. */
	private static int digits(String version) {
		String d = version.replaceAll("\\D", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	/**
	 * Publishes a version of a model's software: packs content into a zip named after the model and
	 * version. It becomes the model's newest release unless a higher version is already out.
	 */
	void publish(String model, String version, byte[] content, String notes) throws IOException {
		Release r = new Release();
		r.model = model;
		r.version = version;
		r.notes = notes;
		r.filename = model.replace(" ", "") + "_" + digits(version) + ".zip";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(model.replace(" ", "") + ".bin"));
			zip.write(content);
			zip.closeEntry();
		}
		r.zip = out.toByteArray();
		r.unzipSize = content.length;
		mFiles.put(r.filename, r);
		Release latest = mLatest.get(model);
		if (latest == null || digits(latest.version) < digits(version))
			mLatest.put(model, r);
	}

	/** {totalRecords, list:[ModuleInfo keys]}: the newest release of each model. */
	private Object getSoft(Call call) throws JSONException {
		JSONArray list = new JSONArray();
		for (Release r : mLatest.values())
			list.put(new JSONObject().put("modal_name", r.model).put("version", r.version)
					.put("url", mServer.baseUrl() + "/software/download?file=" + r.filename).put("filename", r.filename)
					.put("filesize", r.zip.length).put("unzipsize", r.unzipSize).put("desc_cn", r.notes)
					.put("desc_en", r.notes));
		return new JSONObject().put("totalRecords", list.length()).put("list", list);
	}

	private void download(HttpExchange ex, Map<String, String> q) throws IOException {
		Release r = q.get("file") == null ? null : mFiles.get(q.get("file"));
		if (r == null)
			CloudServer.reply(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
		else
			CloudServer.reply(ex, 200, "application/zip", r.zip);
	}
}

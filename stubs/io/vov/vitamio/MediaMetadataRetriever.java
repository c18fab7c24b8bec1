// Stand-in for the Vitamio library's MediaMetadataRetriever. Vitamio reads a source with ffmpeg's
// libraries; the stand-in asks Debian's ffprobe and ffmpeg programs: "duration" (ms), "width" and
// "height" (pixels) of a local file or URL, and a frame at a time (getFrameAtTime, microseconds).
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MediaMetadataRetriever {
	private static final String TAG = "MediaMetadataRetriever";
	private String mPath;
	private Map<String, String> mMetadata;

	public MediaMetadataRetriever(Context ctx) {
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
		mMetadata = probe(path);
		if (mMetadata == null) {
			throw new IOException("cannot read " + path);
		}
		mPath = path;
	}

	public String extractMetadata(String key) {
		return mMetadata == null ? null : mMetadata.get(key);
	}

	/** The frame nearest timeUs (microseconds), or null when none can be read. */
	public Bitmap getFrameAtTime(long timeUs) {
		if (mPath == null) {
			return null;
		}
		try {
			File png = File.createTempFile("frame", ".png");
			try {
				String at = String.format(java.util.Locale.US, "%.3f", Math.max(0, timeUs) / 1000000.0);
				if (run(Arrays.asList("ffmpeg", "-v", "error", "-y", "-ss", at, "-i", mPath, "-frames:v", "1",
						png.getPath()), null) != 0 || png.length() == 0) {
					return null;
				}
				return BitmapFactory.decodeFile(png.getPath());
			} finally {
				png.delete();
			}
		} catch (IOException e) {
			Log.e(TAG, "getFrameAtTime " + mPath, e);
			return null;
		}
	}

	public void release() {
		mPath = null;
		mMetadata = null;
	}

	/**
	 * The length ("duration", ms), "width" and "height" of a local file or URL as ffprobe reads
	 * them; null when ffprobe can read neither a length nor a picture size.
	 */
	static Map<String, String> probe(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = path.substring(7);
		}
		StringBuilder out = new StringBuilder();
		try {
			if (run(Arrays.asList("ffprobe", "-v", "error", "-rw_timeout", "5000000", "-show_entries",
					"format=duration:stream=width,height", "-of", "default=nw=1", path), out) != 0) {
				return null;
			}
		} catch (IOException e) {
			Log.e(TAG, "ffprobe " + path, e);
			return null;
		}
		Map<String, String> data = new HashMap<String, String>();
		for (String line : out.toString().split("\n")) {
			int eq = line.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (key.equals("duration")) {
				try {
					data.put("duration", String.valueOf(Math.round(Double.parseDouble(value) * 1000)));
				} catch (NumberFormatException e) {
					// "N/A": no length, as for a live stream
				}
			} else if ((key.equals("width") || key.equals("height")) && !data.containsKey(key)) {
				data.put(key, value);
			}
		}
		return data.isEmpty() ? null : data;
	}

	/** Runs a program (30 s at most), collecting its output in out when given; gives its exit code. */
	static int run(List<String> cmd, StringBuilder out) throws IOException {
		ProcessBuilder pb = new ProcessBuilder(new ArrayList<String>(cmd))
				.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
		if (out == null) {
			pb.redirectErrorStream(true);
		} else {
			pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		}
		Process p = pb.start();
		try (InputStream in = p.getInputStream()) {
			String text = new String(in.readAllBytes(), "UTF-8");
			if (out != null) {
				out.append(text);
			}
			if (!p.waitFor(30, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				return -1;
			}
			return p.exitValue();
		} catch (InterruptedException e) {
			p.destroyForcibly();
			return -1;
		}
	}
}

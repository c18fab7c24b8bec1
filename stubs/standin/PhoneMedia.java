// Stand-in for the phone's media store (Android's MediaStore provider, authority "media", which
// Robolectric's phone lacks): the photos, videos and songs on the phone's storage, found by scanning
// its folders at each query into a SQLite table with MediaStore's columns (_id, _data, _size,
// _display_name, title, mime_type, date_added, date_modified, datetaken; for songs also artist and
// duration, read with ffprobe as the phone's scanner reads the file's tags), then queried with the
// caller's projection, selection and order. As on a phone, the app's own folders (its external cache
// and files folders) are not indexed. Register it with
// Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY).
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class PhoneMedia extends ContentProvider {
	private static final String[] PHOTO_EXTS = { "jpg", "jpeg", "png", "bmp", "gif" };
	private static final String[] VIDEO_EXTS = { "mp4", "mov", "3gp", "avi", "mkv" };
	private static final String[] AUDIO_EXTS = { "mp3", "m4a", "aac", "wav", "ogg", "flac" };

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, _display_name TEXT,"
				+ " title TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, artist TEXT,"
				+ " duration INTEGER)");
		return true;
	}

	/** .../images/media, .../video/media or .../audio/media: the phone's files of that kind. */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> kind = uri.getPathSegments();
		if (!kind.contains("video") && !kind.contains("images") && !kind.contains("audio"))
			return null;
		// Every query empties the table and scans again, so _id values start from 1 each time and
		// an id can name a different file after the next query, unlike MediaStore, whose ids stay
		// with their rows.
		mDb.delete("media", null, null);
		if (kind.contains("audio"))
			scan(Environment.getExternalStorageDirectory(), AUDIO_EXTS, "audio/");
		else
			scan(Environment.getExternalStorageDirectory(), kind.contains("video") ? VIDEO_EXTS : PHOTO_EXTS,
					kind.contains("video") ? "video/" : "image/");
		return mDb.query("media", projection, selection, selectionArgs, null, null, sortOrder);
	}

	private void scan(File dir, String[] exts, String mimePrefix) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory()) {
				if (!f.equals(getContext().getExternalCacheDir()) && !f.equals(getContext().getExternalFilesDir(null)))
					scan(f, exts, mimePrefix);
				continue;
			}
			String name = f.getName();
			String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
			for (String e : exts) {
				if (e.equals(ext)) {
					ContentValues row = new ContentValues();
					row.put("_data", f.getAbsolutePath());
					row.put("_size", f.length());
					row.put("_display_name", name);
					row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
					row.put("mime_type", mimePrefix + (ext.equals("jpg") ? "jpeg" : ext));
					row.put("date_added", f.lastModified() / 1000);
					row.put("date_modified", f.lastModified() / 1000);
					row.put("datetaken", f.lastModified());
					if (mimePrefix.equals("audio/"))
						probe(f, row);
					mDb.insert("media", null, row);
				}
			}
		}
	}

	/** A song's length (ms) and, when its tags give them, its title and artist, as ffprobe reads them. */
	private static void probe(File f, ContentValues row) {
		row.put("artist", "<unknown>");
		try {
			Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:format_tags=title,artist",
					"-of", "default=nw=1", f.getPath()).redirectInput(new File("/dev/null")).redirectError(ProcessBuilder.Redirect.DISCARD)
					.start();
			for (String line : new String(p.getInputStream().readAllBytes(), "UTF-8").split("\n")) {
				String key = line.substring(0, Math.max(0, line.indexOf('='))).toLowerCase(Locale.US);
				String value = line.substring(line.indexOf('=') + 1).trim();
				if (key.equals("duration") && value.matches("[0-9.]+"))
					row.put("duration", Math.round(Double.parseDouble(value) * 1000));
				else if ((key.equals("tag:title") || key.equals("tag:artist")) && !value.isEmpty())
					row.put(key.substring(4), value);
			}
			p.waitFor();
		} catch (IOException | InterruptedException e) {
			Log.e("PhoneMedia", "ffprobe " + f, e);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is stored and null comes back, unlike MediaStore, which adds the row and returns
		// its Uri.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is deleted in this stub, unlike MediaStore, which removes the matching rows and
		// returns how many it removed.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Rows are never changed here, unlike MediaStore, which updates the matching rows.
		return 0;
	}
}

/*
 * beginTrim names the output file and hands the work to a new thread. trim copies samples with
 * MediaExtractor into MediaMuxer, and the result goes back to the main looper through mHandler.
 */
package com.welvirix.activity;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.midenor.util.FileUtil;
import com.midenor.util.MyDate;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts a local video to [startTime, endTime] (milliseconds, as the QuickPretty handles give them)
 * without re-encoding: the video and audio samples are copied from the sync sample before
 * startTime up to endTime into a new mp4 in FileUtil.getVideoProcessDir. The work runs on a
 * background thread; the listener is called on the main thread with the new path, or null on
 * failure (the partial file is then deleted).
 */
public class TrimVideo {
	private static final String TAG = "TrimVideo";

	public interface OnFinishListener {
		void onFinish(String outputPath);
	}

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public TrimVideo(Context context) {
		// The application context is kept, so a running trim does not hold on to an activity.
		mContext = context.getApplicationContext();
	}

	/** A negative endTime keeps everything after startTime. */
	public void beginTrim(final String path, final int startTime, final int endTime,
			final OnFinishListener listener) {
		// Example: startTime 5300 and endTime 12800 give a name ending in _5-12.mp4; the seconds
		// are truncated by integer division.
		final String outputPath = FileUtil.getVideoProcessDir(mContext) + "/" + MyDate.getCurTime()
				+ String.format("_%d-%d.mp4", startTime / 1000, endTime / 1000);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = null;
				try {
					// Milliseconds become microseconds here, as long so large times do not
					// overflow int. A negative endTime stays negative and turns off the end check
					// in trim.
					trim(path, outputPath, startTime * 1000L, endTime * 1000L);
					result = outputPath;
				} catch (Exception e) {
					Log.e(TAG, "trim failed: " + path, e);
					// The muxer may have created the file before the failure, so the file is
					// removed.
					new File(outputPath).delete();
				}
				final String finalResult = result;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						listener.onFinish(finalResult);
					}
				});
			}
		}).start();
	}

	private void trim(String path, String outputPath, long startUs, long endUs) throws IOException {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		try {
			extractor.setDataSource(path);
			muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			// Maps each input track to its muxer track. Tracks that are neither video nor audio
			// stay -1 and are never selected, so their samples are never read.
			int[] trackMap = new int[extractor.getTrackCount()];
			// Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE that a track declares,
			// so a sample of that declared size fits.
			int bufferSize = 1024 * 1024;
			for (int i = 0; i < trackMap.length; i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				trackMap[i] = -1;
				if (mime.startsWith("video/") || mime.startsWith("audio/")) {
					extractor.selectTrack(i);
					trackMap[i] = muxer.addTrack(format);
					if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
						bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
				}
			}
			// The muxer does not take the rotation from the track format, so it is copied here.
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				if (rotation != null)
					muxer.setOrientationHint(Integer.parseInt(rotation));
			} finally {
				retriever.release();
			}

			// Seeks back to the sync sample at or before startUs, because a copy without
			// re-encoding must begin on a sync frame. The output may therefore start a little
			// earlier than asked.
			extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			long firstUs = -1;
			muxer.start();
			// readSampleData returns a negative size at the end of the stream, which ends the
			// loop.
			while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
				long timeUs = extractor.getSampleTime();
				// The first sample past endUs ends the copy for every track.
				if (endUs >= 0 && timeUs > endUs)
					break;
				// The extractor hands out the earliest sample first, so the output starts at 0.
				if (firstUs < 0)
					firstUs = timeUs;
				info.offset = 0;
				// Example: if the sync sample found is at 4.8 s, a sample at 5.3 s is written at
				// 0.5 s.
				info.presentationTimeUs = timeUs - firstUs;
				// Only the sync flag is carried over from the extractor's flags to the muxer's.
				info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
						? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;
				muxer.writeSampleData(trackMap[extractor.getSampleTrackIndex()], buffer, info);
				extractor.advance();
			}
			// Nothing was copied, for example when startTime lies beyond the end. This counts as a
			// failure, so beginTrim deletes the file and reports null.
			if (firstUs < 0)
				throw new IOException("no samples in range");
			// stop finalizes the mp4 and is reached only when samples were written; release in the
			// finally block runs either way.
			muxer.stop();
		} finally {
			if (muxer != null)
				muxer.release();
			extractor.release();
		}
	}
}

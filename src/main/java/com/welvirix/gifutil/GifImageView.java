/*
 * Shows an animated GIF by decoding the given bytes up front and playing frames on a background
 * thread. The thread loops over the decoder's frames, sleeps for each frame's delay and posts
 * every frame to the main thread through a handler. The animationThread field acts as the stop
 * signal: a loop keeps running only while it still points at its own thread, so stopAnimation and
 * clear end playback by interrupting and nulling it. Playback starts once both startAnimation has
 * been called and bytes have been set, in either order.
 */
package com.welvirix.gifutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class GifImageView extends ImageView {
    private final static String TAG = "GifImageView";
    /**
     * Set by startAnimation and cleared by stopAnimation and clear; setBytes starts playback only
     * when this is already true.
     */
    private boolean animating;
    private GifDecoder gifDecoder;
    private Bitmap tmpBitmap;
    /**
     * Volatile because the main thread replaces or nulls it while the animation thread reads it in
     * its loop checks.
     */
    private volatile Thread animationThread;
    /**
     * Set by clear; the next animation thread started frees the bitmap and decoder instead of
     * playing.
     */
    private boolean shouldClear;
    /**
     * Bound to the main looper so posted frames are set on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by all instances: raised when runAnimation begins and lowered on each stopAnimation,
     * used only for the warning log.
     */
    private static int runningAnimTaskCnt = 0;

    public interface OnFrameAvailable {
        /**
         * The returned bitmap replaces the decoded one and is what gets displayed.
         */
        Bitmap onFrameAvailable(Bitmap bitmap);
    }
    
    public interface OnPlayOnce {
    	void onPlayOnce(int totalFrame, int currentFrameIndex); 
    }

    private OnFrameAvailable frameCallback = null;
    private OnPlayOnce playCallback = null; 
    
    /**
     * Runs on the main thread and skips a bitmap that has already been recycled.
     */
    private final Runnable updateResults = new Runnable() {
        @Override
        public void run() {
            if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                setImageBitmap(tmpBitmap);
            }
        }
    };

    /**
     * Drops the decoder and thread so the view is left empty and can take new bytes through
     * setBytes.
     */
    private final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                tmpBitmap.recycle();
            }
            tmpBitmap = null;
            gifDecoder = null;
            animationThread = null;
            shouldClear = false;
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * On OutOfMemoryError the decoder is dropped and nothing plays.
     */
    public void setBytes(byte[] bytes) {
        gifDecoder = new GifDecoder();
        try {
			gifDecoder.read(bytes);
		} catch (OutOfMemoryError e) {
			gifDecoder = null;
			Log.e(TAG, e.getMessage(), e);
			return;
		}
        if (canStart()) {
            animationThread = new MyThread(this);
            animationThread.start();
        }
    }

    // Holds the view weakly so a running animation does not keep it alive
    static class MyThread extends Thread {
        private WeakReference<GifImageView> obj;

        public MyThread(GifImageView gif) {
            obj = new WeakReference<GifImageView>(gif);
        }

        @Override
        public void run() {
            // If the view was already collected, the thread ends without playing.
            GifImageView gif = obj.get();
            if (gif != null) {
                gif.runAnimation();
            }
        }
    }


    public void startAnimation() {
        animating = true;
        if (canStart()) {
            animationThread = new MyThread(this);
            animationThread.start();
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * The interrupt cuts the frame sleep short, and nulling the field makes the loop's identity
     * check fail.
     */
    public void stopAnimation() {
        runningAnimTaskCnt--;
        animating = false;
        if (animationThread != null) {
            animationThread.interrupt();
            animationThread = null;
        }
    }

    /**
     * Resources are freed only when a later animation thread starts and sees shouldClear.
     */
    public void clear() {
        animating = false;
        shouldClear = true;
        stopAnimation();
    }

    /**
     * A start is ignored while a thread is set, so only one thread plays per view.
     */
    private boolean canStart() {
        return animating && gifDecoder != null && animationThread == null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");
        stopAnimation();
    }

    /**
     * Requires bytes to have been set; gifDecoder is null before setBytes and after cleanup.
     */
    public int getGifWidth() {
        return gifDecoder.getWidth();
    }

    public int getGifHeight() {
        return gifDecoder.getHeight();
    }

    public void runAnimation() {
        if (runningAnimTaskCnt > 0) {
            Log.e(TAG, "GifImageView running " + (runningAnimTaskCnt + 1) + " threads.Please check if exist memory leak");
        }
        runningAnimTaskCnt++;
        if (!shouldClear) {
            int n = gifDecoder.getFrameCount();
            do {
                    // Each pass of the for loop plays one cycle of n frames, and the do-while
                    // repeats the cycle; a 10-frame GIF shows frames 0 to 9 and then starts again.
                    for (int i = 0; i < n && animating && animationThread == Thread.currentThread(); i++) {
                    try {
						tmpBitmap = gifDecoder.getNextFrame();
	                    if (frameCallback != null) {
	                    	tmpBitmap = frameCallback.onFrameAvailable(tmpBitmap);
	                    }
	                   
	                    if (playCallback != null) {
	                    	// Captured before the possible extra advance below, so the callback
	                    	// gets the index of the frame just decoded.
	                    	int curN = gifDecoder.getCurrentFrameIndex();
	                    	if((gifDecoder.getFrameCount() - 1 )== gifDecoder.getCurrentFrameIndex()) {
	                    		// Advance to next one, if we check the last frame we need 
	                    		// this.
	                    		gifDecoder.advance();
	                    	}
	                    	playCallback.onPlayOnce(gifDecoder.getFrameCount(), curN);	                   
	                    }
	                    // Be sure stopAnimation is still valid again
	                    if(!animating || animationThread != Thread.currentThread()) {
	                    	break;
	                    }
	                    // Posted because the image may only be changed on the main thread.
	                    handler.post(updateResults);
					} catch (ArrayIndexOutOfBoundsException ex) {
						Log.w(TAG, ex);
					} catch (IllegalArgumentException ex) {
						Log.w(TAG, ex);
                    }
                    if(!animating || animationThread != Thread.currentThread()) {
                    	// If receive stop, no need to wait and to advance
                    	break;
                    }
                    
                    gifDecoder.advance();
                    try {
                        // An interrupt from stopAnimation ends the sleep early and is swallowed;
                        // the loop condition then exits.
                        Thread.sleep(gifDecoder.getNextDelay());
                    } catch (Exception e) {
                    }
                }

            } while (animating && animationThread == Thread.currentThread());
        } else {
            // Posted so the bitmap is recycled on the same thread that sets it on the view.
            handler.post(cleanupRunnable);
        }
    }

	public OnFrameAvailable getOnFrameAvailable() {
		return frameCallback;
	}

	public void setOnFrameAvailable(OnFrameAvailable frameProcessor) {
		this.frameCallback = frameProcessor;
	}
	
	public OnPlayOnce getOnPlayOnce() {
		return playCallback;
	}

	public void setOnPlayOnce(OnPlayOnce playCallback) {
		this.playCallback = playCallback;
	}
}

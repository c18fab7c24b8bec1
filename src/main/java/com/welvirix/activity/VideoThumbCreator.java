/*
 * Grabs a frame from a video at a given time off the main thread and shows it, downscaled, in an
 * ImageView. createThumb stores the listener and starts a TrimmVideo task. Its background step
 * reads the frame from workingPath and scales it. onPostExecute then sets the bitmap on the view
 * and calls the listener. The listener is one field of the creator, so a later createThumb call
 * replaces the listener that earlier, still-running tasks will call.
 */
package com.welvirix.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import io.vov.vitamio.MediaMetadataRetriever;

import java.io.IOException;
import java.util.concurrent.Executors;

public class VideoThumbCreator {
	 public static final String TAG = "MP4PARSER";
	 private Context context;
	 private String workingPath;
	 
	 public VideoThumbCreator(Context context,String workingPath){
		 this.context=context;
		 this.workingPath=workingPath;
	 }

	
	 private class TrimmVideo extends AsyncTask<Void, Void, Void> {
	        /**
	         * Written on the background thread and read in onPostExecute.
	         */
	        private Bitmap image = null;
	        private ImageView view;
	        private long time;
	        private int width;
	        private int height;
	        private TrimmVideo(ImageView view,long time,int width,int height)
	        {
	            this.view=view;
	            this.time=time;
	            this.width=width;
	            this.height=height;
	        }
	        /**
	         * Takes the ceiling of the larger of the two source-to-target ratios, then raises it
	         * to the smallest power of two that keeps the pixel count at or below 1,000,000.
	         * Example: 1920x1080 to 320x180 gives ceil(6)=6; 2,073,600 pixels push zoom_min from 1
	         * to 2 to 4, so the result stays 6. It returns 1 if either target size is zero or
	         * negative.
	         */
	        private int calSampleSize(int org_width, int org_height, int width,
					int height) {
				int zoom = 1;

				if (height > 0 && width > 0) {
					if ((float) org_height / (float) height > (float) org_width
							/ (float) width) {
						zoom = (float) org_height / (float) height <= 0 ? 1 : (int) Math
								.ceil((float) org_height / (float) height);
					} else {
						zoom = (float) (org_width) / (float) width <= 0 ? 1 : (int) Math
								.ceil((float) (org_width) / (float) width);
					}
					int zoom_min = 1;
					float maxpixcels = 1000000F;
					// The two ints are multiplied before the conversion to float.
					float nowpixcels = org_width * org_height;
					while (zoom_min * maxpixcels < nowpixcels) {
						zoom_min = zoom_min << 1;
					}
					if (zoom < zoom_min) {
						zoom = zoom_min;
					}
				}
				return zoom;
			}
	        public Bitmap createVideoThumbnailFromVimatio(Context ct, String filePath,
					long time) {
				Bitmap bitmap = null;
				MediaMetadataRetriever retriever = new MediaMetadataRetriever(ct);
				// A failed setDataSource is only printed, and getFrameAtTime is still tried; any
				// exception there leaves the bitmap null.
				try {
					retriever.setDataSource(filePath);
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				try {
					bitmap = retriever.getFrameAtTime(time);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				retriever.release();

				return bitmap;
			}
	        public void getVideoThumb(String urlPath, ImageView view,long time,int mVideoWidth,int mVideoHeight) {
				Bitmap bitmap = createVideoThumbnailFromVimatio(context, urlPath,time);
				if (bitmap == null) {

					image = null;
				} else {
					

					int sampleSize = calSampleSize(bitmap.getWidth(),
							bitmap.getHeight(), mVideoWidth, mVideoHeight);
					// Shrinks each side by integer division and recycles the full-size frame.
					if (sampleSize > 1) {
						Bitmap tmpbitmap = Bitmap.createScaledBitmap(bitmap,
								bitmap.getWidth() / sampleSize,
								bitmap.getHeight() / sampleSize, true);

						bitmap.recycle();
						bitmap = tmpbitmap;
					}
					this.image = bitmap;

				}

			}
	       
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
	        @Override
	        protected Void doInBackground(Void... params) {
	        	// The frame always comes from workingPath, the path given to the constructor.
	        	getVideoThumb(workingPath, view, time, width, height);
	            return null;
	        }
	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            // A null image clears the view when no frame was read.
	            view.setImageBitmap(image);
	            if (mOnFinishListener!=null) {
	            	mOnFinishListener.onFinish(view,null);
				}
	           
	           
	        }
	    }
	 public interface OnFinishListener{
			public void onFinish(ImageView view,String msg);
		}
	   OnFinishListener  mOnFinishListener;
	 public void createThumb(ImageView view,long time,int width,int height,OnFinishListener ls)
	 {
		 this.mOnFinishListener=ls;
		 TrimmVideo trim=new TrimmVideo(view,time,width,height);
		 // Each call creates a new cached thread pool for its task.
		 trim.executeOnExecutor(Executors.newCachedThreadPool());
	 }
	 

}

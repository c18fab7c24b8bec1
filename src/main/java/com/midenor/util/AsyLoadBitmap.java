/*
 * Loads a bitmap off the UI thread, either from an http URL or from a local path, and shows it in
 * whichever ImageView the chosen constructor supplied. onPreExecute shows the ProgressBar and
 * doInBackground picks the loader. onPostExecute then sets the image and hides the ProgressBar or
 * dismisses the dialog.
 */
package com.midenor.util;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 异步加载图片
 * */
public class AsyLoadBitmap extends AsyncTask<String, Integer, Bitmap> {

	private ImageView mView;

	private ImageView mMyView;

	private ProgressBar mProgress;

	private String mPath;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * mPath is set only by the three-argument constructor, so this returns null for the other two;
	 * the image that is actually loaded comes from the execute arguments.
	 */
	public String getURL(){
		return mPath;
	}
	
	/**
	 * 异步加载显示图片--页面
	 * @param im    需要显示加载的图片
	 * @param pro	一进度显示加载
	 * */
	public AsyLoadBitmap(ImageView im, ProgressBar pro) {
		this.mView = im;
		this.mProgress = pro;
	}
	/**
	 * 显示指定的url地址的图片---控件
	 * @param myView 需要显示加载的图片
	 * @param pro	一进度显示加载
	 * @param URL 图片的url[相对路径及绝对路径]
	 * */
	public AsyLoadBitmap(ImageView myView,ProgressBar pro,String URL) {
		this.mMyView = myView;
		this.mPath = URL;
		this.mProgress = pro;
	}
	
	/**
	 * 异步加载显示图片--页面
	 * @param im    需要显示加载的图片
	 * @param pDialog 进度对话框
	 * */
	public AsyLoadBitmap(ImageView im,ProgressDialog pDialog) {
		this.mView = im;
		this.mProgressDialog = pDialog;
	}

	@Override
	protected void onPreExecute() {
		System.out.println("");
		if (mProgress != null) {
			mProgress.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		System.out.println("\ufffd\ufffd\ufffd\u063d\ufffd\ufffd--\ufffd\ufffd" + values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// execute must be given at least two strings, or reading params[1] throws; the second
		// string reaches loadBMP but is not read there.
		return loadBMP(params[0], params[1]);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * 加载图片
	 * */
	private Bitmap loadBMP(String urlstr, String filename) {
		Bitmap bm = null;
		// Any path starting with "http" (https included) goes to the network loader with 960 and
		// 720; anything else is read through BitmapUtil as a local file.
		if (urlstr.startsWith("http")) {
			bm = HttpConnection.disposeImage(urlstr,960, 720 );
		} else {
			bm =  BitmapUtil.loadBitmap(urlstr);
		}
		return bm;
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		// 加载完成后显示图片
		if(result != null){
			// When both views are set, each one receives the same bitmap.
			if (mView != null) {
				mView.setImageBitmap(result);
			}
			if(mMyView != null){
				mMyView.setImageBitmap(result);
			}
		}
		// A failed load also ends the progress, so no spinner is left behind.
		if (mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (result != null) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd\u037c\u01ac\ufffd\ufffd\ufffd:(" + result.getWidth() + ","
					+ result.getHeight() + ")");
		}
		super.onPostExecute(result);
	}
}

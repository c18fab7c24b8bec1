/*
 * A fragment that inflates the video/capture layout, looks up its child views and sets the
 * settings label's text according to a mode. newInstance writes the mode straight into a field,
 * and onCreateView reads that field when it builds the view, so the mode must be set before the
 * framework creates the view. The mode is not stored in the argument bundle.
 */
package com.welvirix.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.perfectmemory.camera.R;

public final class FragmentWifiCamVideoAndCapture extends Fragment {
	public static final int MODE_VIDEO = 0;
	public static final int MODE_PHOTO = 1;
	public static final int MODE_SHOOT_INTERNAL_PHOTO = 2;
	public static final int MODE_SHOOT_INTERNAL_VIDEO = 3;
	/**
	 * Defaults to MODE_VIDEO when the fragment is built without newInstance. Only onCreateView
	 * reads it.
	 */
	private int mType = MODE_VIDEO;
	
	/**
	 * Assigns the private field on the new instance directly, so any int is accepted, including
	 * values outside the four mode constants.
	 */
	public static FragmentWifiCamVideoAndCapture newInstance(int type)
	{
	    FragmentWifiCamVideoAndCapture fragment = new FragmentWifiCamVideoAndCapture();
	    fragment.mType = type;
	    return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Passing false for attachToRoot lets the container supply only layout parameters; the
		// framework adds the returned view to the container itself.
		mContentView = (ViewGroup)inflater.inflate(R.layout.fragment_wifi_cam_video_capture, container, false);
		rl_cam_video_fun = (ViewGroup)mContentView.findViewById(R.id.rl_cam_video_fun);
		rl_cam_setting = (ViewGroup)mContentView.findViewById(R.id.rl_cam_setting);
		iv_start = (ImageView)mContentView.findViewById(R.id.iv_start);
		iv_recording = (ImageView)mContentView.findViewById(R.id.iv_recording);
		iv_cam_file = (ImageView)mContentView.findViewById(R.id.iv_cam_file);
		tv_cam_setting = (TextView)mContentView.findViewById(R.id.tv_cam_setting);
		
		// A value matching none of the four constants falls to default and keeps whatever text the
		// layout gives the label.
		switch (mType){
			case MODE_VIDEO:
				tv_cam_setting.setText("\n");
				break;
			case MODE_PHOTO:
				tv_cam_setting.setText("");
				break;
			case MODE_SHOOT_INTERNAL_PHOTO:
				tv_cam_setting.setText("");
				break;
			case MODE_SHOOT_INTERNAL_VIDEO:
				tv_cam_setting.setText("");
				break;
			default:
				break;
		}

		return mContentView;
	}
	
	
	/**
	 * These view references are filled only in onCreateView and are null until it runs.
	 */
	private View mContentView;
	private ViewGroup rl_cam_video_fun;
	private ViewGroup rl_cam_setting;
	private ImageView iv_start;
	private ImageView iv_recording;
	private ImageView iv_cam_file;
	private TextView tv_cam_setting;

}

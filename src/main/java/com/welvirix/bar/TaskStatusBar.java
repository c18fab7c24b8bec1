/*
 * Inflates a one-line status bar into a given container. The bar shows how many transfers the
 * download or upload manager reports from getTaskDatas(false), with an icon chosen by type.
 * attachBar must run first because it creates the views the other methods use. updateTaskStatus
 * rewrites the text from the manager's current count, and showTaskStatus and hideTaskStatus
 * animate the bar in or out.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.welvirix.util.CommonAnimation;
import com.perfectmemory.camera.R;

import java.util.Locale;

public class TaskStatusBar {
	/**
	 * Here 0 means downloads, the reverse of TaskPagerBar's type values.
	 */
	public static final int TYPE_DOWNLOADLIST=0;
	public static final int TYPE_UPLOADLIST=1;
	public static interface TitleFunctionRunner{
		public void clickFunc(View v,int res);
	}
	TextView tv_message;
	ViewGroup ll_msg_bg;
	private int mTaskType;
	
	TitleFunctionRunner mTitleFunctionRunner=null;
	public void setTitleBarRunner(TitleFunctionRunner runner){
		mTitleFunctionRunner=runner;
	}
	/**
	 * Any type other than TYPE_DOWNLOADLIST gets the upload icon and upload counts. Each call
	 * inflates and adds a new bar.
	 */
	public void attachBar(ViewGroup viewgroup,int taskType) {
		mTaskType=taskType;
		ll_msg_bg = (ViewGroup)LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.bar_task_status, null);
		tv_message = (TextView) ll_msg_bg.findViewById(R.id.tv_message);
		if(mTaskType==TYPE_DOWNLOADLIST){
			tv_message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_icon_download, 0, 0, 0);
		}else{
			tv_message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_icon_upload, 0, 0, 0);
		}
		FontManager.changeFonts(ll_msg_bg);
		// The bar is added at full width and wrapped height.
		viewgroup.addView(ll_msg_bg,-1,-2);
	}
	/**
	 * Must follow attachBar; before it ll_msg_bg is null.
	 */
	public void setOnClickTaskStatusBarListener(View.OnClickListener ls){
		ll_msg_bg.setOnClickListener(ls);
	}
	/**
	 * Fills the type's format string with the size of getTaskDatas(false); e.g. three pending
	 * downloads put 3 into the downloading text.
	 */
	public void updateTaskStatus(Context ct){
		String strtaskloading;
			
		if(mTaskType==TYPE_DOWNLOADLIST){
			strtaskloading = String.format(Locale.getDefault(),ct.getString(R.string._files_is_downloading),WelvirixApp.getInstance().getDownloadManager().getTaskDatas(false).size());
			String.format(Locale.getDefault(),ct.getString(R.string._files_is_downloaded),WelvirixApp.getInstance().getDownloadManager().getTaskDatas(true).size());
		}else{
			strtaskloading = String.format(Locale.getDefault(),ct.getString(R.string._files_is_uploading),WelvirixApp.getInstance().getUploadManager().getTaskDatas(false).size());
			String.format(Locale.getDefault(),ct.getString(R.string._files_is_uploaded),WelvirixApp.getInstance().getUploadManager().getTaskDatas(true).size());
		}
		tv_message.setText(strtaskloading);
	}
	public void showTaskStatus(){
		CommonAnimation.popPushBottomView(ll_msg_bg,true);
	}
	public void hideTaskStatus(){
		CommonAnimation.popPushBottomView(ll_msg_bg,false);
	}
}

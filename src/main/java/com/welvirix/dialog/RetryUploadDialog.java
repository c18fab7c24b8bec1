/*
 * Shows a full-screen retry screen for a failed upload, with file details and a title bar whose
 * right button requeues the upload. Only the Intent constructor reads the file, description and
 * platform; the other two leave them unset, so the screen shows no file. Layout and views are
 * built in `onCreate`, after the constructor has stored its values. Title option 0 closes the
 * dialog; option 2 queues the upload, optionally closes, then forwards the click to the caller's
 * listener.
 */
package com.welvirix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBar;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.util.StringUtil2;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.NetdiskFile;
import com.perfectmemory.camera.R;
import com.rockerhieu.emojicon.EmojiconTextView;

public class RetryUploadDialog extends Dialog{
	
	public static final int TYPE_LOCALFILE = 0;
	public static final int TYPE_NETDISKFILE = 1;
	private Context mContext;
	private TitleBar  mTitleBar;
	private ViewGroup ll_title;
	private ImageView iv_pic;
	private int mTitleRes;
	private int fileId;
	private String url;
	private boolean isDismiss;
	private int mTitleRightRes;
	private TextView tv_dursize;
	private TextView tv_size;
	private TextView tv_file_name;
	private EmojiconTextView tv_des;
	private Intent intent;
	private NetdiskFile mNetFile = null;
	private String des;
	private String platform;
	private View.OnClickListener mOnClickListener;
	private OnChangeTextListener mOnChangeTextListener;

	/**
	 * `isDismiss` set to true keeps the dialog open after the right button is pressed; the
	 * three-argument constructor leaves it false.
	 */
	public RetryUploadDialog(Context context, int titleRes, int title_right_text, boolean isDismiss,
			View.OnClickListener ls) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		WindowManager winManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int size_x = winManager.getDefaultDisplay().getWidth();
		int size_y = winManager.getDefaultDisplay().getHeight();
		// Sizes the window to the display's full width and height at construction time.
		getWindow().setLayout(size_x, size_y);
		this.isDismiss = isDismiss;
		mTitleRes = titleRes;
		mTitleRightRes = title_right_text;
		mOnClickListener = ls;
		getWindow().setWindowAnimations(R.style.anim_poppush_from_right);
	}
	
	

	public RetryUploadDialog(Context context,int titleRes,int title_right_text,Intent intent ,boolean isDismiss,View.OnClickListener ls) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		WindowManager winManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int size_x = winManager.getDefaultDisplay().getWidth();
		int size_y = winManager.getDefaultDisplay().getHeight();
		getWindow().setLayout(size_x, size_y);
		this.isDismiss = isDismiss;
		mTitleRes = titleRes;
		mTitleRightRes = title_right_text;
		mOnClickListener = ls;
		getWindow().setWindowAnimations(R.style.anim_poppush_from_right);	
		this.intent = intent;
		// mNetFile is filled only when the file type extra is TYPE_NETDISKFILE; without it the
		// dialog shows no file.
		if(intent.getIntExtra("UPLOAD_RETRY_EXTRA_FILE_TYPE", -1) == TYPE_NETDISKFILE){
			mNetFile = (NetdiskFile) intent.getSerializableExtra("UPLOAD_RETRY_EXTRA_FILE");
		}
		des = intent.getStringExtra("UPLOAD_RETRY_CONTENT");
		platform = intent.getStringExtra("UPLOAD_RETRY_PLATFORM");
	}
	public RetryUploadDialog(Context context, int titleRes, View.OnClickListener ls) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		WindowManager winManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int size_x = winManager.getDefaultDisplay().getWidth();
		int size_y = winManager.getDefaultDisplay().getHeight();
		getWindow().setLayout(size_x, size_y);
		mTitleRes = titleRes;
		mOnClickListener = ls;
		getWindow().setWindowAnimations(R.style.anim_poppush_from_right);
	}

	@Override
	public void show() {
		super.show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_retry_upload, null);
		setContentView(contentView);
		initView();
	}

	private void initView() {
		ll_title = (ViewGroup) findViewById(R.id.ll_title);
		iv_pic = (ImageView)findViewById(R.id.iv_pic);
		tv_des = (EmojiconTextView)findViewById(R.id.tv_des);
		tv_dursize = (TextView)findViewById(R.id.tv_dursize);
		tv_size = (TextView)findViewById(R.id.tv_size);
		tv_file_name = (TextView)findViewById(R.id.tv_file_name);
		
		tv_des.setText(des);
		// Only a netdisk file has these details; the other ways of building the dialog have none.
		if (mNetFile != null) {
			tv_file_name.setText(mNetFile.getName()+"."+mNetFile.getExt());
			// Media duration is multiplied by 1000 because `generateTime` takes milliseconds.
			tv_dursize.setText(""+generateTime(mNetFile.getMediaDuration()*1000));
			tv_size.setText(StringUtil2.getSizeStr(mNetFile.getFullSize()));
			WelvirixApp.getInstance().getImageLoader().bind(null, iv_pic, NetdiskURLMaker.getPersonalFileThumb(mNetFile, 2), R.drawable.p_default_thumb, -1, -1,
					NetdiskURLMaker.getPersonalFileThumbCacheId(mNetFile, 2), false, true);
		}
		mTitleBar = new TitleBar(getContext());
		mTitleBar.setTitle(mTitleRes, false);
		mTitleBar.setLeftIconRes(R.drawable.p_white_arrow_left);
		// A right-title resource of 0, as left by the three-argument constructor, falls back to
		// the "done" string.
		if (mTitleRightRes == 0) {
			mTitleBar.setRightText(R.string.done);
		} else {
			mTitleBar.setRightText(mTitleRightRes);
		}
		mTitleBar.setTitleBarRunner(runner);
		mTitleBar.attachTitleBar(ll_title);
		
	}
	
	
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		
		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				dismiss();
				break;
			// Right title button: queues the upload only when a netdisk file was read from the
			// Intent. The caller's listener is still notified when no file was read.
			case 2:
				if (mNetFile != null) {
					WelvirixApp.getInstance().getNetdiskController().addUploadTask(mNetFile.getId(), des, platform, "", "", new NetDiskController.addUploadTaskListener() {
						@Override
						public void OnAddUploadTaskRes(int errCode, int taskid) {
						}
					});
				}
				if (!isDismiss) {
					dismiss();
				}
				if (mOnClickListener != null) {
					mOnClickListener.onClick(v);
				}
				break;
			}
		}
	};
	
	/**
	 * Formats milliseconds as mm:ss, or hh:mm:ss once an hour is reached. Example: 3725000 ms
	 * gives 3725 s, so 1 h, 2 min, 5 s, which is "01:02:05". 125000 ms gives "02:05".
	 */
	public String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes,
				seconds);
	}

}

/*
 * Plays the recorded video in a box sized to 16:9 of the screen width and keeps the shared
 * Player's background music in step with the video's pause, resume and finish callbacks. The user
 * can switch the original audio off and on, and can choose music in a dialog; closing the dialog
 * reads the chosen path back. The title bar's option 2 builds the command queue from the current
 * choices and starts runCmd. When the queue is empty, runCmd hides the loading dialog and
 * publishes the output file if it exists.
 */
package com.welvirix.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.Edition.LocalFileEdition;
import com.welvirix.adapter.SelectMusicAdapter;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.VideoPlayerBar;
import com.welvirix.bar.VideoPlayerBaseBar;
import com.welvirix.dialog.SelectMusicDialog;
import com.welvirix.util.Player;
import com.welvirix.view.component.ThemeRadioButton;
import com.midenor.util.FileUtil;
import com.midenor.util.MyDate;
import com.perfectmemory.camera.R;
import com.galdetec.download.utils.ConvertToUtils;

import io.vov.vitamio.FFmpegNativeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Screen that plays a recorded video, lets the user toggle the original audio and pick background
 * music, then runs the ffmpeg commands one at a time; each "com.welvirix.finishcmd" broadcast starts
 * the next command.
 */
public class VideoEditActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout full_view;
	private RelativeLayout rl_title_container;
	private RelativeLayout rl_player_container;
	private TextView tv_video_edit_filter;
	private ImageView iv_video_edit_audio;
	private ImageView iv_video_edit_music;
	private HorizontalScrollView record_filter_layout;
	private RadioGroup record_filter_container;
	private RelativeLayout rl_player_bg;
	protected VideoPlayerBar mCurVideoPlayer = null;
	/**
	 * Seven entries, all the same drawable; the array's length sets how many filter buttons
	 * loadFilter creates, so the video_edit_filter string array needs at least that many items.
	 */
	private static final int[] FILTER_ICONS = {
        R.drawable.p_video_edit_color_base, 
        R.drawable.p_video_edit_color_base,
        R.drawable.p_video_edit_color_base,
        R.drawable.p_video_edit_color_base,
        R.drawable.p_video_edit_color_base,
        R.drawable.p_video_edit_color_base,
        R.drawable.p_video_edit_color_base,
	};
	private TitleBar mTitleBar;
	/**
	 * An empty string means no music; it is refreshed from the dialog's adapter on every dismiss
	 * and passed to the command builder.
	 */
	private String  mSelectMusicPath="";
    private SelectMusicDialog dialog;
    private boolean haveMusic=false;
    /**
     * Starts true and is flipped by the audio icon; it tells the command builder whether to keep
     * the original audio.
     */
    private boolean haveOrigAudio=true;
    private FFmpegNativeHelper mFFmpegHelper;
    private String mOutputPath;
    private String mInputVideoPath;
    /**
     * Default used until initData reads EXTRA_VIEDE_TIME, which also falls back to 20.
     */
    private int mVideoTime = 20;
    /**
     * Filled by getCmd_vedio_add_music and drained one command per runCmd call.
     */
    private Queue<String> cmdQueue = new LinkedList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        // initView must run first, because initTitleBar, loadFilter and initData all use the views
        // it looks up.
        initView();
        initTitleBar();
        loadFilter();
        initData();
        // Registered here so each finish broadcast received while commands run reaches runCmd.
        initReciver();
    }
    
    /**
	 *ui数据
	 */
    private void initData(){
    	
    	mInputVideoPath= getIntent().getExtras().getString("EXTRA_VIEDE_PATH");
    	mCurVideoPlayer = new VideoPlayerBar(this);
        // Index 0 puts the player beneath the container's other children.
        rl_player_container.addView(mCurVideoPlayer.getView(),0);
        mCurVideoPlayer.playVideo(mInputVideoPath);
        mVideoTime=getIntent().getIntExtra("EXTRA_VIEDE_TIME",20);
        
        //视频录制界面，默认是4：3 按宽来缩放，这里把视频框按照16：9来显示，
        dialog=new SelectMusicDialog(getActivity());
        int screenwidth=getWindowManager().getDefaultDisplay().getWidth();
        // Integer math: for a screen width of 1080, 1080*9/16 = 9720/16 = 607 pixels.
        int mheight=screenwidth*9/16;
        ViewGroup.LayoutParams mparam=rl_player_container.getLayoutParams();
        mparam.height=mheight;
        rl_player_container.setLayoutParams(mparam);
        // The same LayoutParams object is applied to both the player container and its background.
        rl_player_bg.setLayoutParams(mparam);
        
        mCurVideoPlayer.getMediaController().hidePlayBackIcon();
        mCurVideoPlayer.getMediaController().hideZoomIcon();
        //video隐藏back键
        mCurVideoPlayer.hidePlayBackIcon();
        mCurVideoPlayer.setStandByShot(mInputVideoPath, mInputVideoPath);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismiss, however the dialog was closed, so the selection is always
				// taken from the adapter.
				mSelectMusicPath=((SelectMusicAdapter)VideoEditActivity.this.dialog.getSelectMusicListBar().getAdapter()).getSelectMusicPath();
				haveMusic=!mSelectMusicPath.equals("");
				
				if (haveMusic) {
					 // The video is played again while the music starts, so both begin together.
					 mCurVideoPlayer.playVideo(mInputVideoPath);
					 Player.getInstance().playUrl(mSelectMusicPath);
					 iv_video_edit_music.setImageResource(R.drawable.p_video_edit_music_have);
				}else{
	    			 iv_video_edit_music.setImageResource(R.drawable.p_video_edit_music_no);
				}
				
			}
		});
        
        // Forwards the video's pause, finish and resume to the Player singleton that plays the
        // music.
        this.mCurVideoPlayer.setOnVideoPlayStatusListener(new VideoPlayerBaseBar.onVideoPlayStatusListener() {
			
			@Override
			public void onPause() {
				Player.getInstance().pause();
			}
			
			@Override
			public void onFinish() {
				Player.getInstance().stop();
			}
			
			@Override
			public void onResume() {
				Player.getInstance().play();
			}
		});
    }
    
	private void initView() {
		full_view = (RelativeLayout) findViewById(R.id.full_view);
		rl_title_container = (RelativeLayout) findViewById(R.id.rl_title_container);
		rl_player_container = (RelativeLayout) findViewById(R.id.rl_player_container);
		tv_video_edit_filter = (TextView) findViewById(R.id.tv_video_edit_filter);
		iv_video_edit_audio = (ImageView) findViewById(R.id.iv_video_edit_audio);
		iv_video_edit_music = (ImageView) findViewById(R.id.iv_video_edit_music);
		record_filter_layout = (HorizontalScrollView) findViewById(R.id.record_filter_layout);
		record_filter_container = (RadioGroup) findViewById(R.id.record_filter_container);
		rl_player_bg =(RelativeLayout) findViewById(R.id.rl_player_bg);
		
		iv_video_edit_audio.setOnClickListener(this);
		iv_video_edit_music.setOnClickListener(this);
	}
	
	public interface OnFinishListener{
		public void onFinish(String msg);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_video_edit_audio:
			// The icon is swapped so it shows whether the original audio will be kept.
			if (haveOrigAudio) {
				iv_video_edit_audio.setImageResource(R.drawable.p_video_edit_audio_no);
				haveOrigAudio=false;
			}else{
				iv_video_edit_audio.setImageResource(R.drawable.p_video_edit_audio_have);
				haveOrigAudio=true;
			}
			break;
		case R.id.iv_video_edit_music:
			dialog.show();
			break;
		default:
			break;
		}
		
	}
	
    //初始化标题栏
    public void initTitleBar(){
    	mTitleBar=new TitleBar(this);
    	mTitleBar.setTitle(R.string.video_edit_vedio_edit,false);
    	mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
    	mTitleBar.setRightText(R.string.next);
    	mTitleBar.attachTitleBar(rl_title_container);
    	// The runner's clickFunc decides what the title bar's options do.
    	mTitleBar.setTitleBarRunner(runner);
    }
    
    /**
	 *生成给视频加音乐的ffmpeg命令并依次执行
	 */
    public void processVideo(){
    	// The loading dialog stays up until runCmd finds the queue empty.
    	showLoadingDialog(R.string.video_edit_crop);
    	mCurVideoPlayer.getVideoView().pause();//停止播放器的播放
    	// Created on first use and reused by later runs.
    	if (mFFmpegHelper==null) {
    		mFFmpegHelper=new FFmpegNativeHelper();
		}
    	String mworkingPath=FileUtil.getVideoProcessDir(this);
		// Output file named after the current time inside the video processing directory.
		mOutputPath=mworkingPath + "/" +MyDate.getCurTime()+ ".mp4";
		List<Integer> list=new ArrayList<Integer>();
		list.add(100);
		
		// Fills cmdQueue from the audio toggle, the music path, the input and output paths, the
		// cache directory, the list and the video length.
		mFFmpegHelper.getCmd_vedio_add_music(cmdQueue,haveOrigAudio,mSelectMusicPath,mInputVideoPath, mOutputPath, FileUtil.getCacheDir(getActivity()), list, mVideoTime);
		// Starts only the first command; FinishReceiver starts each of the rest.
		runCmd();
    	
    }
    
    //load the filter buttons
    private void loadFilter() {
		String[] filterNames = getResources().getStringArray(R.array.video_edit_filter);
		int margin = ConvertToUtils.dipToPX(this, 10);
		LayoutInflater mInflater = LayoutInflater.from(this);
		
		for (int i = 0; i < FILTER_ICONS.length; i++) {
			ThemeRadioButton rb = (ThemeRadioButton) mInflater.inflate(R.layout.view_radio_item, null);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				@SuppressLint("ResourceAsColor")
				public void onClick(View v) {
					// The tag holds the button's index, set below. Index 0 gets the translucent
					// orange background, and every other index gets light grey.
					int pos = ConvertToUtils.toInt(v.getTag().toString());
					if (0==pos) {
						rl_player_bg.setBackgroundColor(getResources().getColor(R.color.orang_f1890d_trans));
					}else{
						rl_player_bg.setBackgroundColor(getResources().getColor(R.color.lightgGrey));
					}
				}
			});
			
			rb.setCompoundDrawablesWithIntrinsicBounds(0, FILTER_ICONS[i], 0, 0);
			rb.setText(filterNames[i]);
			rb.setTag(i);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 10dp converted to pixels separates the buttons.
			lp.leftMargin = margin;
			record_filter_container.addView(rb, lp);
		}
	}
    //titleBar
    TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			// Option 0 closes the screen with a slide-out animation, option 2 starts processing,
			// and any other value does nothing.
			switch (titleOption) 
			{
			  case 0:
				  finish();
				  overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				  break;
			  case 2:
				  processVideo();
				  break;
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the music whenever the screen leaves the foreground.
		Player.getInstance().stop();
	}
	public void runCmd(){
		// poll returns null once the queue is empty, which ends the chain.
		String cmd=cmdQueue.poll();
		if (cmd!=null) {
			mFFmpegHelper.startService(getActivity(), cmd);
		}else{
			hideLoadingDialog();
			// Publishes only when the commands actually produced the output file.
			if (new File(mOutputPath).exists()) {
				LocalFileEdition edition=new LocalFileEdition();
				edition.publishVideo(getActivity(), new File(mOutputPath),-1,-1,"",null);
			}
		}
		
	}
	private FinishReceiver mReceiver;
	public void initReciver()
	{
		IntentFilter filter=new IntentFilter();
		mReceiver=new FinishReceiver();
		filter.addAction("com.welvirix.finishcmd");
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initReciver.
		unregisterReceiver(mReceiver);
	}

	public class FinishReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			runCmd();
		}
		
	}
	
}

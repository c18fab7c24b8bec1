/*
 * Backs a screen for composing and publishing a post about one netdisk file or one local file. A
 * subclass calls setInfo to fill the preview, and the title bar's publish button checks the text
 * and passes content, title, category code, share binding and an optional cover-upload session to
 * the abstract publishPost. onResume may move the phone off the camera's Wi-Fi onto an internet
 * network and record the camera SSID. finishActivity then either reconnects to that SSID or waits
 * for upload broadcasts before closing. An emoji panel under the text field is sized to the soft
 * keyboard's height, which a global-layout listener measures; the emoji and keyboard icons, the
 * content field and the back key switch between the keyboard and the panel.
 */
package com.welvirix.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.TitleBar;
import com.welvirix.broadcastreceiver.ErrCode;
import com.welvirix.broadcastreceiver.NetworkController;
import com.welvirix.broadcastreceiver.NetworkStatus;
import com.welvirix.dialog.WelvirixConnectCamFailedDialog;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.dialog.LocalFileViewDialog;
import com.welvirix.dialog.NetFileViewDialog;
import com.welvirix.dialog.PhotoViewBaseDialog;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.LoginUtil;
import com.welvirix.util.StringUtil2;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.netdisk.model.OauthBindInfo;
import com.midenor.netdisk.model.Post;
import com.midenor.util.NetworkUtil;
import com.midenor.util.StringUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.perfectmemory.camera.R;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.galdetec.download.sqlite.TaskData;
import com.galdetec.upload.task.UploadTask;
import com.galdetec.upload.task.UploadTaskListener;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import uk.co.senab.photoview.PhotoView;

public abstract class PublishPostBaseActivity extends WelvirixOnlineBaseActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener,
		View.OnClickListener {

	private static final String TAG = "PublishPostBaseActivity";

	/**
	 * Matches the seven entries of the category dialog built in initView.
	 */
	private static final int CATEGORY_NUM = 7;

	protected NetdiskFile mNetFile = null;
	/**
	 * Its path is compared with download task local URIs in waitForUploadfinish, so a subclass
	 * publishing from a camera network must set it before publishing.
	 */
	protected File mLocalFile = null;
	/**
	 * Created in onCreate, registered for message detection in onResume and unregistered in
	 * onPause.
	 */
	protected NetworkController mNetCtrl;
	/**
	 * Request code for the cover-image picker; onActivityResult only checks it when the result
	 * code is RESULT_OK.
	 */
	private static final int REQUEST_PIC_FROM_GALLERY = 0;
	private TitleBar mTitleBar;

	private EditText dt_content;
	private EditText dt_sendto;
	private EditText dt_title;

	private ImageView iv_shot;

	private ImageView iv_shot_custom;

	private TextView tv_shot_custom;
	TextView tv_name;
	TextView tv_size;

	protected ImageView iv_share;
	protected RelativeLayout rl_iv_share;

	private EmojiconsFragment emojiFragment;
	protected LinearLayout ll_emoji_view;
	private ImageView iv_emoji;
	private TextView tv_count;
	private ImageView iv_keyboard;
	private RelativeLayout rl_measure;
	private LinearLayout ll_emoji_pan;
	private TextView tv_cat;

	private String oauthInfo;

	PhotoViewBaseDialog mPhotoViewBar;

	PhotoView photoView;

	/**
	 * Path returned by the cover picker; shown in iv_shot once its upload reports success.
	 */
	private String mShotPath = null;

	/**
	 * Both heights are differences between the root view height and the visible window frame. The
	 * closed value is recorded on the first layout, and the open value on the first larger layout.
	 */
	private int keyboardClosedHeight = 0;
	private int keyboardOpenHeight = 0;

	private boolean hasMeasured;
	/**
	 * Set by commentTextWatcher when the text exceeds 400 characters; the publish button refuses
	 * to post while it is true.
	 */
	private boolean isReachMaxLength;

	private boolean flag1 = false;
	private boolean flag2 = false;
	private boolean flag3 = false;
	/**
	 * Forced true by the emoji and keyboard icons and toggled by each tap on the content field;
	 * the layout listener only touches flag2 and flag3 while it is true.
	 */
	private boolean flag4 = true;

	/**
	 * Counts layouts after a keyboard request in which the keyboard was not at its closed height;
	 * the layout listener collapses the panel once this exceeds 1.
	 */
	private int emojiCount;
	private String mOrgTitle;

	/**
	 * Mirrors the share icon's selection once binding info is found; when true, publishPost gets a
	 * one-entry binding array.
	 */
	private boolean isNeedUpload;

	private boolean isInputClick;
	private boolean isEmojiClick;
	private boolean isKeyBoardClick;

	/**
	 * When true, the back key finishes the screen. The emoji icon and content field clear it so
	 * that one back press only collapses the panel.
	 */
	private boolean isNeedFinish = true;

	/**
	 * Default 700 is the code of the last choice, "others"; mCurCatSelect of -1 leaves no item
	 * checked in the dialog.
	 */
	private int mCategory = 700;
	private int mCurCatSelect = -1;
	@Override
	protected void onPause() {
		super.onPause();
		mNetCtrl.unRegisterMessageDetection(getActivity());
	}

	/**
	 * Posted to a view so that it runs after the current click has been handled. The icon handlers
	 * replace emojiFragment with a new, unattached instance before posting this, so isVisible is
	 * false there and a fragment is added again. Either way the panel is then set to the keyboard
	 * height.
	 */
	Runnable emoji_run = new Runnable() {

		@Override
		public void run() {
			if (!emojiFragment.isVisible()) {
				emojiFragment = new EmojiconsFragment();
				getSupportFragmentManager().beginTransaction()
						.addToBackStack(null)
						.add(R.id.ll_emoji_pan, emojiFragment).commit();
			}
			performAnimate();
		}
	};

	/**
	 * Posted once by the layout listener when the keyboard-open height is first recorded, so the
	 * panel matches it.
	 */
	Runnable timer_run = new Runnable() {
		public void run() {

			performAnimate();

		}
	};

	/**
	 * Collapses the emoji panel to zero height.
	 */
	Runnable timer_run1 = new Runnable() {
		public void run() {

			setLayoutHeight(ll_emoji_pan, 0);

		}
	};

	Timer timer = new Timer();

	/**
	 * With no recorded camera SSID it finishes at once. An unpublished exit reconnects to the
	 * camera network with task code 2 and finishes whatever error code comes back. A published
	 * exit waits for the upload broadcasts first.
	 */
	protected void finishActivity(boolean isPublished) {
		if(mConnectedCamSsid != null){
			if(!isPublished){
				final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(
						getActivity(), R.string.loading);
				loadingDlg.show();
				mNetCtrl.addConnectConfiguredWiFiTask(2, mConnectedCamSsid,
						new NetworkController.OnModifyNetworkListener() {
							@Override
							public void onModifyNetwork(ErrCode errorCode,
									NetworkStatus status) {
								loadingDlg.dismiss();
								finish();
							}
						});
			} else {
				waitForUploadfinish();
			}
		} else {
			finish();
		}
		
	}

	
	/**
	 * Shows a loading dialog and listens on the application context. Task-update broadcasts only
	 * refresh the percentage, and the receiver is unregistered only when an action_notification
	 * broadcast arrives.
	 */
	private void waitForUploadfinish(){
		final WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(), R.string.loading);
		dlg.show();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galdetec.download.taskupdate");
		filter.addAction("action_notification");
		getActivity().getApplicationContext().registerReceiver(new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "ACTION_TASK_UPDATE:"+intent.getAction());
				if(intent.getAction().equals("com.galdetec.download.taskupdate")){
					Log.d(TAG, "ACTION_TASK_UPDATE");
					List<TaskData> tasks = WelvirixApp.getInstance().getDownloadManager().getTaskDatas();
					for(TaskData item : tasks){
						if(item.getLocal_uri().equals(mLocalFile.getPath())){
							String loadingStr;
							long progress = 0;
							// The zero check avoids dividing by zero; for example, 250 of 1000
							// bytes gives 25, shown as the loading text followed by "25%".
							if(item.getTotal_size()>0){
								progress = item.getBytes_so_far()*100/item.getTotal_size();
							}
							loadingStr = getString(R.string.loading)+progress+"%";
							dlg.setMessage(loadingStr);
							break;
						}
					}
				} else if(intent.getAction().equals("action_notification")){
					// A negative post id skips the refresh, but the dialog is still dismissed and
					// the receiver removed.
					int postId = intent.getExtras().getInt("EXTRA_POST_ID");
					if(postId>=0){
						mNetdisk.refreshMyPostList(postId, new NetDiskController.OnFetchPostListListener(){

							@Override
							public void onFetchPostList(int errCode,
									List<Post> list, int total) {
								// An error code of 1 is the success code across these controller
								// callbacks. On success the first post returned is opened in
								// PlaybackPostActivity and this screen closes.
								if ((errCode == 1) && (list.size() > 0)) {
									Intent intent = new Intent(getActivity(), PlaybackPostActivity.class);
									intent.putExtra("postobject", list.get(0));
									startActivity(intent);
									finish();
								} else {
									AlertDialogHelper.showCloudError(getActivity(),errCode);
								}
							}
							
						});
					}
					dlg.dismiss();
					getActivity().getApplicationContext().unregisterReceiver(this);
				}
			}
		}, filter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mNetCtrl.registerMessageDetection(getActivity(), null);
		
		// gateway address of the camera's own Wi-Fi network
		if (NetworkUtil.getGatewayAddress(this) == 19572928) {
			// Recorded before switching so that finishActivity can later reconnect to this camera
			// network and the publish step can reload the login session.
			mConnectedCamSsid = NetworkUtil.getCurrentWifiSSID(getActivity());
			String internetSsid = ActivityUtil.getAppositeWifi(getActivity());
			final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(
					getActivity(), R.string.switch_to_internet);
			// With no suitable internet SSID nothing is shown or switched, but the camera SSID
			// stays recorded.
			if (internetSsid != null) {
				loadingDlg.show();
				// Task code 1 switches to the internet network. On failure a dialog offers the
				// system Wi-Fi settings; on success the app logs in in the background.
				mNetCtrl.addConnectConfiguredWiFiTask(1, internetSsid,
						new NetworkController.OnModifyNetworkListener() {
							@Override
							public void onModifyNetwork(ErrCode errorCode,
									NetworkStatus status) {
								if (errorCode != ErrCode.SUCCESS) {
									AlertDialogHelper.showWelvirixConnectCamFailedDialog(getActivity(), R.drawable.p_icon_warning, getResources().getString(R.string.connect_camera_fail_dialog_hint), 0, new WelvirixConnectCamFailedDialog.OnBtnClick() {
										
										@Override
										public void onSettings() {
											Intent tmpIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
											startActivity(tmpIntent);
										}
										
										@Override
										public void onPwdBtn() {
											
										}
									});
								} else {
									ActivityUtil.loginInBackground();
								}
								loadingDlg.dismiss();
							}
						});
			}
		}  else if (mConnectedCamSsid != null) {
			ActivityUtil.loginInBackground();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup vp = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.activity_publish_post, null);
		setContentView(vp);
		initTitleBar(vp);
		initView();
		// Must be created here because onResume, which runs after onCreate, uses it.
		mNetCtrl = new NetworkController();
	}

	/**
	 * Called by setInfo; the share row appears only for videos or netdisk files of type 2.
	 */
	protected void setBindToPlatformUiVisiable(boolean value) {
		if (value) {
			rl_iv_share.setVisibility(View.VISIBLE);
		} else {
			rl_iv_share.setVisibility(View.GONE);
		}
	}

	/**
	 * The checkbox stays hidden unless setInfo was given a local non-video file.
	 */
	protected boolean isAutoCompress() {
		return cb_autocompress.isChecked();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key-down is handled first in dispatchKeyEvent; this release routes through
		// finishActivity so that any camera connection is restored.
		case KeyEvent.KEYCODE_BACK:
			finishActivity(false);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Null until a cover image upload finishes with result 1; publishPost receives it as fileID.
	 */
	private String coverImageUploadSessionId = null;

	/**
	 * Uploads the chosen cover image in two steps. First it asks the netdisk for a put URL and
	 * session id for the file's length, then an UploadTask sends the file to that URL. The loading
	 * dialog is cancellable, and dismissing it makes both steps abandon their results.
	 */
	private void SaveUserPhoto(String path) {

		final String small_file_path = path;
		final File small_file = new File(small_file_path);
		final long file_len = small_file.length();

		final WelvirixLoadingDialog loadingDlg = new WelvirixLoadingDialog(
				getActivity(), R.string.loading_addr);
		loadingDlg.setCancelable(true);
		loadingDlg.show();

		mNetdisk.uploadPutFile("anyNameIsWork",file_len,new NetDiskController.OnUploadPutFileListener(){
			@Override
			public void onUploadPutFile(int errCode, String url,
					String uploadSessionID) {
				// A dismissed dialog means the user gave up, so the put URL is ignored.
				if (loadingDlg.isShowing() == false) {
					return;
				}
				if (errCode == 1) {
					
					Log.d(TAG, "Step 1 success");
					try {
						TaskData taskData = new TaskData();
						taskData.setLocal_uri(small_file_path);
						taskData.setUri(url);
						taskData.setBytes_so_far(0);
						taskData.setTotal_size(file_len);
						taskData.setExtraData(uploadSessionID);
						final String session_id = uploadSessionID;

						UploadTask uploadTask = new UploadTask(getActivity(), taskData,
								new UploadTaskListener() {

							@Override
							public void updateProcess(UploadTask task) {

								if (!loadingDlg.isShowing()) {
									task.cancel(true);
								}

								// For example, 512000 of 2048000 bytes gives 25, shown as "… 25%".
								long progress = task.getTaskData()
										.getBytes_so_far() * 100L / task.getTaskData()
										.getTotal_size();
								if (loadingDlg.isShowing()) {
									loadingDlg
									.setMessage(getActivity().getString(
											R.string.loading_addr)
											+ " " + progress + "%");
								}
							}

							@Override
							public void preUpload(UploadTask task) {
							}

							@Override
							public void finishUpload(UploadTask task,
									Long result) {
								if (loadingDlg.isShowing()) {
									loadingDlg.dismiss();
									Log.d(TAG, "Step 2 success");
									// Only a result of 1 keeps the session id and swaps the
									// placeholder label for the uploaded image.
									if (result == 1) {
										coverImageUploadSessionId = session_id;
										WelvirixApp
										.getInstance()
										.getImageLoader()
										.bind(null,
												iv_shot,
												mShotPath,
												-1, 320, 320,
												mShotPath,
												false,true);
										tv_shot_custom.setVisibility(View.GONE);
										iv_shot_custom
										.setBackgroundResource(R.color.trans0);
									} else {
										AlertDialogHelper
										.showWelvirixFailDialog(
												getActivity(),
												R.string.save_photo_fail);
									}
								}
							}
						});
						uploadTask.executeOnThreadPool();
					} catch (MalformedURLException e) {
						loadingDlg.dismiss();
						AlertDialogHelper
						.showWelvirixFailDialog(
								getActivity(),
								R.string.save_photo_fail);
						e.printStackTrace();
					}
				} else {
					AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.save_photo_fail);
				}

			}
			
		});
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code. Code 9 comes back from the
		// third-party login started with request code 8. Any other non-OK result, a cancelled
		// cover pick included, deselects the share icon and shows a cloud error with code -1.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == REQUEST_PIC_FROM_GALLERY) {
				try {
					// The picker returns the chosen path in the "Image" extra; any exception here
					// is ignored and no upload starts.
					mShotPath = data.getStringExtra("Image");
					if (mShotPath != null) {
						SaveUserPhoto(mShotPath);
					}
				} catch (Exception e) {
				}
			}
			break;
		case 9:
			iv_share.setSelected(true);
			AlertDialogHelper.showWelvirixSuccessDialog(getActivity(),
					R.string.title_register_success);
			break;
		default:
			iv_share.setSelected(false);
			AlertDialogHelper.showCloudError(getActivity(), -1);
			break;
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(dt_content);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(dt_content, emojicon);
	}

	/**
	 * titleFunc receives option 0 for the left arrow and 2 for the right "publish" text.
	 */
	private void initTitleBar(ViewGroup contentView) {
		mTitleBar = new TitleBar(this);
		mTitleBar.attachTitleBar(contentView);
		mTitleBar.setTitle(R.string.publish_post, false);
		mTitleBar.setRightText(R.string.publish);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setTitleBarRunner(titleFunc);
	}

	private CheckBox cb_autocompress;
	/**
	 * Implemented by subclasses; this class always passes privilege 1, and bindingTo and fileID
	 * may be null.
	 */
	protected abstract void publishPost(String content,String title,int classification,int privilege,String[] bindingTo,String fileID);
	
	TitleBar.TitleFunctionRunner titleFunc = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finishActivity(false);
				break;
			// The checks run in order: the length limit first, then empty content, and only then
			// the post.
			case 2:
				if (isReachMaxLength) {
					Toast.makeText(getActivity(), R.string.words_length,
							Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isNon(dt_content.getText().toString())) {
					AlertDialogHelper.showWelvirixFailDialog(getActivity(),
							R.string.not_empty);
				} else {
					
					// Stays null unless sharing was enabled through the binding lookup; otherwise
					// it holds one fixed platform name.
					String [] bindingTo = null;
					
					if(isNeedUpload){
						bindingTo = new String[]{"Youku"};
					}
					// When the network was switched away from a camera, the saved login session is
					// reloaded before posting.
					if(mConnectedCamSsid != null){
						LoginUtil.loadLoginSession();					
					}
					publishPost(dt_content.getText().toString(),dt_title.getText().toString(), mCategory, 1, bindingTo, coverImageUploadSessionId);
				}
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		ll_emoji_view = (LinearLayout) findViewById(R.id.ll_emoji_view);
		rl_measure = (RelativeLayout) findViewById(R.id.rl_measure);
		dt_content = (EditText) findViewById(R.id.dt_content);
		dt_title = (EditText) findViewById(R.id.dt_title);
		iv_shot = (ImageView) findViewById(R.id.iv_shot);
		iv_shot_custom = (ImageView) findViewById(R.id.iv_shot_custom);
		tv_shot_custom = (TextView) findViewById(R.id.tv_shot_custom);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_size = (TextView) findViewById(R.id.tv_size);
		photoView = (PhotoView) findViewById(R.id.pv_view);
		rl_iv_share = (RelativeLayout) findViewById(R.id.rl_iv_share);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		dt_sendto = (EditText) findViewById(R.id.dt_sendto);
		ll_emoji_pan = (LinearLayout) findViewById(R.id.ll_emoji_pan);
		// The title field stays hidden, yet setInfo(File) fills it with the file name, and publish
		// sends that text as the title.
		dt_title.setVisibility(View.GONE);
		iv_emoji = (ImageView) findViewById(R.id.iv_emoji);
		iv_keyboard = (ImageView) findViewById(R.id.iv_keyboard);
		tv_cat = (TextView) findViewById(R.id.tv_cat);
		cb_autocompress = (CheckBox) findViewById(R.id.cb_autocompress);
		cb_autocompress.setVisibility(View.GONE);
		// Not focusable by key navigation but focusable in touch mode, so the keyboard only opens
		// when the field is touched.
		dt_content.setFocusable(false);
		tv_count = (TextView) findViewById(R.id.tv_count);
		dt_content.setFocusableInTouchMode(true);
		dt_content.addTextChangedListener(commentTextWatcher);
		// Adds the emoji fragment at start-up on a back stack entry so that the panel has content
		// once it is given a height.
		emojiFragment = new EmojiconsFragment();
		getSupportFragmentManager()
				.beginTransaction()
				.addToBackStack(null)
				.add(R.id.ll_emoji_pan, emojiFragment)
				.commit();

		// Hides the keyboard and sizes the emoji panel to the measured keyboard height, so the
		// content field keeps its position while the emoji grid replaces the keyboard.
		iv_emoji.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flag4 = true;
				isEmojiClick = true;
				isNeedFinish = false;
				isKeyBoardClick = false;
				emojiFragment = new EmojiconsFragment();
				iv_emoji.setVisibility(View.GONE);
				iv_keyboard.setVisibility(View.VISIBLE);

				InputMethodManager imm = (InputMethodManager) dt_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(dt_content.getWindowToken(), 0);
				v.post(emoji_run);
			}
		});

		// Shows the keyboard again while the panel keeps its height. Resetting emojiCount lets the
		// layout listener collapse the panel after the keyboard has appeared and been closed.
		iv_keyboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag4 = true;
				isKeyBoardClick = true;
				emojiCount = 0;
				iv_emoji.setVisibility(View.VISIBLE);
				iv_keyboard.setVisibility(View.GONE);
				v.post(emoji_run);
				InputMethodManager imm = (InputMethodManager) dt_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(dt_content, 0);

			}
		});

		ll_emoji_view.getViewTreeObserver().addOnGlobalLayoutListener(
				mOnGlobalLayoutListener);

		// A tap brings up the keyboard; the panel is resized to the keyboard height, and flag4
		// flips on each tap.
		dt_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag4 = !flag4;
				isKeyBoardClick = true;
				isNeedFinish = false;
				emojiCount = 0;
				iv_emoji.setVisibility(View.VISIBLE);
				iv_keyboard.setVisibility(View.GONE);
				v.post(emoji_run);
			}
		});
		
		// Dialog indices map to category codes 100 to 700 in steps of 100; for example, picking
		// the third item, index 2, sets mCategory to 300. mCurCatSelect keeps the dialog's checked
		// item the next time it opens.
		tv_cat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				String strCat = getString(R.string.category);
				builder.setTitle(strCat);
				final CharSequence[] choices = {
					getString(R.string.drone),
					getString(R.string.journey),
					getString(R.string.pets),
					getString(R.string.emotions),
					getString(R.string.fasion),
					getString(R.string.sports),
					getString(R.string.others)
				};
				int current = mCurCatSelect;
				final int[] choicesInt = {
						100,
						200,
						300,
						400,
						500,
						600,
						700
					};
				
				builder.setSingleChoiceItems(choices, current, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mCurCatSelect = whichButton;
						mCategory = choicesInt[mCurCatSelect];
						tv_cat.setText(choices[mCurCatSelect]);
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	private TextWatcher commentTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// The limit is 400 characters. At 380 the counter shows "20" in gray; at 410 it shows
		// "-10" in red and blocks publishing. At exactly 350 no branch runs and the counter keeps
		// its previous state.
		@Override
		public void afterTextChanged(Editable s) {
			int len = dt_content.getText().length();

			if (400 - len < 0) {
				tv_count.setVisibility(View.VISIBLE);
				tv_count.setTextColor(getResources().getColor(R.color.red));
				tv_count.setText(400 - len + "");
				isReachMaxLength = true;
			} else if (len > 350) {
				tv_count.setVisibility(View.VISIBLE);
				tv_count.setTextColor(getResources().getColor(R.color.gray));
				tv_count.setVisibility(View.VISIBLE);
				tv_count.setText(400 - len + "");
				isReachMaxLength = false;
			} else if (len < 350) {
				tv_count.setVisibility(View.GONE);
				isReachMaxLength = false;
			}
		}
	};

	/**
	 * heightDifference is the root height minus the visible frame height, which includes the
	 * status bar when the keyboard is closed. Comparing it with the two recorded heights shows
	 * whether the keyboard is up, and the icons are switched to match.
	 */
	protected ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {

			Rect r = new Rect();
			ll_emoji_view.getWindowVisibleDisplayFrame(r);
			int screenHeight = ll_emoji_view.getRootView().getHeight();

			int heightDifference = screenHeight - (r.bottom - r.top);

			InputMethodManager systemService = (InputMethodManager) dt_content
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			Rect viewRect1 = new Rect();
			Rect viewRect2 = new Rect();

			rl_measure.getGlobalVisibleRect(viewRect1);
			ll_emoji_pan.getGlobalVisibleRect(viewRect2);

			System.out.println(heightDifference);

			if (keyboardClosedHeight == heightDifference) {
				iv_emoji.setVisibility(View.GONE);
				if (flag4) {
					if (!flag2) {
						flag3 = false;
					}
				}
				iv_keyboard.setVisibility(View.VISIBLE);
			}

			// Until the open height is recorded (flag1) no layout counts as keyboard-open: with a
			// closed height of 0 (no status bar) both branches would match and flip the icons on
			// every layout.
			if (flag1 && keyboardOpenHeight == heightDifference) {
				ll_emoji_view.setVisibility(View.VISIBLE);
				iv_emoji.setVisibility(View.VISIBLE);
				iv_keyboard.setVisibility(View.GONE);
				if (flag4) {
					if (!flag3) {
						flag2 = false;
					}
				}
			}

			// The first layout is taken as keyboard-closed; before this runs the closed height is
			// 0, so the branch above only matches a difference of 0.
			if (!hasMeasured) {
				keyboardClosedHeight = heightDifference;
				hasMeasured = true;
			}

			// The first larger difference is the keyboard-open height; for example, closed 75 and
			// open 900 give an 825-pixel emoji panel via timer_run.
			if (heightDifference > keyboardClosedHeight && !flag1) {
				keyboardOpenHeight = heightDifference;
				flag1 = true;
				ll_emoji_view.post(timer_run);
				ll_emoji_view.invalidate();
			}
			// After a keyboard request this counts layouts with the keyboard shown. Once more than
			// one such layout has occurred and the keyboard is back at its closed height, the
			// panel collapses and the fragment's visible hint is cleared; dispatchKeyEvent reads
			// that hint.
			if (isKeyBoardClick) {
				if (!isInputClick) {
					if (heightDifference == keyboardClosedHeight) {
						if (emojiCount > 1) {
							isKeyBoardClick = false;
							emojiCount = 0;
							setLayoutHeight(ll_emoji_pan, 0);
							isNeedFinish = false;
							emojiFragment.setUserVisibleHint(false);
						}
					} else {
						emojiCount++;
					}
				}
			}
		}
	};

	/**
	 * Toggles the share icon and then looks up binding info; findOauthListener either starts
	 * binding or copies the selection into isNeedUpload.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share:
			if (!iv_share.isSelected()) {
				iv_share.setSelected(true);
			} else if (iv_share.isSelected()) {
				iv_share.setSelected(false);
			}
			WelvirixApp.getInstance().getNetdiskController()
					.findOAuthBindInfo(findOauthListener);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the third-party login page with request code 8; a returned result code 9 is handled in
	 * onActivityResult.
	 */
	NetDiskController.buildAuthorizeUrlForBindTPListener urlListener = new NetDiskController.buildAuthorizeUrlForBindTPListener() {

		@Override
		public void OnAuthorizeUrlForBindRes(int errCode, String url) {
			if ((errCode == 1) && (url != null)) {
				Intent intent = new Intent(getActivity(),
						ThirdPartyLoginActivity.class);
				intent.putExtra("TPurl", url);
				startActivityForResult(intent, 8);
				overridePendingTransition(R.anim.trans_in_right, com.welvirix.foreamcloud.R.anim.stay);
			}
		}

	};

	/**
	 * Missing binding info starts the authorize flow for the fixed platform name; otherwise
	 * isNeedUpload follows the icon's current selection.
	 */
	NetDiskController.OnFindOauthInfoListener findOauthListener = new NetDiskController.OnFindOauthInfoListener() {

		@Override
		public void OnFindOauthInfoRes(int errCode, OauthBindInfo tpBindInfo) {
			if (tpBindInfo == null) {
				WelvirixApp.getInstance().getNetdiskController()
						.buildAuthorizeUrlForBindTP("Youku", urlListener);
			} else {
				if (iv_share.isSelected()) {
					isNeedUpload = true;
				} else if(!iv_share.isSelected()){
					isNeedUpload =false;
				}
			}
		}

	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handles the key-down and any repeats of back. It collapses the panel and finishes
		// directly, not through finishActivity, when isNeedFinish is set or the fragment's visible
		// hint is false. It then sets isNeedFinish so that the next back press finishes.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) { // 如果是返回事件
			setLayoutHeight(ll_emoji_pan, 0);
			if (isNeedFinish) {
				finish();
			}

			if (!emojiFragment.getUserVisibleHint()) {
				finish();
			}

			isNeedFinish = true;
			iv_emoji.setVisibility(View.VISIBLE);
			iv_keyboard.setVisibility(View.GONE);

		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Sets ll_emoji_pan's height to the open minus the closed keyboard height through an
	 * ObjectAnimator on a ViewWrapper's "height" property; the zero duration makes the change
	 * immediate.
	 */
	private void performAnimate() {
		ViewWrapper wrapper = new ViewWrapper(ll_emoji_pan);
		ObjectAnimator.ofInt(wrapper, "height",
				keyboardOpenHeight - keyboardClosedHeight).setDuration(0)
				.start();
	}

	/**
	 * The view must already have layout params, which views inflated from a layout have.
	 */
	private void setLayoutHeight(View v, int h) {

		ViewGroup.LayoutParams vl = v.getLayoutParams();

		vl.height = h;

		v.setLayoutParams(vl);
	}

	/**
	 * Non-null only after onResume has found the camera network; finishing and publishing check it
	 * to restore the camera connection or reload the session.
	 */
	protected String mConnectedCamSsid = null;

	/**
	 * Fills the preview from a netdisk file and loads its thumbnail (size 2) with a default image.
	 * A type 2 file shows the share row and lets the cover label open the picker; a type 6 file
	 * opens it in a photo viewer; other types clear the cover label.
	 */
	protected void setInfo(final NetdiskFile netdiskFile) {
		mOrgTitle = netdiskFile.getName();
		tv_name.setText(netdiskFile.getName() + "." + netdiskFile.getExt());
		tv_size.setText(StringUtil2.getSizeStr(netdiskFile.getFullSize()));
		WelvirixApp
				.getInstance()
				.getImageLoader()
				.bind(null, iv_shot,
						NetdiskURLMaker.getPersonalFileThumb(netdiskFile, 2),
						R.drawable.p_default_thumb, -1, -1,
						NetdiskURLMaker.getPersonalFileThumbCacheId(netdiskFile, 2),false,true);

		if (netdiskFile.getType() == 2) {
			setBindToPlatformUiVisiable(true);
		} else {
			setBindToPlatformUiVisiable(false);
			tv_shot_custom.setText("");
			tv_shot_custom.setBackgroundResource(R.color.trans0);
		}

		tv_shot_custom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (netdiskFile.getType() == 2) {
					Intent getAlbum = new Intent(getActivity(),
							SelectImageOfLocalFileActivity.class);
					startActivityForResult(getAlbum, REQUEST_PIC_FROM_GALLERY);
				} else if (netdiskFile.getType() == 6) {
					// Any open viewer is dismissed before a new one is created, so only one is
					// showing at a time.
					if (mPhotoViewBar != null && mPhotoViewBar.isShowing()) {
						mPhotoViewBar.dismiss();
					}
					mPhotoViewBar = new NetFileViewDialog(getActivity(), true);
					mPhotoViewBar.show();
					int position = 0;
					List<NetdiskFile> data2 = new ArrayList<NetdiskFile>();
					data2.add(netdiskFile);
					mPhotoViewBar.playPhotos(data2,position);
				}

			}
		});

	}
	
	/**
	 * Checks the lower-cased path suffix, so ".MP4" also counts as a video.
	 */
	protected boolean isVideoFile(File file) {
		String path = file.getPath().toLowerCase(Locale.getDefault());
		if (path.endsWith(".mp4")) {
			return true;
		} else if (path.endsWith(".mov")) {
			return true;
		} else if (path.endsWith(".3gp")) {
			return true;
		}
		return false;
	}

	/**
	 * Only ".png", ".bmp" and ".jpg" match; for example, ".jpeg" returns false.
	 */
	protected boolean isImageFile(File file) {
		String path = file.getPath().toLowerCase(Locale.getDefault());
		if (path.endsWith(".png")) {
			return true;
		} else if (path.endsWith(".bmp")) {
			return true;
		} else if (path.endsWith(".jpg")) {
			return true;
		}
		return false;
	}

	/**
	 * A non-null sizeStr replaces the size computed from the file's length. Videos get a thumbnail
	 * from their own path and the share row. Other files get a 320-pixel thumbnail cached under
	 * the path plus ".thumb2", the auto-compress checkbox, and a cleared cover label.
	 */
	protected void setInfo(final File data,String sizeStr) {
		dt_title.setText(data.getName());
		mOrgTitle = data.getName();
		tv_name.setText(data.getName());
		if(sizeStr != null){
			tv_size.setText(sizeStr);
		} else {
			tv_size.setText(StringUtil2.getSizeStr(data.length()));
		}
		
		if(isVideoFile(data)){
			WelvirixApp.getInstance().getImageLoader().bind(null, iv_shot, data.getPath(), R.drawable.p_default_thumb, -1, -1,
					data.getPath(), true, true);
			setBindToPlatformUiVisiable(true);
		} else {
			WelvirixApp.getInstance().getImageLoader().bind(null, iv_shot, data.getPath(), R.drawable.p_default_thumb, 320, 320,
					data.getPath()+".thumb2", false, true);
			setBindToPlatformUiVisiable(false);
			cb_autocompress.setVisibility(View.VISIBLE);
			tv_shot_custom.setText("");
			tv_shot_custom.setBackgroundResource(R.color.trans0);
		}

		tv_shot_custom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For videos the cover label opens the cover picker; for any other file it shows
				// the file itself in a single-item local photo viewer.
				if (isVideoFile(data)) {
					Intent getAlbum = new Intent(getActivity(),
							SelectImageOfLocalFileActivity.class);
					startActivityForResult(getAlbum, REQUEST_PIC_FROM_GALLERY);
				} else {
					if (mPhotoViewBar != null && mPhotoViewBar.isShowing()) {
						mPhotoViewBar.dismiss();
					}
					mPhotoViewBar = new LocalFileViewDialog(getActivity(), true);
					mPhotoViewBar.show();
					int position = 0;
					List<File> data2 = new ArrayList<File>();
					data2.add(data);
					mPhotoViewBar.playPhotos(data2,position);
				}

			}
		});

	}

	

}

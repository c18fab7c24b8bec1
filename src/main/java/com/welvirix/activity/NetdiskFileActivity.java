/*
 * Shows the user's cloud-disk files in a swipeable screen with a title bar, a header row giving
 * used and total upload space, and a blurred background taken from a file thumbnail. onCreate does
 * all the wiring: it inflates the layout, attaches the title bar, adds the header and the file
 * list to ll_mainsub, and starts the list loading. It then asks the inherited controller for the
 * quota and registers a listener that blurs a cached thumbnail on a worker thread. Tapping a file
 * passes it to NetFileEdition.publishFile. A RESULT_OK from any child screen is passed up and this
 * screen closes.
 */
package com.welvirix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.Edition.NetFileEdition;
import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.NetdiskFileBar;
import com.welvirix.bar.NetdiskTitleBar;
import com.welvirix.blur.CreateBitmapUtil;
import com.welvirix.uihelper.NetdiskFileSelectListAsyncHelper;
import com.welvirix.util.StringUtil2;
import com.welvirix.view.component.PullToFlyListener;
import com.welvirix.view.component.PullToFlyRelativeLayout;
import com.midenor.imageloader.GoproDrawableFileCache;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.NetDiskSpaceInfo;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.util.BitmapUtil;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

public class NetdiskFileActivity extends WelvirixOnlineBaseActivity {

	private PullToFlyRelativeLayout mContentView;
	ViewGroup ll_main, ll_mainsub;// 标题框,副标题框
	ImageView iv_localfile, iv_blurbg, iv_titlebg;
	private NetdiskTitleBar mTitleBar;// 标题
	private NetdiskFileBar mNetFileBar;// 应该是包括各种存储相关文件格式的一个View
	View headerView;
	TextView tv_space;
	private NetDiskSpaceInfo mDiskInfo;// 云存储空间信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 //得到带手势滑动效果的RelativeLayout
		mContentView = (PullToFlyRelativeLayout) LayoutInflater.from(this).inflate(R.layout.fragment_netdisk_files, null);
		
		// The controller has to be set here, before the quota request further down uses it.
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
		ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
		iv_localfile = (ImageView) mContentView.findViewById(R.id.iv_localfile);
		iv_blurbg = (ImageView) mContentView.findViewById(R.id.iv_blurbg);
		iv_titlebg = (ImageView) mContentView.findViewById(R.id.iv_titlebg);
		// 隐藏本地文件入口
		iv_localfile.setVisibility(View.GONE);
		// The listener is attached even though the entry is hidden, and its onClick is empty.
		iv_localfile.setOnClickListener(onOpenLocalFile);
		mTitleBar = new NetdiskTitleBar(this);
		mNetFileBar = new NetdiskFileBar(getActivity());
		mNetFileBar.setOnItemClickListener(onNetFileItemClick);
		// Passing null leaves long presses on list items without a handler.
		mNetFileBar.setOnItemLongClickListener(null);
		mNetFileBar.setAsyncHelper(new NetdiskFileSelectListAsyncHelper(this));

		mTitleBar.attachTitleBar(ll_main);
		mTitleBar.setTitle(R.string.netdisk_files, false);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		// 0 is not a valid resource id, so no right icon resource is supplied.
		mTitleBar.setRightIconRes(0);

		headerView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.item_header_text, null);
		tv_space = (TextView) headerView.findViewById(R.id.tv_netdisk_space);
		mTitleBar.setTitleBarRunner(runner);
		// The header callback ignores position and convertView and returns the same headerView
		// instance each time, so text later set on tv_space shows up in the list header.
		mNetFileBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {

			@Override
			public View onGetView(int position, View convertView,
					ViewGroup parent) {

				return headerView;
			}
		});
		// The file list is added to the sub-container and initialised before the whole layout
		// becomes the content view.
		ll_mainsub.addView(mNetFileBar.getContentView());
		mNetFileBar.initData();
		setContentView(mContentView);

		mContentView.setOnPullToFlyListener(new PullToFlyListener() {
			@Override//滑动监听 向右的话 finish掉回调
			public boolean onPullToFlylistener(int pullDirection) {
				// Direction 1 closes the screen and reports the gesture as handled. Any other
				// direction returns false.
				if (pullDirection == 1) {
					finish();
					// Called straight after finish(), this keeps the incoming screen still and
					// slides this one out to the right.
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay,
							R.anim.trans_out_right);
				} else
					return false;
				return true;
			}
		});
		mNetdisk.getUserFlowQuoteListener(new NetDiskController.OnGetUserFlowQuotaListener() {

					@Override
					public void onGetUserFlowQuota(int err_code,
							NetDiskSpaceInfo spaceInfo) {
						// An err_code of 1 is the success case. Only then is the space info stored
						// and the header text rebuilt from it.
						if (err_code == 1) {
							mDiskInfo = spaceInfo;
							tv_space.setText("" + getCloudStorageInfo());
						}
					}
				});
		//回调
		mNetFileBar
				.setOnGetBlurImageListener(new NetdiskFileBar.GetBlurImageListener() {

					@Override
					public void getImage(final NetdiskFile netdiskFile) {
						// A new thread is started for every getImage call, so the disk read and
						// the blur stay off the UI thread. Only the view updates are posted back
						// with runOnUiThread.
						new Thread() {
							@Override
							public void run() {
								try {
									Bitmap bitmap = null;
									// The path comes from the thumbnail cache id of the file;
									// nothing is downloaded here.
									bitmap = BitmapUtil
											.loadBitmap(
													GoproDrawableFileCache
															.getFileCachePath(
																	//得到图片缓存的存储路径
																	NetdiskURLMaker.getPersonalFileThumbCacheId(netdiskFile, 1)
																	),
																	true);
									// A null bitmap means no cached thumbnail could be loaded, and
									// the current background stays as it is.
									if (bitmap != null) {
										final Bitmap blurredBitmap = CreateBitmapUtil
												.creatBitmap(bitmap,
														iv_blurbg, true,
														getActivity());
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// CENTER_CROP fills the view. The title background
												// is shown only after a blurred image exists.
												iv_blurbg
														.setScaleType(ImageView.ScaleType.CENTER_CROP);
												iv_blurbg
														.setImageBitmap(blurredBitmap);
												iv_titlebg
														.setVisibility(View.VISIBLE);
											}
										});
									}
								} catch (Exception e) {
									// 加载失败时不设置模糊背景
								}
							}
						}.start();

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private View.OnClickListener onOpenLocalFile = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
		}
	};

	private GroupListBaseAdapter.OnItemClickListener onNetFileItemClick = new GroupListBaseAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(GroupViewItem data, int position) {
			// position indexes the files of the tapped group item, and the cast expects each
			// element to be a NetdiskFile. getStringExtra returns null when the launching intent
			// has no column id.
			NetdiskFile folder = (NetdiskFile) data.files.get(position);
			NetFileEdition libraryEdition = new NetFileEdition();
			libraryEdition.publishFile(NetdiskFileActivity.this.getActivity(),
					folder, NetdiskFileActivity.this.getIntent()
							.getStringExtra("EXTRA_SPECIAL_COLUMNID"));
		}
	};

	NetdiskTitleBar.TitleFunctionRunner runner = new NetdiskTitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			// Only option 0 is handled. It closes the screen without the swipe animation.
			switch (titleOption) {
			case 0:
				finish();
				break;
			}
		}
	};
	@SuppressWarnings("unused")
	private NetdiskTitleBar.OptionTitleFunctionRunner optionRunner = new NetdiskTitleBar.OptionTitleFunctionRunner() {
		@Override
		public void clickOption(View v, int titleMenuOption) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so RESULT_OK from any request closes this screen and passes
		// RESULT_OK to its caller. Other results leave it open.
		switch (resultCode) {
		case Activity.RESULT_OK:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

	/**
	 * Returns null until quota info has arrived. Otherwise it joins the formatted used space and
	 * total space with a slash, used first.
	 */
	private String getCloudStorageInfo() {
		return mDiskInfo == null ? null : StringUtil2
				.getSizeStr(mDiskInfo.usedUploadSpace) + "/"
				+ StringUtil2.getSizeStr(mDiskInfo.totalUploadSpace);
	}

}

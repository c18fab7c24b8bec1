/*
 * Shows a user's follow lists or friend search results in a FriendListBar under a title bar,
 * chosen by the "EXTRA_FOLLOW_TYPE" extra. Type 0 uses the following title with list mode 1, type
 * 1 uses the followers title with mode 0, and type 2 puts the search key into the title and uses
 * mode 4 with that key. Follow and unfollow taps update the row at once, then call the
 * NetDiskController and undo the change if the reply code is not 1. The back key, title option 0
 * and a pull in direction 1 all close the screen with the slide-out-right animation.
 */
package com.welvirix.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welvirix.adapter.FriendBaseAdapter;
import com.welvirix.bar.FriendListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.font.FontManager;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.welvirix.view.component.PullToFlyListener;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

import java.util.Locale;

public class UserFollowsActivity extends WelvirixOnlineBaseActivity {

	private FriendListBar mFriendListBar;
	private TitleBar mTitleBar;
	private int mFriendType;
	private int mUserId;
	private String mSearchKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PullToFlyLinearLayout contentView = (PullToFlyLinearLayout) LayoutInflater
				.from(this).inflate(R.layout.activity_user_follow, null);
		setContentView(contentView);
		ViewGroup rl_title_container = (ViewGroup) findViewById(R.id.rl_title_container);
		initView(contentView);
		ViewGroup rl_list_container = (ViewGroup) contentView
				.findViewById(R.id.rl_list_container);

		// The starting intent must carry extras; a missing int key reads as 0, so a missing type
		// selects the following list and a missing userId passes 0.
		mFriendType = getIntent().getExtras().getInt(
				"EXTRA_FOLLOW_TYPE");
		mUserId = getIntent().getExtras().getInt("userId");
		mSearchKey = getIntent().getExtras().getString("searchkey");

		mTitleBar = new TitleBar(this);
		mTitleBar.attachTitleBar(rl_title_container);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setRightIconRes(R.color.trans0);
		mTitleBar.setTitleBarRunner(runner);

		switch (mFriendType) {
		case 0:
			mTitleBar.setTitle(R.string.following, false);
			mFriendListBar = new FriendListBar(getActivity(),
					1, mUserId);
			break;
		case 1:
			mTitleBar.setTitle(R.string.followers, false);
			mFriendListBar = new FriendListBar(getActivity(),
					0, mUserId);
			break;
		case 2:
			// The title is the search_result resource formatted with the search key in the default
			// locale.
			String title_format = getString(R.string.search_result);
			mTitleBar.setTitle(
					String.format(Locale.getDefault(), title_format, mSearchKey)
					, false);
			mFriendListBar = new FriendListBar(getActivity(),
					4, mUserId);
			// The key is set before initData below, so the first load already searches with it.
			mFriendListBar.setSearchKey(mSearchKey);
			break;
		default:
			Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
			break;
		}
		// Added only after the switch, once the chosen bar exists.
		rl_list_container.addView(mFriendListBar.getContentView());

		FontManager.changeFonts(contentView);

		// Set before initData so rows from the first load already send their taps here.
		mFriendListBar.setPostFuncListner(mOnClickFriendFunc);

		mFriendListBar.initData();

		contentView.setOnPullToFlyListener(new PullToFlyListener() {
			@Override
			public boolean onPullToFlylistener(int direction) {
				boolean handled = false;
				if (direction == 1) {
					handled = true;
					finish();
					overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay,
							R.anim.trans_out_right);
				}
				return handled;
			}
		});

	}

	private void initView(View contentView) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ishandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ishandled = true;
			finish();
			overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
		} else {
			ishandled = super.onKeyUp(keyCode, event);
		}
		return ishandled;
	}

	FriendBaseAdapter.OnFuncClickListener mOnClickFriendFunc = new FriendBaseAdapter.OnFuncClickListener() {

		@Override
		public void onClickUserInfo(Friend item) {
			// Opens the tapped user's posts by name and id.
			ActivityUtil.startUserPostsActivity(getActivity(),
					item.getUserName(), item.getId());
		}

		@Override
		public void onClickShotImage(Friend item) {
		}

		@Override
		public void onClickAdd(View view, final Friend item) {
			// The follow shows at once, before the server answers, so the list doesn't wait on the
			// network.
			item.setIsMyFriend(true);
			mFriendListBar.notifyDataSetChanged();
			mTitleBar.showProgressBar();
			// mNetdisk is the NetDiskController field this activity uses for the add and remove
			// requests.
			mNetdisk.addFriend(item.getId(), new NetDiskController.OnCommonResListener() {
				@Override
				public void onCommonRes(int errCode) {
					mTitleBar.hideProgressBar();
					// 1 means success; any other code shows the cloud error and undoes the follow
					// on the row.
					if (errCode != 1) {
						AlertDialogHelper.showCloudError(getActivity(),
								errCode);
						item.setIsMyFriend(false);
						mFriendListBar.notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void onClickRemove(View view, final Friend item) {
			// The unfollow runs only inside this listener, which is handed to the confirm dialog,
			// so nothing changes until the dialog invokes it.
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					item.setIsMyFriend(false);
					mFriendListBar.notifyDataSetChanged();
					mTitleBar.showProgressBar();
					mNetdisk.removeFriend(item.getId(),
							new NetDiskController.OnCommonResListener() {
								@Override
								public void onCommonRes(int errCode) {
									mTitleBar.hideProgressBar();
									if (errCode != 1) {
										AlertDialogHelper.showCloudError(
												getActivity(), errCode);
										// A failed unfollow marks the row as a friend again so the
										// list matches the server.
										item.setIsMyFriend(true);
										mFriendListBar.notifyDataSetChanged();
									}
								}
							});
				}
			};
			AlertDialogHelper.showConfirmDialog(getActivity(),
					R.string.title_hint, R.string.sure_to_unfollow,
					clickListener);
		}
	};

	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption) {
			switch (titleOption) {
			case 0:
				finish();
				// Option 0 is the left arrow; the transparent right icon falls to the default case
				// and does nothing.
				overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
				break;
			default:
				break;
			}
		}
	};
}

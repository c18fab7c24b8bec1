/*
 * Fills the feature menu's header with the logged-in user's name, portrait and rank, and routes
 * header clicks. A login/logout broadcast receiver lives from onCreate to onDestroy and reloads or
 * clears the header. A username of "anonymous" counts as logged out. bSetUserInfo records whether
 * user details are shown, and that decides whether a portrait click opens the user's posts or the
 * login screen.
 */
package com.welvirix.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welvirix.activity.LoginActivity;
import com.welvirix.activity.MyPostsActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.ViewUtil;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.perfectmemory.camera.R;

public class FragmentFeatureMenuLeft extends FragmentBaseFeatureMenuLeft {

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are matched by suffix, so any action ending in "action_login" or
			// "action_logout" triggers an update.
			if (intent.getAction().endsWith("action_login")) {
				loadUserNameAndPotrait(1);
			} else if (intent.getAction().endsWith("action_logout")) {
				resetUserNameAndPotrait();
			}
		}
	};
	/**
	 * Its own controller references, since the base class is a plain Fragment without them.
	 */
	private CloudController mCloud = null;
	private NetDiskController mNetdisk = null;
	private boolean bSetUserInfo = false;
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_username:
		    startMyPostActivity();
			break;
		case R.id.tv_loginreg:
			startLoginActivity();
			break;
		case R.id.iv_portrait:
		    // With user details shown the portrait opens the user's posts; otherwise it asks the
		    // user to log in.
		    if(bSetUserInfo) {
		        startMyPostActivity();
		    } else {
		        startLoginActivity();
		    }
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		mCloud = WelvirixApp.getInstance().getCloudController();
		IntentFilter filter = new IntentFilter("action_login");
		filter.addAction("action_logout");
		// Registered on the application context for the whole fragment lifetime. onDestroy must
		// unregister it on the same context.
		getActivity().getApplicationContext().registerReceiver(loginReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getApplicationContext().unregisterReceiver(loginReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class inflates and binds the header views first, so they exist before the user
		// info is loaded into them.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		loadUserNameAndPotrait();
		return view;
	}
	
	private void resetUserNameAndPotrait() {
        // The toast appears only in debug builds.
        if (ActivityUtil.isDebugVersion()) {
            Toast.makeText(getActivity(), "resetUserNameAndPotrait", Toast.LENGTH_SHORT).show();
        }
        bSetUserInfo = false;
        resetUserName();
        resetUserPortrait();
    }
	
	private void loadUserNameAndPotrait() {
	    UserInfo userInfo = mCloud.getLoginInfo();
	    String userName = userInfo.getUsername();
	    int userId = userInfo.getUserId();
        // "anonymous" means no logged-in user, so the header is cleared instead of filled.
        if(!userName.equals("anonymous")) {
            setUserName(userName);
            setUserPortrait(userId, userInfo.getAvatarPicHash());
            ViewUtil.initUserRank(iv_level, userInfo.getVip(), userInfo.getKol(), userInfo.getRank());
            bSetUserInfo = true;
        } else {
            resetUserNameAndPotrait();
        }
	}
	/**
	 * Used for login broadcasts. It differs from the version above only in calling the
	 * three-argument setUserPortrait overload.
	 */
	private void loadUserNameAndPotrait(int type) {
	    UserInfo userInfo = mCloud.getLoginInfo();
	    final String userName = userInfo.getUsername();
	    int userId = userInfo.getUserId();
        if(!userName.equals("anonymous")) {
            setUserName(userName);
            setUserPortrait(userId, type, userInfo.getAvatarPicHash());
            ViewUtil.initUserRank(iv_level, userInfo.getVip(), userInfo.getKol(), userInfo.getRank());
            bSetUserInfo = true;
        } else {
            resetUserNameAndPotrait();
        }
    }
	private void startLoginActivity() {
	    Intent intent = new Intent(getActivity(), LoginActivity.class);
	    // "Main" is passed as the intoMode extra, as the notification login path does.
	    intent.putExtra("intoMode", "Main");
	    startActivity(intent);
	    getActivity().overridePendingTransition(R.anim.trans_in_right,
                com.welvirix.foreamcloud.R.anim.stay);
	}
	
	private void startMyPostActivity() {
        Intent intent = new Intent(getActivity(), MyPostsActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.trans_in_right,
                com.welvirix.foreamcloud.R.anim.stay);
    }
	
}

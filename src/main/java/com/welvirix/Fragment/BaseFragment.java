/*
 * Gives fragments the app's cloud and netdisk controllers and wires them to the shared
 * NotificationManager while they are on screen. onResume registers an online-camera broadcast
 * receiver and the notification manager on the application context, then gives the manager the
 * subclass's container and two listeners. onPause undoes both registrations, so every resume must
 * be followed by a pause. The load listener starts a reward animation for type 2 notifications and
 * then passes the bar on to any outside listener. The click listener opens Wi-Fi settings, a post
 * or the login screen, depending on the notification type.
 */
package com.welvirix.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.welvirix.activity.LoginActivity;
import com.welvirix.activity.PlaybackPostActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.NotificationBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.WelvirixLoadingDialog;
import com.welvirix.notification.NotificationManager;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.midenor.sqlite.NotifyData;
import com.perfectmemory.camera.R;

import java.util.List;

/**
 * Base for fragments that take the cloud and netdisk controllers from WelvirixApp. While resumed, it
 * listens for online-camera broadcasts and hosts the notification bars.
 */
public abstract class BaseFragment  extends Fragment {
    private static final String TAG = "BaseFragment";
    /**
     * Taken from WelvirixApp in onCreate, so they are null until then.
     */
    protected CloudController mCloud = null;
    protected NetDiskController mNetdisk = null;
    protected OnPopRewardListener onPopRewardListener;
    /**
     * Left null here; the camera-count receiver updates it only once something has assigned it.
     */
    protected TitleBar mTitleBar;

    public interface OnPopRewardListener {
        void onPopAnim(int times);
    }
    
    public void setOnPopRewardListener(OnPopRewardListener onPopRewardListener) {
        this.onPopRewardListener = onPopRewardListener;
    }
    
    /**
     * Queried on every resume, so subclasses must have their container view ready by then.
     */
    abstract ViewGroup getNotificationContainer();
    
    abstract void refreshListData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCloud = WelvirixApp.getInstance().getCloudController();
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
        mOnLineCamReceiver = new OnLineCamReceiver();
    }
    
    private class OnLineCamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extra = intent.getExtras();
            // A missing extra gives -1, which is treated as "no count" and leaves the title bar
            // unchanged.
            int msgCnt = extra.getInt("EXTRA_NEW_ONLINE_CAM_VALUE", -1);
            if(msgCnt != -1) {
                if(mTitleBar != null) {
                    mTitleBar.setCamNum(msgCnt);
                }
            }
        }
    }
    /**
     * Outside listener that gets each loaded notification bar after the fragment's own handling,
     * through the wrapper set in onResume.
     */
    private NotificationManager.OnLoadNotificationListener mOnLoadNotificationListener;
    public void setOnLoadNotificationListener(NotificationManager.OnLoadNotificationListener ls) {
        mOnLoadNotificationListener = ls;
    }
    private OnLineCamReceiver mOnLineCamReceiver = null;
    @Override
    public void onResume() {
        super.onResume();
        // A new receiver on each resume, so onPause always unregisters the one that was registered
        // last.
        mOnLineCamReceiver = new OnLineCamReceiver();
        IntentFilter filter = new IntentFilter("ACTION_NEW_ONLINE_CAM");
        // Registered on the application context, so the matching unregister in onPause must also
        // use the application context.
        this.getActivity().getApplicationContext().registerReceiver(mOnLineCamReceiver, filter);
        NotificationManager mNotificationManager = NotificationManager.getInstance(this.getActivity().getApplicationContext());
        mNotificationManager.register(this.getActivity().getApplicationContext());
        // The container and both listeners are set before loadNotifications at the end of this
        // method.
        mNotificationManager
                .setNotificationBarContaioner(getNotificationContainer());
        mNotificationManager
                .setOnLoadNotificationListener(new NotificationManager.OnLoadNotificationListener() {
                    @Override
                    public void onLoadNotifyBar(NotificationBar bar, NotifyData item) {
                    	switch(item.getNotify_type()) {
                    	case 2:
                    		// reward notification
                    		if(onPopRewardListener != null) {
                    			// Type 2 is a reward; 2000 is passed to onPopAnim as its times
                    			// value.
                    			onPopRewardListener.onPopAnim(2000);
                    		}
                    		break;
                    	}
                        // Runs for every notification type, after the type-specific handling
                        // above.
                        if (mOnLoadNotificationListener != null) {
                            mOnLoadNotificationListener.onLoadNotifyBar(bar,
                                    item);
                        }
                    }
                });
        mNotificationManager
                .setOnClickNotifyBarListener(new NotificationManager.OnClickNotifyBarListener() {
                    @Override
                    public void onClickNotifyBar(NotificationBar bar,
                            NotifyData item) {
                        switch (item.getNotify_type()) {
                        // Type 0 opens the system Wi-Fi settings screen.
                        case 0:
                            Intent intent = new Intent(
                                    Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                            break;
                        case 2:
                            // For type 2 the extra holds the post id as a decimal string, which
                            // Long.parseLong turns into a long for the lookup.
                            long postid = Long.parseLong(item.getExtra());
                            final WelvirixLoadingDialog dlg = new WelvirixLoadingDialog(getActivity(), R.string.loading);
                            dlg.show();
                            WelvirixApp.getInstance().getNetdiskController()
                                    .refreshMyPostList(postid,
                                            new NetDiskController.OnFetchPostListListener() {
                                                @Override
                                                public void onFetchPostList(
                                                        int code,
                                                        List<Post> postList,
                                                        int total) {
                                                    // The dialog is closed before the isAdded check, so
                                                    // it closes even when the fragment has already gone.
                                                    dlg.dismiss();
                                                    // A fragment left meanwhile has no screen to open the post from.
                                                    if (!isAdded()) {
                                                        return;
                                                    }
                                                    // Code 1 is success. Any other code goes to
                                                    // showCloudError. An empty list on success means the
                                                    // post no longer exists.
                                                    if (code == 1) {
                                                        if (postList.size()==0) {
                                                        	AlertDialogHelper.showWelvirixFailDialog(getActivity(), R.string.post_not_exist);
                                                        	return;
                                                        }
                                                        // Only the first post is opened. It goes to
                                                        // PlaybackPostActivity under the "postobject" key.
                                                        Post value = postList.get(0);
                                                        Intent intent = new Intent(
                                                                getActivity(),
                                                                PlaybackPostActivity.class);
                                                        intent.putExtra("postobject", value);
                                                        startActivity(intent);
                                                        getActivity().overridePendingTransition(R.anim.trans_in_right,
                                                                com.welvirix.foreamcloud.R.anim.stay);
                                                    } else {
                                                        AlertDialogHelper
                                                                .showCloudError(
                                                                        getActivity(),
                                                                        code);
                                                    }
                                                }
                                            });
                            break;
                        // Type 4 sends the user to LoginActivity in "Main" mode with the same
                        // slide-in transition as opening a post.
                        case 4:
                        	Intent loginIntent = new Intent(
                                    getActivity(), LoginActivity.class);
                        	
                            loginIntent.putExtra("intoMode", "Main");
                            startActivity(loginIntent);
                            getActivity().overridePendingTransition(R.anim.trans_in_right,
                            		com.welvirix.foreamcloud.R.anim.stay);
                        	break;
                        default:
                            break;
                        }

                    }
                });
        // Called last, so the container and both listeners are already in place when notifications
        // load.
        mNotificationManager.loadNotifications();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must match the application-context registration made in onResume.
        this.getActivity().getApplicationContext().unregisterReceiver(mOnLineCamReceiver);
        NotificationManager.getInstance(getActivity())
                .unregister(getActivity().getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false so the key event is never consumed here.
        return false;
        
    }
}

/*
 * Plays one video in a full-screen player bar, choosing the source from the launching intent's
 * extras. onCreate reads up to four possible sources: a netdisk file and a camera file from JSON
 * strings, an HTML file as a Serializable, and a local path string. onResume plays the first one
 * present, in that order, and first refreshes a netdisk URL whose expiry has passed. onPause stops
 * playback, so playback starts again on each resume. A configuration change lets the player lay
 * itself out again and, in mode 1, shows or hides the back button by orientation.
 */
package com.welvirix.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.VideoPlayerBar;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.boss.model.CamFile;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.NetdiskFile;
import com.midenor.netdisk.model.TempUrl;
import com.zenlaren.GoProController.HTMLFile;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackVideoActivity extends PlaybackVideoBaseActivity {

    private static final String TAG = "PlaybackFileActivity";

    private NetdiskFile mNetFile = null;
    private String mLocalFile = null;
    private CamFile mCamFile = null;
    private HTMLFile mHTMLFile = null;

    private VideoPlayerBar mVideoPlayer;

    private NetDiskController mNetdisk;

    /**
     * Read from the "netdiskplay" extra; Bundle.getInt gives 0 when the key is absent, so only an
     * explicit 1 turns on the back-button toggling in onConfigurationChanged.
     */
    private int type = -1;    
    private boolean oriState = true;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
        // A JSON parse failure is swallowed and leaves mNetFile null, so onResume falls through to
        // the next source.
        String netdiskData = getIntent().getExtras().getString("netdiskobject");
        if (netdiskData != null) {
            try {
                mNetFile = new NetdiskFile(new JSONObject(netdiskData));
            } catch (JSONException e) {
            }
        }
        String directCamData = getIntent().getExtras().getString("directcamfileobject");
        type = getIntent().getExtras().getInt("netdiskplay");
        if (directCamData != null) {
            try {
                mCamFile = new CamFile(new JSONObject(directCamData));
            } catch (JSONException e) {
            }
        }
        mHTMLFile = (HTMLFile) getIntent().getExtras().getSerializable("htmlfileobject");

        mLocalFile = getIntent().getExtras().getString("localobject");

        mVideoPlayer = new VideoPlayerBar(this);

        // The player's own back control closes the activity, just as the base class's back button
        // does.
        mVideoPlayer.setOnClickBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	finish();
                
            }
        });       
        // The player view goes in at index 0 of the base container, beneath the base layout's back
        // button.
        addMainContentView(mVideoPlayer.getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sources are tried in a fixed order and only the first non-null one is played, even when
        // the intent carries several.
        if (mVideoPlayer != null) {
            if (mNetFile != null) {
                String url = mNetFile.getDownloadUrl();
                if (ActivityUtil.isExpireOutOfDate(url)) {
                    // The refreshed temp URL arrives in a callback; err 1 is treated as success,
                    // and any other code shows a cloud error instead of playing.
                    mNetdisk.generateTempUrlInfo(mNetFile.getId(), 3600, new NetDiskController.OnGenTempUrlInfoListener() {
                        public void onGenTempUrlInfo(int err, TempUrl tempUrl) {

                            if (err == 1) {
                                String downloadUrl = mNetFile.getDownloadUrl();
                                // Only expire and hash values framed by & on both sides are
                                // swapped, e.g. "...&expire=100&hash=ab12&..." becomes
                                // "...&expire=<new>&hash=<new>&..."; the rest of the URL is kept.
                                downloadUrl = downloadUrl.replaceAll("&expire=\\d*?&", "&expire=" + tempUrl.getTempExpire() + "&");
                                downloadUrl = downloadUrl.replaceAll("&hash=\\w*?&", "&hash=" + tempUrl.getTempHash() + "&");
                                mNetFile.setDownloadUrl(downloadUrl);
                                mVideoPlayer.playVideo(mNetFile);
                            } else {
                                AlertDialogHelper.showCloudError(getActivity(), err);
                            }
                        }
                    });
                } else {
                    mVideoPlayer.playVideo(mNetFile);
                }
            } else if (mLocalFile != null) {
                mVideoPlayer.playVideo(mLocalFile);

            } else if (mCamFile != null) {
                mVideoPlayer.playVideo(mCamFile);

            } else if (mHTMLFile != null) {
                mVideoPlayer.playVideo(mHTMLFile);

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mVideoPlayer != null) {
            // Pairs with onResume, which starts playback again when the activity returns.
            mVideoPlayer.stopPlayback();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (mVideoPlayer != null) {
            mVideoPlayer.onConfigureChange();
        }
        
        // In mode 1 the base back button is hidden in landscape and shown otherwise, e.g. a
        // 1920x1080 display gives 0 and hides it.
        if(type == 1){
        	if (this.getCurOrientation() == 0) {
				iv_back.setVisibility(View.GONE);
				
	        } else {
	        	iv_back.setVisibility(View.VISIBLE);
	        }        	
        }
    }
    

   // 0 when the display is wider than tall, 1 otherwise
   private int getCurOrientation() {
        Display mDisplay = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        int curHeight = mDisplay.getHeight();
        int curWidth = mDisplay.getWidth();

        // A square display counts as 1, since only a strictly smaller height yields 0.
        return (curHeight < curWidth) ? 0 : 1;
    }
}

package com.welvirix.activity;

/**
 * A cloud camera's channel screen (player, comments, channel list); all behaviour comes from
 * CloudChannelBaseActivity, which reads the camera from the "cloudcamobject" extra.
 */
public class CloudVideoPlayActivity extends CloudChannelBaseActivity {
}

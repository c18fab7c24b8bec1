/*
 * Maps this screen's extras onto the base page's URL and TITLE extras before the base onCreate
 * runs. When sharing is asked for, it swaps the title bar runner for one that catches the right
 * icon and opens a share dialog, and the chosen platform with the stored link, description and
 * thumbnail goes to SocialShare.
 */
package com.welvirix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.InviteFriendDialog;
import com.welvirix.share.SocialShare;
import com.perfectmemory.camera.R;

/**
 * Web page screen for the service's pages (banners, points rules and shop, lucky draw): the page of
 * EXTRA_URL under the title EXTRA_TITLE, shown the way MenuRightCamSettingSetUrlItem shows its URL
 * and TITLE extras. With EXTRA_BANNER_NEED_SHARE the title bar's right icon shares the page link,
 * described by EXTRA_BANNER_NEED_SHARE_DES and pictured by the net-disk thumbnail path
 * EXTRA_BANNER_NEED_SHARE_THUM when one is given.
 */
public class WebPageActivity extends MenuRightCamSettingSetUrlItem {
	private String mUrl;
	private String mShareDes;
	private String mShareThumb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		mUrl = it.getStringExtra("EXTRA_URL");
		// Written into the activity's own intent before super.onCreate, so the base page sees URL
		// and TITLE as if it had been started with them.
		it.putExtra("URL", mUrl);
		it.putExtra("TITLE", it.getStringExtra("EXTRA_TITLE"));
		super.onCreate(savedInstanceState);
		// Without this flag the base title bar and runner stay as they are, and mShareDes and
		// mShareThumb stay null.
		if (it.getBooleanExtra("EXTRA_BANNER_NEED_SHARE", false)) {
			mShareDes = it.getStringExtra("EXTRA_BANNER_NEED_SHARE_DES");
			mShareThumb = it.getStringExtra("EXTRA_BANNER_NEED_SHARE_THUM");
			mTitleBar.setRightIconRes(R.drawable.p_share_nor);
			// Replaces the base runner on the title bar; shareRunner still calls the base runner
			// for the other buttons.
			mTitleBar.setTitleBarRunner(shareRunner);
		}
	}

	/**
	 * The right icon opens the share targets; the other title buttons behave as in the base page.
	 */
	private TitleBar.TitleFunctionRunner shareRunner = new TitleBar.TitleFunctionRunner() {
		@Override
		public void clickFunc(View v, int titleOption) {
			if (titleOption == TitleBar.TITLE_RIGHT) {
				showShareDialog();
			} else {
				runner.clickFunc(v, titleOption);
			}
		}
	};

	private void showShareDialog() {
		// A new dialog and a new SocialShare are made for each use, so nothing from an earlier
		// share is kept.
		InviteFriendDialog dialog = new InviteFriendDialog(this);
		dialog.setClickFun(new InviteFriendDialog.DiaLogClickFun() {
			@Override
			public void onClick(int index) {
				String platform;
				// Each dialog button picks a ShareSDK platform name, and any index not matched
				// falls to the default platform.
				switch (index) {
				case InviteFriendDialog.BUTTON_WECHAT_MOMENT:
					platform = WechatMoments.NAME;
					break;
				case InviteFriendDialog.BUTTON_WECHAT:
					platform = Wechat.NAME;
					break;
				case InviteFriendDialog.BUTTON_QQ:
					platform = QZone.NAME;
					break;
				default:
					platform = SinaWeibo.NAME;
					break;
				}
				SocialShare ss = new SocialShare();
				// With a thumbnail, the link is shared through shareLinkToPlatForm1, which also
				// takes the thumbnail path; otherwise the variant without it is used.
				if (mShareThumb != null) {
					ss.shareLinkToPlatForm1(getActivity(), mUrl, mShareThumb, mShareDes, platform);
				} else {
					ss.shareLinkToPlatForm(getActivity(), mUrl, mShareDes, platform);
				}
			}
		});
		dialog.show();
	}
}

/*
 * Shows the signed-in user's points page: a title bar with an invite action, a rule list from
 * IntegralRuleBar, and a header filled with name, rank badge, a total from findPointValueSum, and
 * the portrait. The two net-disk requests are started in onCreate before the header views are
 * looked up further down, and their callbacks write into those views when they arrive. The
 * instruction and shop buttons open pages in WebPageActivity, the PK icon opens PKActivity, and
 * the invite action fetches an invitation URL and shares it to the platform picked in
 * InviteFriendDialog.
 */
package com.welvirix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.IntegralRuleBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.dialog.InviteFriendDialog;
import com.welvirix.share.SocialShare;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.ViewUtil;
import com.welvirix.view.component.PullToFlyLinearLayout;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.UserInfo;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;
import com.midenor.netdisk.model.IntegralRule;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

public class IntegralRuleActivity extends BaseActivity{

	/**
	 * Page loaded in WebPageActivity, titled with the shop string, when the shop button is tapped.
	 */
	public static String jifenurl = "http://www.vendor.example/jifen2.html";
	View layout;

	TextView 
	tv_name, tv_points,  tv_rank,
			tv_sina, tv_wechat, tv_qq, tv_wechat_moment, bt_shop, tv_instruction;
	ImageView  iv_rank, iv_portrait, iv_pk;
	IntegralRuleBar mIntegralRuleBar;
	ViewGroup ll_mainsub;
	ViewGroup title_container;
	private TitleBar mTitleBar;

	/**
	 * Created anew on each invite tap; the field keeps the latest one.
	 */
	private InviteFriendDialog mInviteFriendDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		PullToFlyLinearLayout contentView = (PullToFlyLinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_integralrule, null);

		setContentView(contentView);
		title_container=(ViewGroup) contentView.findViewById(R.id.ll_title_container);
		mTitleBar=new TitleBar(getActivity());
		mTitleBar.setTitle(R.string.membership_current_points,false);
		mTitleBar.setRightText(R.string.integral_rule_invite_friend);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		mTitleBar.setTitleBarRunner(runner);
		mTitleBar.attachTitleBar(title_container);
		
		ll_mainsub=(ViewGroup) contentView.findViewById(R.id.ll_mainsub);
		mIntegralRuleBar=new IntegralRuleBar(getActivity());
		// Rule data is loaded before the bar's content view is added to ll_mainsub.
		mIntegralRuleBar.initData();

		ll_mainsub.addView(mIntegralRuleBar.getContentView());
		// 获取当前用户的基本信息
		
		WelvirixApp.getInstance().getNetdiskController().fetchUserList(WelvirixApp.getInstance().getCloudController().getLoginInfo().getUserId(), 1, 1, mOnFetchFollowerListener);
		
		
		// Only on code 1 is the rank label set, and it shows allUserPoint; the returned list is
		// not used here.
		WelvirixApp.getInstance().getNetdiskController().findPointValueSum(new NetDiskController.OnFetchPointTransactionListListener() {
			
			@Override
			public void onFetchPointList(int code, ArrayList<IntegralRule> pointTransaction, int allUserPoint) {
				if (code == 1) {
					tv_rank.setText(""+allUserPoint);
				}
				
			}
		});
		
		tv_name = (TextView) contentView.findViewById(R.id.tv_name);
		tv_points = (TextView) contentView.findViewById(R.id.tv_points);
		tv_rank = (TextView) contentView.findViewById(R.id.tv_rank);
		iv_rank = (ImageView) contentView.findViewById(R.id.iv_rank);
		iv_portrait = (ImageView) contentView.findViewById(R.id.iv_portrait);
		iv_pk=(ImageView) contentView.findViewById(R.id.iv_pk);
		bt_shop=(TextView) contentView.findViewById(R.id.bt_shop);
		tv_instruction = (TextView) contentView.findViewById(R.id.tv_instruction);

		// 初始化头像
		showPortrait(WelvirixApp.getInstance().getCloudController().getLoginInfo(), iv_portrait);

		tv_instruction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Fixed rules page, opened under the points web title.
                String url = "http://www.vendor-cn.example/jifen/rule.html";
				
				Intent intent = new Intent(getActivity(), WebPageActivity.class);
				intent.putExtra("EXTRA_TITLE", getString(R.string.web_title_jifen));
				intent.putExtra("EXTRA_URL", url);
				startActivity(intent);
			}
		});
		
		bt_shop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebPageActivity.class);
				intent.putExtra("EXTRA_TITLE", getString(R.string.integral_rule_shop));
				intent.putExtra("EXTRA_URL", jifenurl);
				startActivity(intent);
			}
		});
		
		// The PK icon opens PKActivity with no extras.
		iv_pk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i =new Intent(getActivity(),PKActivity.class);
				startActivity(i);
			}
		});
	}
	Dialog dialog;

	/**
	 * The portrait URL is built from the user id and avatar hash. The image loader gets the
	 * default portrait drawable and a cache id made from the user id plus the "rank" suffix.
	 */
	private void showPortrait(UserInfo userInfo, ImageView iv_portrait) {
		// Build the public url of the user portrait.
		String portraitUrl = HeadPortraitUtil.getPublicURL("" + userInfo.getUserId(), userInfo.getAvatarPicHash());
		// Load the user portrait into the view.
		WelvirixApp.getInstance().getImageLoader().bind(null, iv_portrait, portraitUrl, 
				R.drawable.p_user_default_portrait,-1,-1,HeadPortraitUtil.getNewCacheId(userInfo.getUserId()+"rank"), false, true);
		
	
	}
	
    /**
     * Receives the user list requested for the logged-in user id. On code 1 with at least one
     * entry, the first entry fills the name and rank badge. The points label gets only its caption
     * and a colon; no number is appended here.
     */
    NetDiskController.OnFetchFriendListListener mOnFetchFollowerListener = new NetDiskController.OnFetchFriendListListener() {
		
		@Override
		public void onFetchFriendList(int code, List<Friend> followerList,
				int fetchCount) {
			if(code==1){
				if(followerList.size()>0){
					tv_name.setText(""+followerList.get(0).getUserName());
					ViewUtil.initUserRank(iv_rank, followerList.get(0));
					tv_points.setText(getResources().getString(R.string.membership_points)+":  ");
				}
			}
		}
	};
	
	
	
	
	 /**
	  * Option 0 closes the screen and option 2 opens the invite dialog; other options do nothing.
	  */
	 private TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {
			
			@Override
			public void clickFunc(View v, int titleOption) {
				switch (titleOption) {
				case 0:
					finish();
					break;
				case 2:
					mInviteFriendDialog=new InviteFriendDialog(IntegralRuleActivity.this);
					mInviteFriendDialog.show();
					// The click listener is attached right after show(). Each of positions 0 to 3
					// requests a fresh invitation URL and, on errCode 1, shares it to
					// WechatMoments, Wechat, QZone or SinaWeibo in that order; failed requests and
					// other positions do nothing.
					mInviteFriendDialog.setClickFun(new InviteFriendDialog.DiaLogClickFun() {
						
						@Override
						public void onClick(int pos) {
							switch (pos) {
							case 0:
								
								WelvirixApp.getInstance().getCloudController().makeInvitionRegUrl(new CloudController.OnCommonResStringListener() {
									
									@Override
									public void onCommonRes(int errCode, String url) {
										if (errCode == 1) {
											// A new SocialShare is made for each share; the same
											// pattern repeats in every case below, with only the
											// platform name changing.
											SocialShare ss=new SocialShare();
											ss.shareLinkToPlatForm(getActivity(), url, WechatMoments.NAME);
										}
										
									}
								});
								break;
							case 1:
								WelvirixApp.getInstance().getCloudController().makeInvitionRegUrl(new CloudController.OnCommonResStringListener() {
									
									@Override
									public void onCommonRes(int errCode, String url) {
										if (errCode == 1) {
											SocialShare ss=new SocialShare();
											
											ss.shareLinkToPlatForm(getActivity(), url, Wechat.NAME);
											
										}
										
									}
								});
								
								break;
							case 2:
								WelvirixApp.getInstance().getCloudController().makeInvitionRegUrl(new CloudController.OnCommonResStringListener() {
									
									@Override
									public void onCommonRes(int errCode, String url) {
										if (errCode == 1) {
											SocialShare ss=new SocialShare();
											ss.shareLinkToPlatForm(getActivity(), url, QZone.NAME);
											
										}
										
									}
								});
								break;
							case 3:
								
								WelvirixApp.getInstance().getCloudController().makeInvitionRegUrl(new CloudController.OnCommonResStringListener() {
									
									@Override
									public void onCommonRes(int errCode, String url) {
										if (errCode == 1) {
											SocialShare ss=new SocialShare();
											ss.shareLinkToPlatForm(getActivity(), url, SinaWeibo.NAME);
											
										}
										
									}
								});
								break;

							default:
								break;
							}
							
						}
					});
					
					
					
					break;

				}
				switch (v.getId()) {
				}
			}
		};


	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

}

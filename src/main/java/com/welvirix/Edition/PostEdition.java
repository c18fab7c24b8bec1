/*
 * Carries out user actions on a Post from an Activity: copying its public link, sharing,
 * reporting, deleting, voting, and adding it to or removing it from favourites. Server work goes
 * through the app's CloudController or NetDiskController, and each reply treats errCode 1 as
 * success and otherwise shows showCloudError. Callers are told about reports and deletes through
 * OnEditionDoneListener, which brackets a request with onEditionBegin and onEditionDone. Favourite
 * calls instead report through a NetDiskController.OnCommonResListener. Favourite membership comes
 * from the LocalFavList singleton, which decides whether a server call is made at all.
 */
package com.welvirix.Edition;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.uihelper.OnChangeTextListener;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.CommonAnimation;
import com.welvirix.util.LocalFavList;
import com.midenor.boss.model.CamFile;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.cloud.model.CloudDefine;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

import java.util.ArrayList;

public class PostEdition {
	public void copyLink(final Activity ct,final Post post){
		String url;
		// Type 6 links to the attached file through its reference id, while type 2 and every other
		// type link to the post itself; for example, post id 42 gives getPublicPostUrl("42").
		if(post.getAttachedObjectType() == 2){
			url = CloudDefine.getPublicPostUrl(post.getId()+"");		
		}else if(post.getAttachedObjectType() == 6){
			url = NetdiskURLMaker.getPublicFileUrl(post.getAttachedObjectReferenceId()+"");
		}else{
			url = CloudDefine.getPublicPostUrl(post.getId()+"");				
		}
		 // Uses the application context's clipboard service rather than ct's.
		 ClipboardManager clipboard = (ClipboardManager)WelvirixApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE); 
		 clipboard.setText(url);
		 AlertDialogHelper.showWelvirixHintDialog(ct,R.drawable.p_icon_success,R.string.copyed_to_clipboard);
	}
	public void share(final Activity ct, Post post){
		ActivityUtil.sharePost(ct,post);
	}
	/**
	 * onEditionBegin fires before a request is sent, and onEditionDone receives the server errCode
	 * afterwards.
	 */
	public interface OnEditionDoneListener{
		void onEditionDone(int errCode);
		void onEditionBegin();
	}
	public interface OnEditionModifyDoneListener{
		void onEditionModifyDone(CamFile oldFile,CamFile newFile);
	}
	
	public void complain(final Activity ct, final Post post,final OnEditionDoneListener ls){
		AlertDialogHelper.showInputDialog(ct, R.string.report, R.string.why_you_report_it,"", new OnChangeTextListener(){
			@Override
			public void onChangeText(String newText) {
				// ls must be non-null here, because onEditionBegin runs once the user submits a
				// reason and before the report is sent.
				ls.onEditionBegin();
			WelvirixApp
			.getInstance()
			.getCloudController()
			.userTousu(post.getWriterId()+"",
					post.getAttachedObjectReferenceId(), newText,
					new CloudController.OnCommonResListener(){
						@Override
						public void onCommonRes(int errCode) {
							// The listener learns the result before the success hint or error
							// dialog is shown.
							ls.onEditionDone(errCode);
							if (errCode == 1) {
								AlertDialogHelper.showWelvirixHintDialog(ct, R.drawable.p_icon_success,R.string.report_post_success);
							} else {
								AlertDialogHelper.showCloudError(ct,errCode);
							}
						}
					}
					);
			}
		});
	
	}
	public void removeMyPost(final Activity mContext,final Post post,final OnEditionDoneListener ls){
		AlertDialogHelper.showConfirmDialog(mContext, R.string.title_hint, R.string.are_you_sure, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// The listener is optional here, and begin is signalled only after the user
				// confirms.
				if(ls != null)
					ls.onEditionBegin();
				// removePost takes a list of ids; this list holds only this post's id.
				ArrayList<Integer> list = new ArrayList<Integer>();
				list.add(post.getId());
				WelvirixApp
						.getInstance()
						.getNetdiskController()
						.removePost(
								list,
								new NetDiskController.OnCommonResListener() {

									@Override
									public void onCommonRes(int errCode) {
										if (errCode == 1) {
											AlertDialogHelper.showWelvirixHintDialog(mContext, R.drawable.p_icon_success,
													R.string.success);
										} else {
											AlertDialogHelper.showCloudError(mContext,
													errCode);
										}
										if(ls != null)
											ls.onEditionDone(errCode);
									}
								});
			}
		});
	}
	
	public void addFeedback(final Activity ct, final Post post, final TextView tv){
		// A selected view means a vote was already made or is in flight, so further taps do
		// nothing.
		if (!tv.isSelected()) {
			tv.setSelected(true);
			CommonAnimation.emphasizeView(tv);
			// The vote count is updated before the server answers, so a post with 5 votes shows 6
			// at once. On success the server's count (say 7) replaces it. On failure it drops back
			// to 5 and the view is deselected, so the user can vote again.
			post.setPositiveVotes(1+post.getPositiveVotes());
			WelvirixApp
					.getInstance()
					.getNetdiskController()
					.addPostVote(post.getId()+"",
							new NetDiskController.OnAddPostVoteListener() {

								@Override
								public void onAddPostVote(int errCode,
										int positiveCount) {
									if (errCode == 1) {
										tv.setText(positiveCount + "");
										post.setPositiveVotes(positiveCount);
										tv.setSelected(true);
										// Clicks are turned off once the server has confirmed the
										// vote.
										tv.setClickable(false);
									} else {
										post.setPositiveVotes(post.getPositiveVotes()-1);
										AlertDialogHelper.showCloudError(ct, errCode);
										tv.setSelected(false);
									}
								}
							});
		}
	}
	public void addFav(final Activity ct, final Post post,final NetDiskController.OnCommonResListener ls){
		final LocalFavList mFavList = LocalFavList.getInstance();
		// Membership is checked locally, and a post already listed skips the server and reports 1
		// to ls.
		if (!mFavList.isFavPost(post)) {
			WelvirixApp
			.getInstance()
			.getNetdiskController()
			.addPostToFavourite(
					post.getId(),
					new NetDiskController.OnCommonResListener() {
						@Override
						public void onCommonRes(int errCode) {
							// -15000009 is handled the same as success
							if (errCode == 1
									|| errCode == -15000009) {
								// Both accepted codes are turned into 1, so ls sees plain success
								// and the count and local list are updated in either case.
								errCode = 1;
								post.setFavouriteCount(post
										.getFavouriteCount() + 1);
								mFavList.addFav(post);
							} else {
								AlertDialogHelper
										.showCloudError(ct,
												errCode);
							}
							if(ls != null)
								ls.onCommonRes(errCode);
						}
					});
		} else {
			if(ls != null)
				ls.onCommonRes(1);
		}
	}
	public void removeFav(final Activity ct,final Post post,final NetDiskController.OnCommonResListener ls){
		final LocalFavList mFavList = LocalFavList.getInstance();
		// Only posts in the local list are sent for removal; otherwise ls gets 1 without a
		// request, the same as addFav does.
		if (mFavList.isFavPost(post)) {
			
			WelvirixApp
					.getInstance()
					.getNetdiskController()
					.removeFavouritePost(
							post.getId(),
							new NetDiskController.OnCommonResListener() {
								@Override
								public void onCommonRes(int errCode) {
									if (errCode == 1) {
										// The count and the local list change only after the
										// server confirms with errCode 1.
										post.setFavouriteCount(post
												.getFavouriteCount() - 1);
										mFavList.removeFav(post);
									} else {
										AlertDialogHelper.showCloudError(
												ct,
												errCode);
									}
									if(ls != null)
										ls.onCommonRes(errCode);
								}

							});
		}else{
			if(ls != null)
				ls.onCommonRes(1);
		}
	}
}

/*
 * Runs the comment panel for one post. It holds the current post and sends the user's actions to
 * the netdisk controller: comment, reply, favourite, follow, unfollow, share and feedback. It then
 * redraws the inherited UI from the server's answers. setCurPost has to come first, because almost
 * every handler reads mCurPost. Callbacks take errCode 1 as success. Follow and unfollow change
 * the UI before the server answers and undo the change if the request fails. Successful comments
 * and replies are passed on to the optional listener.
 */
package com.welvirix.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.Edition.PostEdition;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.VideoPlayerBar;
import com.welvirix.util.ActivityUtil;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.CommonAnimation;
import com.welvirix.util.LocalFavList;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Post;
import com.midenor.util.StringUtil;
import com.perfectmemory.camera.R;

public class FragmentPostComment extends FragmentPostCommentBase {

	/**
	 * Lets the host react to typed comment text, to the server's new comment id after a comment or
	 * reply, and to the danmu toggle. The listener is optional, and each call checks it for null
	 * first.
	 */
	public interface onAddCommentListener {
		public void onAddComment(String info);

		public void onAddCommentSuccess(long commentId);

		public void onDanmuSwicher(boolean isOpen);
	}

	public onAddCommentListener mListener;

	public void setLisenter(onAddCommentListener ls) {
		mListener = ls;
	}

	private static final String TAG = "FragmentPostComment";

	/**
	 * Favourite state comes from this local list, and saveState writes it back.
	 */
	private LocalFavList mFavList;
	private Activity mContext;

	public FragmentPostComment(FragmentActivity ct) {
		super(ct);
		mContext = ct;

		mNetdiskCtrl = WelvirixApp.getInstance().getNetdiskController();

		mFavList = LocalFavList.getInstance();
	}

	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("postobject", mCurPost);
	}

	public void saveState() {
		if (mFavList != null)
			mFavList.saveList();
	}

	protected Post mCurPost = null;
	private NetDiskController mNetdiskCtrl;

	/**
	 * If mCommentListBar does not exist yet, the post is only stored and nothing is refreshed.
	 * When the bar does exist, curPost must be non-null because its id is read straight away.
	 */
	public void setCurPost(Post curPost) {
		mCurPost = curPost;
		if (mCommentListBar != null) {
			mCommentListBar.setCurPostId(curPost.getId());

			cleanOldData();
			freshComment();
			freshBaseInfo();
			freshFavStatus();
			
			// The id is sent as a string. On errCode 1 the server's count replaces the local one,
			// for example 41 becomes 42, and the header is redrawn.
			mNetdiskCtrl.addPostViewCount("" +mCurPost.getId(),  new NetDiskController.OnAddPostViewCountListener() {
				
				@Override
				public void onAddPostViewCount(int errCode, int count) {
					if(errCode == 1){
						mCurPost.setViewCount(count);
						setBaseInfo(mCurPost);
					}
				}
			});
		}
	}

	private void freshFavStatus() {
		setIsFavCam(mFavList.isFavPost(mCurPost));
	}

	private void freshBaseInfo() {
		setBaseInfo(mCurPost);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	public void setUiMode(int mode) {
		super.setUiMode(mode);
	}

	/**
	 * Content that StringUtil.isNon rejects shows a hint and nothing is sent. Otherwise the
	 * listener gets the text before the request, and the request carries the post id and the
	 * player's played time cast to int.
	 */
	@Override
	void addComment(final EditText edit_text, String content) {
		if (StringUtil.isNon(content)) {
			AlertDialogHelper.showWelvirixHintDialog(mContext,
					R.drawable.p_icon_fail, R.string.not_empty);
		} else {
			if(mListener!= null)
				mListener.onAddComment(content);
			
			showProgressBar();
			mNetdiskCtrl.createPostComment(mCurPost.getId(), "", content,(int)VideoPlayerBar.getPlayedTime(),
					new NetDiskController.OnCommentListener() {
						@Override
						public void onCommentSuccess(int errCode, long cid) {
							if (errCode == 1) {
								
								// The count is raised locally instead of being reloaded, so a post
								// with 5 comments shows 6. This branch does not call
								// hideProgressBar; only the failure branch does.
								mCurPost.setCommentCount(mCurPost.getCommentCount() + 1);
								
								freshComment();
								edit_text.setText("");
								
								if(mListener!= null)
								    mListener.onAddCommentSuccess(cid);
								
							} else{
								hideProgressBar();
								AlertDialogHelper.showCloudError(mContext,
										errCode);
							}
						}
					});

		}
	};

	@Override
	void clickCollection(final TextView tv) {
		// The label changes before the server answers, based on the stored count: 10 shows as 11
		// when adding or 9 when removing. freshCollectionIcon then rewrites the label from the
		// post and the local list, whatever errCode comes back.
		boolean isCollect = mFavList.isFavPost(mCurPost);
		if (!isCollect) {
			showProgressBar();
			tv.setText("" + (mCurPost.getFavouriteCount() + 1));

			tv.setSelected(true);

			CommonAnimation.emphasizeView(tv);
			new PostEdition().addFav(mContext, mCurPost,
					new NetDiskController.OnCommonResListener() {

						@Override
						public void onCommonRes(int errCode) {
							hideProgressBar();
							freshCollectionIcon(tv);
						}
					});

		} else {
			showProgressBar();
			tv.setText("" + (mCurPost.getFavouriteCount() - 1));
			tv.setSelected(false);
			new PostEdition().removeFav(mContext, mCurPost,
					new NetDiskController.OnCommonResListener() {

						@Override
						public void onCommonRes(int errCode) {
							hideProgressBar();
							freshCollectionIcon(tv);
						}
					});
		}
	}

	/**
	 * The selected state follows the local favourite list, not the tap that was just made.
	 */
	private void freshCollectionIcon(TextView tv) {
		tv.setText("" + mCurPost.getFavouriteCount());
		if (mFavList.isFavPost(mCurPost)) {
			tv.setSelected(true);
		} else {
			tv.setSelected(false);
		}
	}

	@Override
	void share() {
		ActivityUtil.sharePost(mContext, mCurPost);
	}

	@Override
	void feedback(TextView tv) {
		new PostEdition().addFeedback(mContext, mCurPost, tv);
	}

	/**
	 * Works like addComment but targets commentId. The listener is not told about the text in
	 * advance and hears only the new id after success.
	 */
	@Override
	void replayComment(final EditText edit_text, final long commentId,
			String content) {
		if (StringUtil.isNon(content)) {
			AlertDialogHelper.showWelvirixHintDialog(mContext,
					R.drawable.p_icon_fail, R.string.not_empty);
		} else {
			showProgressBar();
			mNetdiskCtrl.replyPostComment(commentId, "", content,(int)VideoPlayerBar.getPlayedTime(),
					new NetDiskController.OnCommentListener() {
						@Override
						public void onCommentSuccess(int errCode, long cid) {
							if (errCode == 1) {
								
								mCurPost.setCommentCount(mCurPost.getCommentCount() + 1);
								
								if(mListener!= null)
								    mListener.onAddCommentSuccess(cid);
								
								freshComment();
								edit_text.setText("");
							} else {
								hideProgressBar();
								AlertDialogHelper.showCloudError(mContext,
										errCode);
							}
						}
					});
		}

	}

	@Override
	void follow(TextView tv) {

		showProgressBar();
		
		// The friend flag is flipped before the request so the button changes at once. On failure
		// it is set back and an error is shown. On success an action_modify_post broadcast carries
		// the updated post.
		mCurPost.setWriterMyFriend(true);
		setBaseInfo(mCurPost);
		
		mNetdiskCtrl.addFriend(mCurPost.getWriterId(), new NetDiskController.OnCommonResListener() {

			@Override
			public void onCommonRes(int errCode) {
				hideProgressBar();

				if (errCode == 1) {

					Intent intent = new Intent("action_modify_post");
					intent.putExtra("postobject", mCurPost);
					mContext.sendBroadcast(intent);
				} else {
					AlertDialogHelper.showCloudError(mContext, errCode);
					mCurPost.setWriterMyFriend(false);
					setBaseInfo(mCurPost);
				}

			}
		});
	}

	@Override
	void userPortrait(ImageView iv) {
		ActivityUtil.startUserPostsActivity(mContext,
				mCurPost.getWriterUsername(), mCurPost.getWriterId());
	}

	@Override
	void unfollow(TextView tv) {
		// Runs only after the user confirms. It then mirrors follow with the flag reversed: it is
		// set to false first and back to true if the request fails.
		AlertDialogHelper.showConfirmDialog(mContext, R.string.title_hint,
				R.string.sure_to_unfollow, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressBar();
						mCurPost.setWriterMyFriend(false);
						setBaseInfo(mCurPost);
						mNetdiskCtrl.removeFriend(mCurPost.getWriterId(),
								new NetDiskController.OnCommonResListener() {

									@Override
									public void onCommonRes(int errCode) {
										hideProgressBar();
										if (errCode == 1) {
											Intent intent = new Intent(
													"action_modify_post");
											intent.putExtra("postobject",
													mCurPost);
											mContext.sendBroadcast(intent);

										} else {
											AlertDialogHelper.showCloudError(
													mContext, errCode);
											mCurPost.setWriterMyFriend(true);
											setBaseInfo(mCurPost);
										}
									}
								});
					}
				});
	}

	@Override
	void danmuSwitcher(boolean isOpen) {
		if(mListener!= null)
		    mListener.onDanmuSwicher(isOpen);
		
	}

	@Override
	void addCommentSuccess(long cid) {
		if(mListener!= null)
		    mListener.onAddCommentSuccess(cid);
		
	}

}

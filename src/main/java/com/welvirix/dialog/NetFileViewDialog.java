/*
 * Shows a pager of NetdiskFile items as photo views, built on PhotoViewBaseDialog. Each page, and
 * a menu of file actions, is supplied through the overridden hooks. instantiateItemView picks the
 * thumbnail and tap behavior by file type and binds a spinner to the image loader's state.
 * setMenuActions fills the EditionBar, whose clicks come back to mFuncRunner as action ids. Those
 * handlers call NetFileEdition and then update the pager through removeItem or replaceItem. In
 * simple mode no menu is set up and tapping a page closes the dialog.
 */
package com.welvirix.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvirix.Edition.NetFileEdition;
import com.welvirix.activity.PlaybackVideoActivity;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.EditionBar;
import com.welvirix.util.AlertDialogHelper;
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.NetdiskFile;
import com.perfectmemory.camera.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class NetFileViewDialog extends PhotoViewBaseDialog<NetdiskFile>{

	/**
	 * Action ids given to EditionBar.addAction and received again as titleOption in
	 * mFuncRunner.clickFunc.
	 */
	private static final int EDIT_DELETE 	= 0;
	private static final int EDIT_PUBLISH 	= 1;
	private static final int EDIT_DOWNLOAD 	= 2;
	private static final int EDIT_RENAME 	= 3;
	private static final int EDIT_CUT 		= 4;
	private static final int EDIT_LINK 		= 5;
	
	/**
	 * When true, setMenuActions does nothing and a tap on a page dismisses instead of showing the
	 * menu.
	 */
	private final boolean mIsSimpleMode;
	View mView;
	ProgressBar pb;
	private Activity mContext;
	
	public NetFileViewDialog(Activity context, boolean isSimpleMode) {
		super(context);
		this.mContext = context;
		this.mIsSimpleMode = isSimpleMode;
		
	}
	
	public NetFileViewDialog(Activity context) {
		this(context, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setMenuActions(EditionBar editionBar, NetdiskFile data) {
		// The bar is reset before adding actions so a previous file's actions do not remain. Type
		// 6 files get publish, delete and download; every other type also gets the cut action.
		if(!mIsSimpleMode) {
		    editionBar.resetActions();
			editionBar.setCurObj(data);
		    editionBar.addAction(R.drawable.sl_action_publish, R.string.publish_post, EDIT_PUBLISH); 
		    editionBar.addAction(R.drawable.sl_action_delete, R.string.delete, EDIT_DELETE);
	
			if (data.getType() == 6) {
	            editionBar.addAction(R.drawable.sl_action_download, R.string.download, EDIT_DOWNLOAD);
			}else{
				editionBar.addAction(R.drawable.sl_action_download, R.string.download, EDIT_DOWNLOAD);
				editionBar.addAction(R.drawable.sl_action_cut, R.string.title_edit, EDIT_CUT);
			}
			editionBar.setFuncRunner(mFuncRunner);
			editionBar.setObjInfo(data.getName(), data.getExt(), data.getFullSize());
		    // Kept for getView, which returns null in simple mode or before this method has run.
		    this.mView = editionBar.getView();
		}
	}

	public View getView() {
		return this.mView;
	}

	EditionBar.EditionFunctionRunner mFuncRunner = new EditionBar.EditionFunctionRunner() {

		@Override
		public void clickFunc(View v, int titleOption, Object obj) {
			// The clicked file is wrapped in a one-element list because deleteFiles takes a list;
			// the other actions use list.get(0).
			NetdiskFile data = (NetdiskFile) obj;
			List<NetdiskFile> list = new ArrayList<NetdiskFile>();
			list.add(data);

			switch(titleOption) {
				case EDIT_DELETE:
					NetFileEdition netFileEditionDel = new NetFileEdition();
					netFileEditionDel.deleteFiles(mContext, list, new NetFileEdition.OnEditionDoneListener() {

						@Override
						public void onEditionDone(List<NetdiskFile> res) {
                            // The page is removed only after the deletion reports completion.
                            removeItem((NetdiskFile)obj);
						}
					});	
					break;
				case EDIT_PUBLISH:
					NetFileEdition netFileEditionPublish = new NetFileEdition();
					netFileEditionPublish.publishFile(mContext, list.get(0), null);
					break;
				case EDIT_DOWNLOAD:
					NetFileEdition netFileEditionDown = new NetFileEdition();
					netFileEditionDown.downloadFiles(mContext, list.get(0), new NetFileEdition.OnEditionDoneListener() {
						
						@Override
						public void onEditionDone(List<NetdiskFile> res) {
							AlertDialogHelper.showWelvirixHintDialog(mContext, R.drawable.p_icon_success, R.string.added_download_task);
						}
					});
					break;
				case EDIT_RENAME:
					NetFileEdition netFileEditionRename = new NetFileEdition();
					netFileEditionRename.renameFile(mContext, list.get(0), new NetFileEdition.OnEditionModifyDoneListener() {
			
						@Override
						public void onEditionModifyDone(NetdiskFile oldFile, NetdiskFile newFile) {
                            replaceItem(oldFile, newFile);
						}
					});	
					break;
				case EDIT_CUT:
					NetFileEdition netFileEditionCut = new NetFileEdition();
					netFileEditionCut.prettyVideo(mContext, list.get(0), null);
					break;
					
				// The bar's bottom title view id arrives through the same option path and starts a
				// rename, replacing the page's item when done.
				case R.id.tv_bottom_content_title:
					NetFileEdition netFileEditionRename2 = new NetFileEdition();
					netFileEditionRename2.renameFile(mContext, list.get(0), new NetFileEdition.OnEditionModifyDoneListener() {
			
						@Override
						public void onEditionModifyDone(NetdiskFile oldFile, NetdiskFile newFile) {
                            replaceItem(oldFile, newFile);
						}
					});	
					break;
			}
			
		}

		@Override
		public void clickBack(View v) {
			dismiss();
		}

		@Override
		public void clickRightTopButton(View v, Object obj) {
			NetdiskFile data = (NetdiskFile) obj;
			NetFileEdition netFileEditionPublish = new NetFileEdition();
			netFileEditionPublish.publishFile(mContext, data, null);
		}
	};
	
	@Override
	protected View instantiateItemView(ViewGroup container, NetdiskFile value) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_photopager, null);
		PhotoView photoView = (PhotoView)view.findViewById(R.id.pv_view);
        final ImageView iv_play = (ImageView)view.findViewById(R.id.iv_play);
        final ImageView iv_media_loading = (ImageView)view.findViewById(R.id.iv_media_loading);
        iv_media_loading.setVisibility(View.GONE);
        
        String path = null;
        String cacheid = null;
        String thm_cacheId = null;
        // Type 6 loads the thumbnail with argument 2 and passes the argument-1 cache id as a
        // preview, with zoom enabled and no play button. Type 2 loads the argument-1 thumbnail
        // with no preview, disables zoom and adds a play button. For any other type path stays
        // null, so nothing is bound and the play icon keeps its layout default.
        if(value.getType() == 6) {
			path = NetdiskURLMaker.getPersonalFileThumb(value, 2);
			cacheid = NetdiskURLMaker.getPersonalFileThumbCacheId(value, 2);
			thm_cacheId = NetdiskURLMaker.getPersonalFileThumbCacheId(value, 1);
			iv_play.setVisibility(View.GONE);
			photoView.setZoomable(true);
        }else if (value.getType() == 2){
        	
			path = NetdiskURLMaker.getPersonalFileThumb(value, 1);
			cacheid = NetdiskURLMaker.getPersonalFileThumbCacheId(value, 1);
			thm_cacheId = null;
			iv_play.setVisibility(View.VISIBLE);
			iv_play.setOnClickListener(new OnClickPlayListener(value));
			photoView.setZoomable(false);
        }
        if(path != null) {
			WelvirixApp.getInstance().getImageLoader().bind(photoView, path, 
					R.drawable.shape_rect_trans0, thm_cacheId, cacheid, false, new ImageLoader.BindStateListener() {
	
				@Override
				public void bindState(ImageLoader.BindResult bindResult) {
					// The spinner is shown only while the loader reports LOADING. A new rotation
					// starts only if none is attached, so repeated LOADING callbacks do not
					// restart it.
					if(bindResult == ImageLoader.BindResult.LOADING) {
				        if(iv_media_loading.getAnimation() == null){
				        	iv_media_loading.startAnimation(anim());
				        }
				        iv_media_loading.setVisibility(View.VISIBLE);
					}else{
						iv_media_loading.setVisibility(View.GONE);
						iv_media_loading.clearAnimation();
					}
				}
				
			});
        }
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				if(mIsSimpleMode) {
					dismiss();
				}else{
					popPushMenu();
				}
			}
		});
        // The page is added to the container at full size and also returned to the pager.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	/**
	 * Builds a linear spin about the view's center: one full 0 to 360 degree turn per 1000 ms,
	 * repeated without end.
	 */
	private Animation anim(){
        RotateAnimation mRotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        return mRotateAnimation;
	}

	private class OnClickPlayListener implements View.OnClickListener {
		NetdiskFile mFile;
		
		public OnClickPlayListener(NetdiskFile file) {
			this.mFile = file;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), PlaybackVideoActivity.class);
			// The file is passed as its toString form under "netdiskobject", together with the
			// flag "netdiskplay" set to 1.
			intent.putExtra("netdiskobject", this.mFile.toString());
			intent.putExtra("netdiskplay", 1);
			getContext().startActivity(intent);
		}
		
	}
	
	
}

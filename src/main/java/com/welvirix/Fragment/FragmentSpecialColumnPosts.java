/*
 * Shows the posts of one special column, with a banner header and a title bar that only has a back
 * arrow. setOID and setTitle need to be called before CreateListBar and CreateTitleBar run,
 * because those read objectID and title once. Edit-menu requests go to an optional
 * FragmentUserPosts.PopupEditMenu handler and are dropped if none is set.
 */
package com.welvirix.Fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.PostBaseListBar;
import com.welvirix.bar.SpecialColumnListBar;
import com.welvirix.bar.TitleBar;
import com.welvirix.bar.VideoPlayerBar;
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.Post;
import com.perfectmemory.camera.R;

public class FragmentSpecialColumnPosts extends FragmentBasePost {

	private SpecialColumnListBar mPostListBar;
	private TitleBar mTitleBar;
	private FragmentUserPosts.PopupEditMenu mPopupEditMenuIf;

	private String title;

	private View mHeadContentView;

	private ViewHolder mViewHolder;

	public void setTitle(String str) {
		title = str;
	}

	public void setPopupEditMenu(FragmentUserPosts.PopupEditMenu ls) {
		mPopupEditMenuIf = ls;
	}

	/**
	 * Holds the banner ImageView found in the header layout; it is stored as the header view's
	 * tag.
	 */
	protected class ViewHolder {
		ImageView iv_special_column_banner;
	}

	/**
	 * Option 0 is the left back arrow and closes the hosting activity; any other option is
	 * ignored.
	 */
	TitleBar.TitleFunctionRunner runner = new TitleBar.TitleFunctionRunner() {

		@Override
		public void clickFunc(View v, int option) {
			switch (option) {
			// left icon: back
			case 0:
				getActivity().finish();
				break;
			}
		}
	};

	private int objectID;

	@Override
	PostBaseListBar CreateListBar() {
		mPostListBar = new SpecialColumnListBar(getActivity());
		mPostListBar.shouldShowHeaderView(false);

		mPostListBar.setOID(objectID);

		// The header is inflated once and the same view is returned on later calls. The banner
		// image is bound again on each call from a URL built from objectID. That URL plus
		// "SpecialColumn" is passed as a second string argument, and p_special_column_banner is
		// passed as the drawable.
		mPostListBar.addHeaderView(new BaseFunctionAdapter.OnGetViewListener() {

			@Override
			public View onGetView(int position, View convertView,
					ViewGroup parent) {

				if (mHeadContentView == null) {
					mViewHolder = new ViewHolder();
					mHeadContentView = LayoutInflater.from(getActivity())
							.inflate(R.layout.header_special_column_banner,
									null);

					mViewHolder.iv_special_column_banner = (ImageView) mHeadContentView
							.findViewById(R.id.iv_special_column_banner);

					mHeadContentView.setTag(mViewHolder);
				} else {
					mViewHolder = (ViewHolder) mHeadContentView.getTag();
				}
				
				WelvirixApp.getInstance().getImageLoader().bind(null, mViewHolder.iv_special_column_banner,
						NetdiskURLMaker.getSpecialColumnImage(""
								+ objectID),
						R.drawable.p_special_column_banner, -1, -1, NetdiskURLMaker.getSpecialColumnImage(""
								+ objectID) + "SpecialColumn", false, true);

				return mHeadContentView;
			}

		});

		return mPostListBar;
	}

	@Override
	TitleBar CreateTitleBar() {
		mTitleBar = new TitleBar(getActivity());
		mTitleBar.setTitleBarRunner(runner);
		mTitleBar.setLeftIconRes(R.drawable.p_arrow_left);
		// INVISIBLE hides the right title but keeps its space in the layout.
		mTitleBar.getRightTitle().setVisibility(View.INVISIBLE);
		mTitleBar.setTitle(title, false);
		return mTitleBar;
	}

	public void setOID(int id) {
		objectID = id;
	}

	@Override
	VideoPlayerBar createVideoPlayerBar() {

		VideoPlayerBar mVideoPlayerBar = new VideoPlayerBar(getActivity(),
				0);
		return mVideoPlayerBar;
	}

	/**
	 * mPostListBar is only assigned in CreateListBar, so this call needs the list bar to have been
	 * created.
	 */
	public void removeData(Post source) {

		mPostListBar.removeData(source);

	}

	@Override
	void popupEditMenu(View view, Post item) {
		if (mPopupEditMenuIf != null)
			mPopupEditMenuIf.onPopupEditMenu(view, item);
	}

}

/*
 * Shows a post's comments as a paged list, 30 per page. absLoadData turns the base list's offset
 * into a page number and fetches that page through the app's NetDiskController for the current
 * post id. It then hands the comments back to the base list at the page's first offset.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.CommentAdapter;
import com.welvirix.app.WelvirixApp;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.PostComment;
import com.perfectmemory.camera.R;

import java.util.List;

public class CommentListBar extends ListBar<PostComment> {
	public static final int PAGE_SIZE = 30;
	
	protected CommentAdapter mAdapter;
	
	/**
	 * Post whose comments are fetched; setCurPostId affects only later loads.
	 */
	private int mPostId;
	
	public void setPostFuncListner(CommentAdapter.OnFuncClickListener ls) {
		mAdapter.setOnFuncClickListener(ls);
	}
	
	public void setCurPostId(int postId) {
		mPostId = postId;
	}
	
	NetDiskController mNetdisk;
	public CommentListBar(Context ct, int postId) {
		super(ct, 0);
		mPostId = postId;
		mNetdisk = WelvirixApp.getInstance().getNetdiskController();
		mAdapter = new CommentAdapter(ct);
		setListAdapter(mAdapter);
		mAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				return initLoadingMoreUi(convertView);
			}
		});
	}
	
	public void cleanView(){
		if(mAdapter!=null)
			mAdapter.clearView();
	}
	
	/**
	 * Removes a cached result from the controller, then clears the loaded rows.
	 */
	public void cleanListCache(){
		mNetdisk.removeCache(40);
		clearData();
	}
	
	public void cleanData(){
		super.clearData();
	}
	
	@Override
	protected void absLoadData(final int offset) {
		// Any offset inside a page maps to that page, e.g. offset 45 asks for page 2 and the
		// result is placed from offset 30, so the whole page is delivered again.
		final int page = offset/PAGE_SIZE+1;
		mNetdisk.fetchPostCommentList(""+mPostId, page, PAGE_SIZE, new NetDiskController.OnFetchPostCommentListListener() {
			
			@Override
			public void onFetchPostCommentList(int code, List<PostComment> commentList,
					int total) {
				onFetchData(code, commentList, (page-1)*PAGE_SIZE, total, null);
			}
		});
		
	}

	/**
	 * Finds the comment with equals among the loaded rows and scrolls only when it is present.
	 */
	public void setSelection(PostComment item) {
		List<PostComment> datas = getAllData();
		int index = datas.indexOf(item);
		if(index>=0){
			setSelection(index);
		}
	}
	
	private View initLoadingMoreUi(View convertView){
      if (convertView == null) {
          convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
          TextView tv_loading_more = (TextView) convertView.findViewById(R.id.tv_loading_more);
          String items_loading = mContext.getString(R.string.loading);
          tv_loading_more.setText(items_loading);
      }
    return convertView;
	}
}

/*
 * Lists Friend entries for a ranking view on top of ListBar: the constructor installs a
 * RankListAdapter whose loading-more row comes from initLoadingMoreUi, and each load asks the
 * netdisk controller for a top user list and passes the reply straight to onFetchData. setFileName
 * swaps in a name list and an illustration map on the adapter, then reloads everything.
 */
package com.welvirix.bar;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.RankListAdapter;
import com.welvirix.app.WelvirixApp;
import com.midenor.cloud.ctrl.CloudController;
import com.midenor.netdisk.ctrl.NetDiskController;
import com.midenor.netdisk.model.Friend;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankListBar extends ListBar<Friend>{
	private static final int PAGE_SIZE = 30;
	private OnGetItemClickListener mOnGetDataListener;
	HashMap<String,ArrayList<File>> map = new HashMap<String,ArrayList<File>>();
	
	static final String SELECTION = "(" + MediaStore.Images.Media.SIZE + " > 10000)";
    static final String[] PROJECTION = {MediaStore.Images.Media.DATA};
	ArrayList<String> fileName = new ArrayList<String>();
	File folder;
	
	CloudController mCloud = WelvirixApp.getInstance().getCloudController();
	protected RankListAdapter mAdapter;
	ArrayList<File> list;
	
	public RankListBar(Context ct) {
		super(ct, 0);
        mAdapter = new RankListAdapter(ct);
        setListAdapter(mAdapter);
		mAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
			
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				return initLoadingMoreUi(convertView);
			}
		});
	}
	
	public void setOnGetItemClickListener(OnGetItemClickListener ls) {
		mOnGetDataListener = ls;
	}
	/**
	 * 设置功能点击监听接口
	 * @param ls
	 */
	public void setPostFuncListner(RankListAdapter.OnFuncClickListener ls) {
		mAdapter.setOnFuncClickListener(ls);
	}

	public void cleanListCache() {
	}
	
	
	@Override
	protected void absLoadData(int offset) {
		WelvirixApp.getInstance().getNetdiskController().findTopUserList(20, new NetDiskController.OnFetchFriendListListener() {
			
			@Override
			public void onFetchFriendList(int code, List<Friend> list, int totalRecords) {
				onFetchData(code, list, 0, totalRecords, null);
			}
		});
	}
	
	
	/**
	 * @return fileName;
	 */
	public ArrayList<String> getFileName() {
		return fileName;
	}
	/**
	 * @param fileName: 设置文件名列表及对应文件
	 */
	public void setFileName(ArrayList<String> fileName,HashMap<String,ArrayList<File>> illustrations) {
		// The names and the adapter's file map are both updated before refreshAllData runs, so the
		// reload sees the new pair together.
		this.fileName = fileName;
		this.mAdapter.setFiles(illustrations);
		refreshAllData();
	}
	
	public interface OnGetItemClickListener {
		void getData(String data);
	}
	
	/**
	 * Inflates and labels the row only when there is no recycled view; a recycled convertView is
	 * returned as is, keeping the text set when it was first inflated.
	 */
	private View initLoadingMoreUi(View convertView) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
			TextView tv_loading_more = (TextView)convertView.findViewById(R.id.tv_loading_more);
			String items_loading = mContext.getString(R.string.loading);
			tv_loading_more.setText(items_loading);
		}
		return convertView;
		
	}
	
}

/*
 * Lists file name strings: absLoadData publishes the whole fileName list as one page at offset 0,
 * setFileName replaces that list and the adapter's file map and reloads, and item clicks from
 * MediaFileAdapter go to the OnGetItemClickListener when one is set. Helpers build a folder
 * listing with a parent entry and filter names by media extension.
 */
package com.welvirix.bar;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.MediaFileAdapter;
import com.welvirix.app.WelvirixApp;
import com.midenor.cloud.ctrl.CloudController;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RootMediaFileManagerBar extends ListBar<String>{
	private static final int PAGE_SIZE = 30;
	private OnGetItemClickListener mOnGetDataListener;
	HashMap<String,ArrayList<File>> map = new HashMap<String,ArrayList<File>>();
	
	static final String SELECTION = "(" + MediaStore.Images.Media.SIZE + " > 10000)";
    static final String[] PROJECTION = {MediaStore.Images.Media.DATA};
	ArrayList<String> fileName = new ArrayList<String>();
	File folder;
	
	CloudController mCloud = WelvirixApp.getInstance().getCloudController();
	protected MediaFileAdapter mAdapter;
	ArrayList<File> list;
	
	public RootMediaFileManagerBar(Context ct) {
		super(ct, 0);
        mAdapter = new MediaFileAdapter(ct);
        setListAdapter(mAdapter);
		mAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
			
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				return initLoadingMoreUi(convertView);
			}
		});
		// Clicks are dropped while no listener is registered, so setOnGetItemClickListener may be
		// called before or after construction.
		mAdapter.setOnFuncClickListener(new MediaFileAdapter.OnFuncClickListener() {
			
			@Override
			public void onClickIitem(String file) {
				if (mOnGetDataListener != null) {
					mOnGetDataListener.getData(file);
				}
			}
		});
		
	}
	
	public void setOnGetItemClickListener(OnGetItemClickListener ls) {
		mOnGetDataListener = ls;
	}

	public void cleanListCache() {
	}
	
	
	@Override
	protected void absLoadData(int offset) {
		// Every load, whatever the offset, reports the full list with code 1 and its size as the
		// total.
		onFetchData(1, fileName, 0, fileName.size(), null);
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
		this.fileName = fileName;
		this.mAdapter.setFiles(illustrations);
		refreshAllData();
	}
	
	public interface OnGetItemClickListener {
		void getData(String data);
	}
	
	private View initLoadingMoreUi(View convertView) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
			TextView tv_loading_more = (TextView)convertView.findViewById(R.id.tv_loading_more);
			String items_loading = mContext.getString(R.string.loading);
			tv_loading_more.setText(items_loading);
		}
		return convertView;
		
	}
	
	private ArrayList<File> initData(File folder) {
		// Root is detected by a null parent; any other folder gets its parent as the first entry,
		// ahead of the filtered children.
		boolean isRoot = (folder.getParent() == null);
		ArrayList<File> files = new ArrayList<File>();
		if (!isRoot) {
			files.add(folder.getParentFile());
		}
		// listFiles returns null for a non-directory or an I/O error; the list then holds only the
		// parent entry, if any.
		File[] filterFiles = folder.listFiles();

		if (null != filterFiles && filterFiles.length > 0) {
			for (File file : filterFiles) {
				if (isSupportFileType(file.getName()))
					files.add(file);
			}
		}

		return files;
	}
	
	private boolean isSupportFileType(String filePath) {
		String matchPath;
		if (null != filePath) {
			// matches needs the whole name to fit, so the extension must come last: "IMG.JPG"
			// lowercases to "img.jpg" and passes, while "a.jpeg" or "clip.mp4.tmp" fail. A null
			// name returns false.
			matchPath = filePath.toLowerCase(Locale.getDefault());
			if (matchPath.matches(".*\\.mp4") || matchPath.matches(".*\\.jpg") || matchPath.matches(".*\\.png")
					|| matchPath.matches(".*\\.mov") || matchPath.matches(".*\\.bmp")) {
				return true;
			}
			
		}
		return false;
	}
	
	private boolean isSameFile(String name) {
		// Linear equals scan over fileName; name must be non-null, since name.equals is called on
		// it.
		for (int i = 0; i < fileName.size(); i++) {
			if (name.equals(fileName.get(i))) {
				return true;
			}
		}
		return false;
	}
	
}

/*
 * Shows a list of file-name strings whose content is pushed in from outside. absLoadData always
 * reports an empty batch, while setFileName replaces the names, gives the adapter a map of name to
 * files and refreshes the list. Helpers list a folder's media files with a parent entry first,
 * check file extensions, build a loading-more row, and test whether a path is already among the
 * names.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvirix.adapter.MediaFileAdapter;
import com.welvirix.app.WelvirixApp;
import com.midenor.cloud.ctrl.CloudController;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class WifiDirectBar extends ListBar<String> {
    private OnGetItemClickListener mOnGetDataListener;
    File folder;

    ArrayList<File> list;
    HashMap<String, ArrayList<File>> map = new HashMap<String, ArrayList<File>>();
    ArrayList<String> fileName = new ArrayList<String>();
    static final String[] PROJECTION = new String[]{
        "_data",
    };
    static final String SELECTION = "(_size > 10000)";

    CloudController mCloud = WelvirixApp.getInstance().getCloudController();
    protected MediaFileAdapter mAdapter;
    private static final int PAGE_SIZE = 30;


    public WifiDirectBar(Context ct) {
        super(ct, 0);
        mAdapter = new MediaFileAdapter(ct);
        setListAdapter(mAdapter);
    }


    public void setOnGetItemClickListener(OnGetItemClickListener ls) {
        this.mOnGetDataListener = ls;
    }

    public interface OnGetItemClickListener {
        void getData(String path);
    }

    @Override
    protected void absLoadData(int offset) {
        // Every load yields zero rows, so the list shows content only after setFileName supplies
        // it.
        onFetchData(1, new ArrayList<String>(), 0, 0, null);
    }

    public void cleanListCache() {
    }

    public ArrayList<String> getFileName() {
        return fileName;
    }

    /**
     * Keeps the caller's list itself, not a copy of it, and passes the map to the adapter before
     * refreshAllData redraws with both.
     */
    public void setFileName(ArrayList<String> fileName, HashMap<String, ArrayList<File>> mapList) {
        this.fileName = fileName;
        mAdapter.setFiles(mapList);

        refreshAllData();
    }

    /**
     * Reuses the view it is given and inflates the loading row only when that view is null.
     */
    private View initLoadingMoreUi(View v) {
        View view = v;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);

            TextView tv_loading_more = (TextView) view.findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
        }
        return view;
    }

    /**
     * When the folder has a parent, that parent comes first as the entry for going up. For
     * example, a folder holding a.MP4 and b.txt gives [its parent, a.MP4]. If listFiles returns
     * null, for example because the path cannot be read, only the parent entry is returned.
     */
    private ArrayList<File> initData(File folder) {
        boolean root = folder.getParent() == null ? true : false;

        ArrayList<File> files = new ArrayList<File>();
        if (!root) {
            files.add(folder.getParentFile());
        }

        File[] filterFiles = folder.listFiles();
        if (filterFiles != null && filterFiles.length > 0) {
            for (File file : filterFiles) {
                if (isSupportFileType(file.getName())) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    private boolean isSupportFileType(final String filePath) {
        boolean result = false;
        if (filePath != null) {
            String matchPath = filePath.toLowerCase(Locale.getDefault());
            // The check ignores case, and each pattern must match the whole name. So "Clip.MOV"
            // passes, but "clip.mp4.tmp" does not.
            if (matchPath.matches(".*\\.mp4") || matchPath.matches(".*\\.jpg") || matchPath.matches(".*\\.png") ||
                    matchPath.matches(".*\\.mov") || matchPath.matches(".*\\.bmp")) {
                result = true;

            }
        }
        return result;
    }

    /**
     * Checks for an exact string match against each entry in fileName, one by one, and stops at
     * the first match.
     */
    private boolean isSameFile(String filePath) {
        boolean result = false;
        for (int i = 0; i < fileName.size(); i++) {
            if (filePath.equals(fileName.get(i)))
                return true;
        }
        return result;
    }


}

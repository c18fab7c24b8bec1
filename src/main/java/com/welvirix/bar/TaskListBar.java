/*
 * Shows either the finished or the unfinished transfer tasks of a TaskManager in a single list.
 * absLoadData reads the whole set synchronously and reports it as one successful page. The
 * adapter's loading-more row comes from initLoadingMoreUi.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.TaskAdapter;
import com.welvirix.uihelper.DefaultListAsyncHelperReverse;
import com.perfectmemory.camera.R;
import com.galdetec.download.services.TaskManager;
import com.galdetec.download.sqlite.TaskData;

import java.util.List;

public class TaskListBar extends ListBar<TaskData> {

    private static final int PAGE_SIZE = 30;

    protected TaskAdapter mAdapter;

    private TaskManager mTaskManager;

    /**
     * Passed to getTaskDatas to choose which task set this bar lists; it is fixed at construction.
     */
    private boolean mIsFinishTask;

    public void setPostFuncListner(TaskAdapter.OnFuncClickListener ls) {
        mAdapter.setOnFuncClickListener(ls);
    }

    public TaskListBar(Context ct, TaskManager taskManager, boolean isFinishTask) {
        super(ct, 0);
        mTaskManager = taskManager;
        mIsFinishTask = isFinishTask;
        mAdapter = new TaskAdapter(ct);
        setListAdapter(mAdapter);
        mAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {
            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return initLoadingMoreUi(convertView);
            }

        });
        // Replaces the list's async helper with DefaultListAsyncHelperReverse.
        setAsyncHelper(new DefaultListAsyncHelperReverse(ct));
    }

    @Override
    protected void absLoadData(final int offset) {
        // The offset is ignored: every call reports the full task list at 0 with its size as the
        // total and code 1. For example, 4 tasks load as rows 0 to 3 with a total of 4.
        List<TaskData> taskList = mTaskManager.getTaskDatas(mIsFinishTask);
        onFetchData(1, taskList, 0, taskList.size(), null);
    }

    private View initLoadingMoreUi(View convertView) {
        // Only a fresh view is inflated and given the loading text; a recycled view is returned
        // unchanged.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
            TextView tv_loading_more = (TextView) convertView.findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
        }
        return convertView;
    }

}

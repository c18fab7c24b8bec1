/*
 * Builds a grouped task list in which the tasks from getTaskDatas(false) come first, then those
 * from getTaskDatas(true), with a header above each group. absLoadRealData merges the two into
 * taskList and sets position, the index where the finish header belongs. genUiList then walks the
 * list and inserts headers at index 0 and at position. When setTaskID has named a task, the load
 * moves that task's status-8 entry to the index of its other entry and tells the adapter. The
 * adapter's animation callback then clears the id and reloads.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvirix.adapter.TaskAdapter1;
import com.midenor.util.FileUtil;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;
import com.galdetec.download.services.TaskManager;
import com.galdetec.download.sqlite.TaskData;

import java.util.ArrayList;
import java.util.List;

public class TaskListBar1 extends GroupListBar<TaskData> {

    private static final int PAGE_SIZE = 30;

    public static final int DIALOG_TYPE_UPLOADLIST = 0;

    public static final int DIALOG_TYPE_DOWNLOADLIST = 1;

    protected TaskAdapter1 mAdapter;

    private TaskManager mTaskManager;

    /**
     * 0, the same value as DIALOG_TYPE_UPLOADLIST, selects the upload header text; any other value
     * selects the download header.
     */
    private int taskType;

    List<TaskData> taskList = new ArrayList<TaskData>();

    /**
     * -1 means no task is being moved; any other id is looked up on the next absLoadRealData.
     */
    private long taskId = -1;

    List<TaskData> tempList = new ArrayList<TaskData>();

    List<TaskData> tempRunningList = new ArrayList<TaskData>();

    List<TaskData> tempFinishedingList = new ArrayList<TaskData>();

    /**
     * startP and endP are the last indices in taskList of the chosen task's entry without and with
     * status 8; each is -1 when not found.
     */
    int startP = -1;

    int endP = -1;

    /**
     * Index in the list given to genUiList at which the finish header is inserted.
     */
    private int position;

    public TaskListBar1(Context ct, TaskManager taskManager, int taskType) {
        super(ct, new TaskAdapter1(ct, taskType));
        mTaskManager = taskManager;
        this.taskType = taskType;
        if (getAdapter() != null) {
            ((TaskAdapter1)getAdapter()).setOnAnimListener(new TaskAdapter1.OnAnimListener() {
                @Override
                public void onPosition(int positon) {
                    endP = -1;
                    taskId = -1;
                    refreshAllData();
                }

            });
        }
    }

    public void setPostFuncListner(TaskAdapter1.OnFuncClickListener ls) {
        if (getAdapter() != null) {
            ((TaskAdapter1)getAdapter()).setOnFuncClickListener(ls);
        }
    }

    public void notifyRefresh() {
        if (getAdapter() != null)
            ((TaskAdapter1)getAdapter()).notifyDataSetChanged();
    }

    public void setTaskID(long taskid) {
        taskId = taskid;
    }

    private View initLoadingMoreUi(View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loading_more, null);
            TextView tv_loading_more = (TextView) convertView.findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
        }
        return convertView;
    }

    @Override
    protected void absLoadRealData(int cur_page, int page_size) {
        List<TaskData> taskListRunning = new ArrayList<TaskData>();
        List<TaskData> taskListFinished = new ArrayList<TaskData>();
        taskList.clear();
        taskListFinished = mTaskManager.getTaskDatas(true);
        taskListRunning = mTaskManager.getTaskDatas(false);
        // Running tasks are appended before finished ones, so indices below taskListRunning.size()
        // hold the running tasks.
        taskList.addAll(taskListRunning);
        taskList.addAll(taskListFinished);

        if (taskId != -1) {
            startP = -1;
            endP = -1;
            // Neither loop breaks, so with duplicate ids the last matching index wins.
            for (int i = 0; i < taskList.size(); i++) {
                if (taskId == taskList.get(i).get_id() && taskList.get(i).getStatus() != 8) {
                    startP = i;
                }
            }
            for (int n = 0; n < taskList.size(); n++) {
                if (taskId == taskList.get(n).get_id() && taskList.get(n).getStatus() == 8) {
                    endP = n;
                }
            }
            // Example: with 3 running and 2 finished tasks, the task's entry at index 1 and its
            // status-8 entry at 4, the entry is removed from 4 and inserted at 1, pushing the
            // other entry to 2. position then becomes 4, so the header follows the four leading
            // rows.
            if (startP != -1 && endP != -1) {
                // move the finished entry of the task to its running position
                TaskData startData = taskList.remove(endP);
                taskList.add(startP, startData);
                position = taskListRunning.size() + 1;
                ((TaskAdapter1)getAdapter()).setTaskId(taskId, taskList, startP, endP,
                        taskListRunning.size(), taskListFinished.size());
                onFetchRealData(1, taskList, cur_page, taskList.size());
            } else {
                // Without both entries nothing moves, and the header goes straight after the
                // running tasks.
                position = taskListRunning.size();
                onFetchRealData(1, taskList, cur_page, taskList.size());
            }
        } else {
            position = taskListRunning.size();
            onFetchRealData(1, taskList, cur_page, taskList.size());
        }

    }

    @Override
    public List<GroupViewItem> genUiList(final List<TaskData> list) {
        final List<GroupViewItem> newList = new ArrayList<GroupViewItem>();
        GroupViewItem viewItem = null;
        GroupViewItem curViewItemStacks = null;

        // With no tasks, both headers are still emitted, so the empty groups stay visible; the
        // download header here includes FileUtil.getDownloadPath().
        if (list.size() == 0) {
            viewItem = new GroupViewItem();
            viewItem.type = 1;
            if (taskType == 0) {
                viewItem.date = mContext.getString(R.string.upload);
            } else {
                viewItem.date = mContext.getString(R.string.download) + "  "
                        + FileUtil.getDownloadPath();
            }
            newList.add(viewItem);

            viewItem = new GroupViewItem();
            viewItem.type = 1;
            viewItem.date = mContext.getString(R.string.finish_task);
            newList.add(viewItem);
        } else {
            for (int i = 0; i < list.size(); i++) {

                TaskData org_item = list.get(i);
                // Headers are added only at index 0 and at position. curViewItemStacks holds an
                // item wrapper that must be emitted after any header added at that index.
                if (i == 0 || i == position) {
                    // Flushes the item held from the previous index ahead of the finish header.
                    // With 3 tasks and position 1, this puts task 0 before that header.
                    if (curViewItemStacks != null && position - (i - 1) > 0) {
                        newList.add(curViewItemStacks);
                        curViewItemStacks = null;
                    }
                    if (i == 0) {
                        viewItem = new GroupViewItem();
                        viewItem.type = 1;
                        if (taskType == 0) {
                            viewItem.date = mContext.getString(R.string.upload);
                        } else {
                            // In the non-empty case the download header gets a fixed suffix rather
                            // than the download path.
                            viewItem.date = mContext.getString(R.string.download) + "/Parashoot";
                        }

                        newList.add(viewItem);
                    }
                    // A single running task is emitted at once. If it were held in
                    // curViewItemStacks, it would be added only after the loop, behind the finish
                    // header added there.
                    if (position == 1 && list.size() == 1) {
                        curViewItemStacks = new GroupViewItem(org_item);
                        newList.add(curViewItemStacks);
                        curViewItemStacks = null;
                        org_item = null;
                    }
                    if (i == position) {
                        viewItem = new GroupViewItem();
                        viewItem.type = 1;
                        viewItem.date = mContext.getString(R.string.finish_task);
                        newList.add(viewItem);
                    }
                    if (curViewItemStacks != null) {
                        newList.add(curViewItemStacks);
                        curViewItemStacks = null;
                    }
                    if (org_item != null) {
                        curViewItemStacks = new GroupViewItem(org_item);
                    }
                    if (i == 0 && position == 0) {
                    }
                } else {
                    // At other indices the held item is flushed first, and the current item is
                    // then added directly.
                    if (curViewItemStacks != null) {
                        newList.add(curViewItemStacks);
                    }
                    if (org_item != null) {
                        curViewItemStacks = new GroupViewItem(org_item);
                        newList.add(curViewItemStacks);
                        curViewItemStacks = null;
                    }
                }
            }
            // When every task is running, position equals the size and no index reached it, so the
            // finish header goes at the end. For example, 2 running tasks give header, task 0,
            // task 1, finish header.
            if (list.size() - position == 0) {
                viewItem = new GroupViewItem();
                viewItem.type = 1;
                viewItem.date = mContext.getString(R.string.finish_task);
                newList.add(viewItem);
            }
            // Emits the item still held from index position. For example, 3 tasks with position 2
            // end as header, task 0, task 1, finish header, task 2.
            if (curViewItemStacks != null) {
                newList.add(curViewItemStacks);
            }
        }
        return newList;
    }

}

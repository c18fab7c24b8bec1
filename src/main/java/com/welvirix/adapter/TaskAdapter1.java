/*
 * Binds a grouped list of transfer tasks where each GroupViewItem is either a date header (type 1)
 * or a row of tasks taken from its files list. Each row view is an item_netdisk_group layout with
 * an item_task view appended, whose ViewHolder sits in that child's tag; children from index 1 on
 * are task slots, child i showing file i-1. Status decides which of the pending, running, restart
 * and delete buttons appear, and their taps go to an optional OnFuncClickListener. A successful
 * task registered through setTaskId slides out and then back in across two binds, with taskMap
 * holding its stage, animLock blocking overlaps and OnAnimListener told animEndP after each slide.
 */
package com.welvirix.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TaskAdapter1 extends GroupListBaseAdapter {

    final LayoutInflater inflater;

    private OnFuncClickListener mOnFuncClickListener;
    private static final String TAG = "TaskAdapter";

    /**
     * 上传列表
     */
    public static final int DIALOG_TYPE_UPLOADLIST = 0;
    /**
     * 下载列表
     */
    public static final int DIALOG_TYPE_DOWNLOADLIST = 1;

    /**
     * Set by the constructor; decides whether paused and pending tasks show the upload or the
     * download icon, and any value other than DIALOG_TYPE_UPLOADLIST gets the download icon.
     */
    private int taskType = DIALOG_TYPE_UPLOADLIST;

    private Context mContext;

    public void setOnFuncClickListener(OnFuncClickListener ls) {
        mOnFuncClickListener = ls;
    }

    public interface OnFuncClickListener {

        /**
         * pause a task
         */
        void onClickPause(TaskData fileItem);

        /**
         * resume a task
         */
        void onClickResume(TaskData fileItem);

        /**
         * click on a task item
         */
        void onClickItem(TaskData fileItem);

        /**
         * delete a task
         */
        void onClickDelete(TaskData fileItem);
    }

    public TaskAdapter1(Context context, int type) {
        super();
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        taskType = type;
    }

    /**
     * A new view is inflated with the loading text and set as its own tag, so a recycled
     * convertView yields that same view back from getTag.
     */
    private View initLoadingMoreUi(View convertView) {
        View tag;
        if (convertView != null) {
            tag = (View) convertView.getTag();
        } else {
            tag = inflater.inflate(R.layout.item_loading_more_msg, null);
            TextView tv_loading_more = (TextView) tag.findViewById(R.id.tv_loading_more);
            String items_loading = mContext.getString(R.string.loading);
            tv_loading_more.setText(items_loading);
            tag.setTag(tag);
        }
        return tag;
    }

    /**
     * Formats a byte count in B, KB, MB or GB with 1024 as the step and two decimals in the
     * default locale, e.g. 2560 gives 2.50 KB.
     */
    String getSizeStr(long size) {
        float fsize = 0;
        String bit = null;

        if (size < 1024) {
            bit = " B";
            fsize = (float) size;
        } else if (size < 1024 * 1024) {
            bit = " KB";
            fsize = (float) size / 1024.0f;
        } else if (size < 1024 * 1024 * 1024) {
            bit = " MB";
            fsize = (float) size / (1024.0f * 1024.0f);
        } else {
            bit = " GB";
            fsize = (float) size / (1024.0f * 1024.0f * 1024.0f);
        }
        return String.format("%.2f", fsize) + bit;
    }

    /**
     * A new row inflates the group layout and adds one item_task view carrying its ViewHolder as
     * tag; a recycled row only looks up the header views again, since the task view and its holder
     * are already attached.
     */
    @Override
    public View getItemView(View convertView, ViewGroup parent, final GroupViewItem data, FastScrollSectionIndexer mIndexer,
            int position) {
        ViewGroup vp = null;
        TextView tv_group_title;
        View v_devider;
        ViewGroup rl_group;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_netdisk_group, null);
            tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
            v_devider = convertView.findViewById(R.id.v_devider);
            rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);

            vp = (ViewGroup) convertView;
            FontManager.changeFonts(vp);

            ViewHolder viewHolder = new ViewHolder();
            View itemViewGroup = null;
            itemViewGroup = LayoutInflater.from(mContext).inflate(R.layout.item_task, null);
            viewHolder.tv_name = (TextView) itemViewGroup.findViewById(R.id.uploadlist_item_tv_name);
            viewHolder.tv_status = (TextView) itemViewGroup.findViewById(R.id.uploadlist_item_tv_status);
            viewHolder.tv_progress = (TextView) itemViewGroup.findViewById(R.id.tv_uploadlist_item_progress);
            viewHolder.iv_delete = (ImageView) itemViewGroup.findViewById(R.id.iv_uploadlist_item_delete);
            viewHolder.iv_running = (ImageView) itemViewGroup.findViewById(R.id.iv_running);
            viewHolder.iv_restart = (ImageView) itemViewGroup.findViewById(R.id.iv_restart);
            viewHolder.iv_pending = (ImageView) itemViewGroup.findViewById(R.id.iv_pending);
            viewHolder.pb_taskprogress = (ProgressBar) itemViewGroup.findViewById(R.id.pb_taskprogress);
            viewHolder.contentView = convertView;
            viewHolder.iv_shot = (ImageView) itemViewGroup.findViewById(R.id.iv_shot);
            itemViewGroup.setTag(viewHolder);

            // Zero width with weight 1.0 lets a LinearLayout parent size the task view by weight
            // rather than by its own measured width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            itemViewGroup.setLayoutParams(lp);
            vp.addView(itemViewGroup);
        } else {
            vp = (ViewGroup) convertView;
            tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
            rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
            v_devider = convertView.findViewById(R.id.v_devider);
        }

        int i = 0;
        // type 1 is a group header row
        if (1 == data.type) {

            // Header row: every task slot is set GONE and only the group bar with the date and
            // divider is shown.
            for (i = 1; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).setVisibility(View.GONE);
            }
            rl_group.setVisibility(View.VISIBLE);
            rl_group.setBackgroundColor(mContext.getResources().getColor(R.color.gray_de));
            tv_group_title.setTextColor(mContext.getResources().getColor(R.color.gray_7f));
            v_devider.setVisibility(View.VISIBLE);
            tv_group_title.setText(data.date);
        } else {
            for (i = 1; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            // Task row: the group bar is hidden and each slot from index 1 is shown and filled
            // from files[i-1].
            rl_group.setVisibility(View.GONE);
            for (i = 1; i < vp.getChildCount(); i++) {
                View childItemView = vp.getChildAt(i);
                childItemView.setVisibility(View.VISIBLE);
                initFileItemView((ViewHolder) childItemView.getTag(), data, i - 1);
                // A slot animates only when its task has a taskMap entry, which setTaskId adds,
                // and has finished; false slides the row out, true slides it back in. The whole
                // row view is animated, not just the slot.
                if (data.files.size() > 0) {
                    if ((taskMap.get(((TaskData) data.files.get(i - 1)).get_id()) != null)
                            && (DownloadManager.STATUS_SUCCESSFUL == ((TaskData) data.files.get(i - 1)).getStatus())) {
                        if (!taskMap.get(((TaskData) data.files.get(i - 1)).get_id())) {
                            startAnim(convertView, ((TaskData) data.files.get(i - 1)).get_id(), false);
                        } else {
                            startAnim(convertView, ((TaskData) data.files.get(i - 1)).get_id(), true);
                        }
                    }

                }

            }

        }

        return convertView;
    }

    /**
     * Fills one slot from fileView.files[pos]; when pos is past the end of the list the slot is
     * blanked instead, so a row can hold fewer tasks than it has slots.
     */
    private void initFileItemView(ViewHolder viewHolder, final GroupViewItem fileView, int pos) {
        if (fileView.files.size() > pos) {
            final TaskData data = (TaskData) fileView.files.get(pos);
            
            viewHolder.tv_name.setText(data.getTitle());
            viewHolder.pb_taskprogress.setVisibility(View.INVISIBLE);
            viewHolder.tv_progress.setVisibility(View.GONE);

            viewHolder.iv_delete.setVisibility(View.VISIBLE);
            // The size text survives only for status codes the switch does not list; each listed
            // case overwrites it.
            viewHolder.tv_status.setText(getSizeStr(data.getTotal_size()));
            switch (data.getStatus()) {
                // Paused and pending share one layout: the upload or download icon in iv_pending,
                // whose tap resumes the task, plus delete.
                case DownloadManager.STATUS_PAUSED:
                    viewHolder.tv_status.setText(R.string.file_pause);
                    if (taskType == DIALOG_TYPE_UPLOADLIST) {
                        viewHolder.iv_pending.setImageResource(R.drawable.p_task_upload);
                    } else {
                        viewHolder.iv_pending.setImageResource(R.drawable.p_task_download);
                    }

                    viewHolder.iv_delete.setVisibility(View.VISIBLE);
                    viewHolder.iv_pending.setVisibility(View.VISIBLE);
                    viewHolder.iv_running.setVisibility(View.INVISIBLE);
                    viewHolder.iv_restart.setVisibility(View.INVISIBLE);
                    break;
                // Running: iv_running shows the pause icon and pauses on tap, delete is hidden,
                // and progress is bytes_so_far over total_size as a percentage, e.g. 300 of 1200
                // bytes shows 25.0%.
                case DownloadManager.STATUS_RUNNING:
                    if (data.getTotal_size() > 10) {
                        viewHolder.tv_status.setText(getSizeStr(data.getTotal_size()));
                    } else {
                        viewHolder.tv_status.setText("");
                    }
                    viewHolder.pb_taskprogress.setVisibility(View.VISIBLE);
                    viewHolder.tv_progress.setVisibility(View.VISIBLE);
                    viewHolder.iv_pending.setVisibility(View.INVISIBLE);
                    viewHolder.iv_running.setVisibility(View.VISIBLE);
                    viewHolder.iv_restart.setVisibility(View.INVISIBLE);
                    viewHolder.iv_delete.setVisibility(View.INVISIBLE);
                    viewHolder.iv_running.setImageResource(R.drawable.p_task_pause);
                    float progress = 100.0f * data.getBytes_so_far() / data.getTotal_size();
                    viewHolder.pb_taskprogress.setProgress((int) progress);
                    viewHolder.tv_progress.setText(String.format(Locale.getDefault(), "%.1f%%", progress));
                    break;
                // Successful: delete is the only action button left visible.
                case DownloadManager.STATUS_SUCCESSFUL:
                    viewHolder.iv_pending.setVisibility(View.INVISIBLE);
                    viewHolder.iv_running.setVisibility(View.INVISIBLE);
                    viewHolder.iv_restart.setVisibility(View.INVISIBLE);
                    viewHolder.tv_status.setText(R.string.done);

                    viewHolder.iv_delete.setVisibility(View.VISIBLE);
                    break;
                // Failed: iv_restart is shown and, like iv_pending, calls onClickResume.
                case DownloadManager.STATUS_FAILED:
                    viewHolder.tv_status.setText(R.string.stopped);
                    viewHolder.iv_delete.setVisibility(View.VISIBLE);

                    viewHolder.iv_pending.setVisibility(View.INVISIBLE);
                    viewHolder.iv_running.setVisibility(View.INVISIBLE);
                    viewHolder.iv_restart.setVisibility(View.VISIBLE);
                    break;
                case DownloadManager.STATUS_PENDING:
                    viewHolder.tv_status.setText(R.string.file_pending);
                    if (taskType == DIALOG_TYPE_UPLOADLIST) {
                        viewHolder.iv_pending.setImageResource(R.drawable.p_task_upload);
                    } else {
                        viewHolder.iv_pending.setImageResource(R.drawable.p_task_download);
                    }
                    viewHolder.iv_delete.setVisibility(View.VISIBLE);
                    viewHolder.iv_pending.setVisibility(View.VISIBLE);
                    viewHolder.iv_running.setVisibility(View.INVISIBLE);
                    viewHolder.iv_restart.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

            // The thumbnail is requested from the app-wide image loader with this adapter as the
            // first argument and the URI plus .task3 as a second key.
            WelvirixApp
                    .getInstance()
                    .getImageLoader()
                    .bind(this, viewHolder.iv_shot, data.getLocal_uri(), R.drawable.shape_rect_white_edge_rad4, 320, 320, 4,
                            data.getLocal_uri() + ".task3", true, true);

            // Listeners are set anew on every bind so they capture this slot's current task rather
            // than an earlier one.
            viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnFuncClickListener != null) {
                        mOnFuncClickListener.onClickDelete(data);
                    }

                }
            });

            viewHolder.iv_running.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnFuncClickListener != null) {
                        mOnFuncClickListener.onClickPause(data);
                    }

                }
            });

            viewHolder.iv_pending.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnFuncClickListener != null) {
                        mOnFuncClickListener.onClickResume(data);
                    }

                }
            });

            viewHolder.iv_restart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnFuncClickListener != null) {
                        mOnFuncClickListener.onClickResume(data);
                    }

                }
            });

            // contentView is the outer row view set in getItemView, so a tap on the row reports
            // the task bound here.
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnFuncClickListener != null) {
                        mOnFuncClickListener.onClickItem(data);
                    }
                }
            });
        } else {
            // No task for this slot: texts are cleared, delete is hidden and the thumbnail is
            // replaced by the home_bg colour.
            viewHolder.tv_name.setText("");
            viewHolder.tv_status.setText("");
            viewHolder.tv_progress.setText("");
            viewHolder.tv_name.setText("");
            viewHolder.tv_status.setText("");
            viewHolder.iv_delete.setVisibility(View.GONE);
            viewHolder.iv_shot.setVisibility(View.VISIBLE);
            viewHolder.iv_shot.setImageResource(R.color.home_bg);
            viewHolder.pb_taskprogress.setVisibility(View.INVISIBLE);
            viewHolder.tv_progress.setVisibility(View.INVISIBLE);
            // iv_resume is not looked up in getItemView, so it can be null here.
            if (viewHolder.iv_resume != null) {
                viewHolder.iv_resume.setVisibility(View.INVISIBLE);
            }
        }

    }

    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_status;
        public TextView tv_progress;

        public ImageView iv_running;
        public ImageView iv_pending;
        public ImageView iv_delete;
        public ImageView iv_shot;
        public ImageView iv_resume;
        public ImageView iv_restart;

        public ProgressBar pb_taskprogress;
        public View contentView;
    }

    private long taskid;
    /**
     * Starts at -1 so the first setTaskId with any other id counts as a change.
     */
    private long lastTaskId = -1;
    List<String> taskIdList = new ArrayList<String>();

    // returns -1 if the task id is unchanged, otherwise the position after the running tasks
    public int setTaskId(long taskid, List<TaskData> list, int start, int end, int runningSize, int finishedSize) {
        // Registers the id for the slide-out stage only when it has no entry, so a repeat call
        // does not reset a task already waiting to slide in.
        if (null == taskMap.get(taskid)) {
            taskMap.put(taskid, false);
        }

        // Same id as last time leaves the stored positions alone. Otherwise start, end and
        // runningSize are recorded; e.g. runningSize 3 sets animEndP to 3 and returns 4.
        if (lastTaskId == taskid) {
            return -1;
        } else {
            this.taskid = taskid;
            lastTaskId = taskid;
            startP = start;
            endP = end;
            animEndP = runningSize;
            return runningSize + 1;
        }

    }

    /**
     * Animation stage per task id: absent means no animation, false means slide out on the next
     * bind, true means slide back in; the entry is removed once the slide-in ends.
     */
    Map<Long, Boolean> taskMap = new HashMap<Long, Boolean>();

    /**
     * Stored by setTaskId; animEndP is the position reported to OnAnimListener when a slide ends.
     */
    int startP;
    int endP;
    int animEndP;

    public void setOnAnimListener(OnAnimListener ls) {
        mOnAnimListener = ls;
    }

    /**
     * Told the position held in animEndP after each slide, in either direction.
     */
    public interface OnAnimListener {
        void onPosition(int pos);
    }

    OnAnimListener mOnAnimListener;

    TaskData startData;
    TaskData endData;

    /**
     * True from the start of a slide until its end callback; startAnim returns at once while it is
     * set, so only one row slides at a time.
     */
    boolean animLock = false;

    // slides the row horizontally in (animState true) or out (animState false)
    private void startAnim(final View view, final long taskId, final boolean animState) {
        if (animLock) {
            return;
        }

        // RELATIVE_TO_SELF 1.0 is one full view width: slide-in moves from one width right back to
        // 0, slide-out from 0 to one width right, with no vertical movement.
        TranslateAnimation ainm;
        if (animState) {
            ainm = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            ainm = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }

        // Fill-after holds the view at its end offset once the 350 ms slide finishes, until
        // onAnimationEnd clears it.
        ainm.setFillEnabled(true);
        ainm.setFillAfter(true);
        ainm.setDuration(350);
        ainm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both branches report animEndP and clear the animation; slide-out then marks the
                // task true so the next bind slides it in, and slide-in removes the entry so later
                // binds leave the row still.
                animLock = false;
                if (animState) {
                    if (null != mOnAnimListener) {
                        mOnAnimListener.onPosition(animEndP);
                    }
                    view.clearAnimation();
                    taskMap.remove(taskId);
                } else {
                    if (null != mOnAnimListener) {
                        mOnAnimListener.onPosition(animEndP);
                    }
                    view.clearAnimation();
                    taskMap.put(taskId, true);
                }
            }
        });

        view.startAnimation(ainm);
        animLock = true;
    }

    List<TaskData> list = new ArrayList<TaskData>();

}

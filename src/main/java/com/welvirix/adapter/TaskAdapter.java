/*
 * Binds transfer tasks (TaskData) to list rows, each showing the title, a status text picked from
 * the DownloadManager status code, a progress bar and percentage while running, and a thumbnail
 * from the task's local URI. Rows are recycled through a ViewHolder kept in the row's tag, so each
 * bind first resets visibilities and then lets the status branch override them. Taps on delete,
 * resume and the row go to an optional OnFuncClickListener with that row's TaskData. The
 * constructor also gives the base adapter a provider for its loading-more row.
 */
package com.welvirix.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.perfectmemory.camera.R;
import com.galdetec.download.sqlite.TaskData;

import java.util.Locale;

public class TaskAdapter extends BaseFunctionAdapter<TaskData> {
    final LayoutInflater inflater;

    private OnFuncClickListener mOnFuncClickListener;
    private static final String TAG = "TaskAdapter";
    private Context mContext;

    /**
     * May be left unset or set to null; every click handler checks it first and then does nothing.
     */
    public void setOnFuncClickListener(OnFuncClickListener ls) {
        this.mOnFuncClickListener = ls;
    }

    public interface OnFuncClickListener {
        void onClickResume(TaskData viewItem);

        void onClickItem(TaskData viewItem);

        void onClickDelete(TaskData viewItem);
    }

    public TaskAdapter(Context context) {
        super();
        this.mContext = context;
        inflater = LayoutInflater.from(this.mContext);

        // The base adapter asks this provider for its loading-more row; position and parent are
        // ignored and the work goes to initLoadingMoreUi.
        setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {

            @Override
            public View onGetView(int position, View convertView, ViewGroup parent) {
                return initLoadingMoreUi(convertView);
            }
        });
    }

    /**
     * Reuses convertView when given: a freshly inflated view stores itself as its own tag, so
     * getTag on a recycled view hands back that same view with its loading text already set.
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
     * A new row inflates item_task and caches its children in a ViewHolder set as the tag; a
     * recycled row reads the holder back, so that tag must always be a ViewHolder.
     */
    @Override
    public View getItemView(View convertView, ViewGroup parent, final TaskData data, FastScrollSectionIndexer mIndexer,
            int position) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_task, null);

            viewHolder = new ViewHolder();

            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.uploadlist_item_tv_name);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.uploadlist_item_tv_status);
            viewHolder.tv_progress = (TextView) convertView.findViewById(R.id.tv_uploadlist_item_progress);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_uploadlist_item_delete);
            viewHolder.iv_resume = (ImageView) convertView.findViewById(R.id.iv_uploadlist_item_resume);
            viewHolder.pb_taskprogress = (ProgressBar) convertView.findViewById(R.id.pb_taskprogress);

            viewHolder.contentView = convertView;
            viewHolder.iv_shot = (ImageView) convertView.findViewById(R.id.iv_shot);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Defaults for every status: progress hidden, resume shown. They are set on each bind
        // because a recycled row may still show an earlier task's running state.
        viewHolder.tv_name.setText(data.getTitle());
        viewHolder.pb_taskprogress.setVisibility(View.INVISIBLE);
        viewHolder.tv_progress.setVisibility(View.GONE);

        viewHolder.iv_resume.setVisibility(View.VISIBLE);
        switch (data.getStatus()) {
            case DownloadManager.STATUS_PAUSED:
                viewHolder.tv_status.setText(R.string.file_pause);
                break;
            case DownloadManager.STATUS_RUNNING:
                // Sizes of 10 bytes or less show an empty status instead of a formatted size.
                if (data.getTotal_size() > 10) {
                    viewHolder.tv_status.setText(getSizeStr(data.getTotal_size()));
                } else {
                    viewHolder.tv_status.setText("");
                }
                viewHolder.pb_taskprogress.setVisibility(View.VISIBLE);
                viewHolder.tv_progress.setVisibility(View.VISIBLE);
                viewHolder.iv_resume.setVisibility(View.INVISIBLE);

                // Float percentage: 512 of 2048 bytes gives 25.0, so the bar gets 25 and the text
                // reads 25.0% in the default locale's number format.
                float progress = 100.0f * data.getBytes_so_far() / data.getTotal_size();
                viewHolder.pb_taskprogress.setProgress((int) progress);
                viewHolder.tv_progress.setText(String.format(Locale.getDefault(), "%.1f%%", progress));
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                viewHolder.iv_resume.setVisibility(View.INVISIBLE);
                viewHolder.tv_status.setText(R.string.done);
                break;
            case DownloadManager.STATUS_FAILED:
                viewHolder.tv_status.setText(R.string.stopped);
                break;
            case DownloadManager.STATUS_PENDING:
                viewHolder.tv_status.setText(R.string.file_pending);
                viewHolder.iv_resume.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        // The thumbnail comes from the task's local URI through the app-wide image loader, with
        // the URI plus the .task3 suffix passed as a second key.
        WelvirixApp
                .getInstance()
                .getImageLoader()
                .bind(null, viewHolder.iv_shot, data.getLocal_uri(), R.drawable.shape_rect_white_edge_rad4, 320, 320, 4,
                        data.getLocal_uri() + ".task3", false, true);

        // Listeners are replaced on every bind so the captured data is this row's task, not that
        // of an earlier task that used the recycled view.
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnFuncClickListener != null) {
                    mOnFuncClickListener.onClickDelete(data);
                }

            }
        });

        viewHolder.iv_resume.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnFuncClickListener != null) {
                    mOnFuncClickListener.onClickResume(data);
                }

            }
        });

        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnFuncClickListener != null) {
                    mOnFuncClickListener.onClickItem(data);
                }
            }
        });
        return convertView;
    }

    /**
     * Uses 1024 as the step and two decimals in the default locale: 500 gives 500.00 B, 1536 gives
     * 1.50 KB, 3145728 gives 3.00 MB, and 1073741824 or more is shown in GB.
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
     * Child views of one item_task row, looked up once at inflation.
     */
    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_status;
        public TextView tv_progress;

        public ImageView iv_delete;
        public ImageView iv_shot;
        public ImageView iv_resume;

        public ProgressBar pb_taskprogress;
        public View contentView;
    }

}

/*
 * Builds the rows of a grouped grid of online camera files. Each row is either a day header or a
 * strip of square thumbnail cells, one per netdisk_item_num_cols column. getItemView inflates a
 * row once, tags each cell with a ViewHolder and records the row for startGroupAnim; header rows
 * get a day-select toggle that reports to SelecteTheDayListener. initFileItemView fills each cell
 * from the GroupViewItem's files and selections, showing upload state and, in edit mode, a
 * checkbox for eligible files. The first thumbnail bound while a VideoViewListener is set has its
 * window location reported once after a short delay. generateTime formats a millisecond duration
 * as a clock string.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.welvirix.util.StringUtil2;
import com.midenor.cloud.model.OnLineCamFile;
import com.midenor.imageloader.ImageLoader;
import com.midenor.util.StringUtil;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupListOnLineCamFileAdapter extends GroupListBaseAdapter {
    private final static String TAG = "GroupListNetFileAdapter";
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private ImageLoader imageloader;
    private Context mContext;
    private SelecteTheDayListener mSelecteTheDayListener;
    private VideoViewListener mVideoViewListener;
    /**
     * mView, type and mViewState capture the first thumbnail bound while a VideoViewListener is
     * set, together with its file type. mViewState is never reset in the code shown, so later
     * binds leave the capture in place.
     */
    View mView;
    int type = -1;
    boolean mViewState = false;
    /**
     * mLoc[1] stays 0 until a location has been reported; once it is nonzero, later delayed checks
     * do not call the listener again.
     */
    int[] mLoc = new int[2];
    /**
     * Each bound row view is appended, so a recycled view can appear here more than once. The list
     * is cleared once it grows past 100 entries.
     */
    List<ViewGroup> groupAnimList = new ArrayList<ViewGroup>();

    public GroupListOnLineCamFileAdapter(Context ct) {
        mContext = ct;
        imageloader = WelvirixApp.getInstance().getImageLoader();
    }

    /**
     * Starts the layout animation on every row view recorded by getItemView since the list was
     * last cleared.
     */
    public void startGroupAnim() {
        if (groupAnimList != null) {
            for (ViewGroup iterable_element : groupAnimList) {
                iterable_element.startLayoutAnimation();
            }
        }
    }

    public interface SelecteTheDayListener {
        /**
         * Called when a header's day toggle is flipped, with the header item and the new selected
         * state.
         */
        public void getTheDay(GroupViewItem data, boolean select);
    }

    public interface VideoViewListener {
        /**
         * Receives the window coordinates of the captured thumbnail and that file's type.
         */
        public void getLoc(int[] viewLoc, int type);
    }

    public void setSelecteTheDayListener(SelecteTheDayListener ls) {
        mSelecteTheDayListener = ls;
    }

    /**
     * Stores the location listener; while it is null, initFileItemView skips the location capture
     * and the delayed report.
     */
    public void getVideoViewListener(VideoViewListener ls) {
        mVideoViewListener = ls;
    }

    /**
     * Cells are square, with the side equal to screen width divided by the column count. For
     * example, 1080/4 gives 270 for the thumbnail, frame and shadow heights.
     */
    private void initFileItemView(ViewHolder viewHolder, GroupViewItem fileView, int pos, boolean isShow) {
        WindowManager wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int column_size = mContext.getResources().getInteger(R.integer.netdisk_item_num_cols);
        viewHolder.iv_iamge.getLayoutParams().height = screenWidth / column_size;
        viewHolder.iv_iamge_frame.getLayoutParams().height = screenWidth / column_size;
        viewHolder.iv_shadow.getLayoutParams().height = screenWidth / column_size;
        // Every column except the last gets a right margin of 5. For example, with 3 columns,
        // positions 0 and 1 get 5 and position 2 gets 0.
        if (pos < column_size - 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge.getLayoutParams();
            params.rightMargin = 5;
            viewHolder.iv_iamge.setLayoutParams(params);
            viewHolder.iv_shadow.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge.getLayoutParams();
            params.rightMargin = 0;
            viewHolder.iv_iamge.setLayoutParams(params);
            viewHolder.iv_shadow.setLayoutParams(params);
        }

        if (fileView.files.size() > pos) {
            OnLineCamFile data = (OnLineCamFile) fileView.files.get(pos);
            boolean isSelect = (Boolean) fileView.selections.get(pos);

            viewHolder.iv_upload.setVisibility(View.GONE);
            viewHolder.iv_type.setVisibility(View.VISIBLE);
            // Upload status 1 or 2 shows the upload icon and the shadow; status 3 shows neither.
            // Any other status shows only the shadow. The first and last cases hide the checkbox,
            // but the editing block below decides its final visibility.
            if (data.getUpload_status() == 2
                    || data.getUpload_status() == 1) {
                viewHolder.iv_upload.setVisibility(View.VISIBLE);
                viewHolder.iv_shadow.setVisibility(View.VISIBLE);
                viewHolder.cb_choice.setVisibility(View.GONE);
            } else {
                if (data.getUpload_status() == 3) {
                    viewHolder.iv_upload.setVisibility(View.GONE);
                    viewHolder.iv_shadow.setVisibility(View.GONE);
                } else {
                    viewHolder.iv_upload.setVisibility(View.GONE);
                    viewHolder.iv_shadow.setVisibility(View.VISIBLE);
                    viewHolder.cb_choice.setVisibility(View.GONE);
                }
            }

            viewHolder.ll_meta_data.setVisibility(View.GONE);

            // In edit mode this overrides the checkbox visibility set by the status checks above.
            if (isIsEditing()) {
                // Selectable only when the thumbnail is uploaded and the file itself is not
                if (data.getFile_uploaded() == 0 && data.getThumbnail_uploaded() == 1) {
                    viewHolder.cb_choice.setVisibility(View.VISIBLE);
                    viewHolder.cb_choice.setChecked(isSelect);
                } else {
                    viewHolder.cb_choice.setVisibility(View.GONE);
                }
            } else {
                viewHolder.cb_choice.setVisibility(View.GONE);
            }
            // Title, date and size are filled here and then hidden a few lines below, so none of
            // them is displayed.
            viewHolder.tv_title.setText("" + data.getId());
            Date date = null;
            try {
                date = format.parse(data.getLast_modify());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            viewHolder.tv_date.setText(StringUtil2.getDateStr(mContext, date));

            viewHolder.iv_iamge.setBackgroundResource(R.drawable.p_default_thumb);
            String thm_url = data.getThumbnail_url();

            // The cache key is a fixed prefix plus the file id, so two files with the same id
            // share one cached thumbnail.
            imageloader.bind(this, viewHolder.iv_iamge, thm_url, R.drawable.shape_rect_trans0, -1, -1,
                    "on_line_cam_file" + data.getFileId(), false, true);

            viewHolder.iv_iamge.setOnClickListener(new OnPostClick(fileView, pos));
            viewHolder.iv_iamge.setOnLongClickListener(new OnPostLongClick(fileView, pos));
            viewHolder.tv_size.setText(StringUtil.getShortSizeString(((OnLineCamFile) data).getSize()));

            viewHolder.tv_title.setVisibility(View.GONE);
            viewHolder.tv_date.setVisibility(View.GONE);
            viewHolder.tv_size.setVisibility(View.GONE);

            // The 200 ms delay lets layout finish before getLocationInWindow is read. A report
            // fires only when the view sits below the window top (y > 0) and no report has been
            // made yet. Every bind posts a new check, but these conditions allow at most one
            // listener call.
            if (mVideoViewListener != null) {
                if (!mViewState) {
                    mView = viewHolder.iv_iamge;
                    type = data.getType();
                    mViewState = true;
                }

                if (mView != null) {
                    mView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int[] loc = new int[2];
                            mView.getLocationInWindow(loc);
                            mLoc[0] = 0;
                            if (loc[1] > 0 && mLoc[1] == 0) {
                                mLoc[1] = loc[1];
                                mVideoViewListener.getLoc(loc, type);
                            }
                        }
                    }, 200);
                }
            }
        } else {
            // A blank cell: text, listeners and overlays are cleared, and the image loader is
            // unbound so a pending load cannot fill the empty cell.
            viewHolder.tv_title.setText("");
            viewHolder.iv_upload.setVisibility(View.GONE);
            viewHolder.cb_choice.setVisibility(View.GONE);
            viewHolder.tv_date.setText("");
            viewHolder.iv_iamge.setImageResource(R.color.home_bg);
            viewHolder.iv_iamge.setBackgroundResource(R.drawable.shape_rect_trans0);
            viewHolder.iv_iamge.setOnClickListener(null);
            viewHolder.iv_iamge.setOnLongClickListener(null);
            viewHolder.tv_size.setText("");
            viewHolder.iv_shadow.setVisibility(View.GONE);
            viewHolder.ll_meta_data.setVisibility(View.GONE);
            viewHolder.iv_type.setVisibility(View.GONE);
            imageloader.unbind(viewHolder.iv_iamge);
        }
    }

    @Override
    public View getItemView(View convertView, ViewGroup parent, final GroupViewItem data,
            FastScrollSectionIndexer mIndexer, int position) {
        ViewHolder viewHolder = null;
        TextView tv_group_title;
        ViewGroup rl_group;
        final Drawable drawable_nor;
        Drawable drawable_fcs;
        TextView title_choice;
        boolean isShowIndexer = false;
        // Screen width and column count are read on every call because the cell heights below are
        // derived from them.
        WindowManager wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int columnSize = mContext.getResources().getInteger(R.integer.netdisk_item_num_cols);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_netdiskfile1_group, null);

            tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
            rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
            title_choice = (TextView) convertView.findViewById(R.id.title_choice);

            // Both radio drawables are loaded on every bind, in both branches, for use by this
            // row's toggle listener.
            drawable_nor = mContext.getResources().getDrawable(R.drawable.p_green_radio_agree_nor);
            drawable_fcs = mContext.getResources().getDrawable(R.drawable.p_green_radio_agree_fcs);

            ViewGroup vp = (ViewGroup) convertView;
            FontManager.changeFonts(vp);
            int column_size = mContext.getResources().getInteger(R.integer.netdisk_item_num_cols);

            for (int i = 0; i < column_size; i++) {
                View childView = LayoutInflater.from(mContext).inflate(R.layout.item_netdiskfile_file, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_iamge_frame = (ImageView) childView.findViewById(R.id.iv_iamge_frame);
                viewHolder.iv_iamge = (ImageView) childView.findViewById(R.id.iv_iamge);
                viewHolder.iv_shadow = (ImageView) childView.findViewById(R.id.iv_shadow);
                viewHolder.tv_date = (TextView) childView.findViewById(R.id.tv_date);
                viewHolder.tv_size = (TextView) childView.findViewById(R.id.tv_size);
                viewHolder.tv_title = (TextView) childView.findViewById(R.id.tv_title);
                viewHolder.iv_upload = (ImageView) childView.findViewById(R.id.iv_upload);
                viewHolder.iv_type = (ImageView) childView.findViewById(R.id.iv_type);
                viewHolder.cb_choice = (CheckBox) childView.findViewById(R.id.iv_choice);
                viewHolder.iv_type_video = (ImageView) childView.findViewById(R.id.iv_type_video);
                viewHolder.tv_duration = (TextView) childView.findViewById(R.id.tv_duration);
                viewHolder.ll_meta_data = (ViewGroup) childView.findViewById(R.id.ll_meta_data);
                childView.setTag(viewHolder);
                // Each cell's height is width divided by column count. All cells have weight 3 and
                // zero width, so they share the row equally.
                childView.setLayoutParams(new LinearLayout.LayoutParams(0, screenWidth / columnSize, 3));
                vp.addView(childView);
            }
        } else {
            tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
            rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
            title_choice = (TextView) convertView.findViewById(R.id.title_choice);

            drawable_nor = mContext.getResources().getDrawable(R.drawable.p_green_radio_agree_nor);
            drawable_fcs = mContext.getResources().getDrawable(R.drawable.p_green_radio_agree_fcs);
        }

        // Caps the animation list; once it passes 100 entries it is cleared before this row is
        // added.
        if (groupAnimList.size() > 100) {
            groupAnimList.clear();
        }
        groupAnimList.add((ViewGroup) convertView);
        // Child 0 is the group header; the file cells follow it
        if (1 == data.type) {
            for (int i = 1; i < ((ViewGroup) convertView).getChildCount(); i++) {
                View childView = ((ViewGroup) convertView).getChildAt(i);
                childView.setVisibility(View.GONE);
            }
            rl_group.setVisibility(View.VISIBLE);

            tv_group_title.setText(data.date);

            // The header item travels in the view tag, so the click handler acts on whichever item
            // this view was last bound to.
            title_choice.setTag(data);
            title_choice.setSelected(data.isTheDateSelected);
            if (data.isTheDateSelected) {
                drawable_fcs.setBounds(0, 0, drawable_fcs.getMinimumWidth(), drawable_fcs.getMinimumHeight());
                title_choice.setCompoundDrawables(null, null, drawable_fcs, null);
            } else {
                drawable_nor.setBounds(0, 0, drawable_nor.getMinimumWidth(), drawable_nor.getMinimumHeight());
                title_choice.setCompoundDrawables(null, null, drawable_nor, null);
            }
            final Drawable drawable = drawable_nor;
            final Drawable drawable1 = drawable_fcs;
            // The click flips the view's selected state and icon. The item's isTheDateSelected
            // flag and the callback change only when a listener is set; without one, the next bind
            // redraws from the unchanged flag.
            title_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupViewItem data = (GroupViewItem) v.getTag();
                    if (data.isTheDateSelected) {
                        v.setSelected(false);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        ((TextView) v).setCompoundDrawables(null, null, drawable, null);
                        if (mSelecteTheDayListener != null) {
                            data.setTheDateSelected(false);
                            mSelecteTheDayListener.getTheDay(data, false);
                        }
                    } else {
                        v.setSelected(true);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        ((TextView) v).setCompoundDrawables(null, null, drawable1, null);
                        if (mSelecteTheDayListener != null) {
                            data.setTheDateSelected(true);
                            mSelecteTheDayListener.getTheDay(data, true);
                        }

                    }
                }
            });
            // Outside edit mode the toggle is hidden and its view state cleared, but the item's
            // isTheDateSelected flag is left as it is.
            if (isIsEditing()) {
                title_choice.setVisibility(View.VISIBLE);
            } else {
                title_choice.setSelected(false);
                title_choice.setVisibility(View.GONE);
            }

        } else {
            for (int i = 1; i < ((ViewGroup) convertView).getChildCount(); i++) {
                View childView = ((ViewGroup) convertView).getChildAt(i);
                childView.setVisibility(View.INVISIBLE);
            }
            rl_group.setVisibility(View.GONE);
            // Cell child i shows file index i-1, because child 0 is the header.
            for (int i = 1; i < ((ViewGroup) convertView).getChildCount(); i++) {
                View childView = ((ViewGroup) convertView).getChildAt(i);
                childView.setVisibility(View.VISIBLE);
                viewHolder = (ViewHolder) childView.getTag();
                initFileItemView(viewHolder, data, i - 1, isShowIndexer);
            }
        }

        return convertView;
    }

    /**
     * Truncates to whole seconds and drops the hour field when it is zero. For example, 3725000 ms
     * gives 3725 s, so 1 h, 2 min and 5 s, shown as "01:02:05"; 65000 ms gives "01:05".
     */
    public String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Holds the views of one file cell and is stored as that cell's tag. tv_duration and
     * iv_type_video are looked up but not read elsewhere in this code.
     */
    public class ViewHolder {
        public ImageView iv_type;
        public ImageView iv_iamge_frame;
        public ImageView iv_iamge;
        public ImageView iv_shadow;
        public TextView tv_title;
        public TextView tv_size;
        public TextView tv_date;
        public ImageView iv_upload;
        public CheckBox cb_choice;
        public TextView tv_duration;
        public ImageView iv_type_video;
        public ViewGroup ll_meta_data;
    }

}

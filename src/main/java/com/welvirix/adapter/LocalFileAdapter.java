/*
 * Binds grouped local files to list rows, where each GroupViewItem is either a date header (type
 * 1) or a row of file cells. getItemView inflates a row once, appending one cell per configured
 * column with a ViewHolder in its tag. On each bind it either shows the header and its
 * select-the-day toggle or passes each cell to initFileItemView with its column index.
 * initFileItemView sizes the cell from screen width and column count, fills it from the File, and
 * blanks cells past the end of the row's files. Edit mode from the base class decides whether
 * checkboxes and the day toggle appear.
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
import com.midenor.imageloader.ImageLoader;
import com.midenor.util.StringUtil;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalFileAdapter extends GroupListBaseAdapter {
    private static final String TAG = "GroupListNetFileAdapter";
    /**
     * Loader taken from the application singleton in the constructor; every file cell binds its
     * thumbnail through it with this adapter as the first argument.
     */
    private ImageLoader imageloader = null;
    private int selectCount = 0;
    private Context mContext;
    private SelectedCountListener mSelectedCountListener;
    private SelecteTheDayListener mSelecteTheDayListener;
    private final SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * The stored listener is invoked from initFileItemView with the base class's selected count
     * each time a file cell is bound, so it fires once per bound file.
     */
    public void setSelectedCountListener(SelectedCountListener ls) {
        mSelectedCountListener = ls;
    }

    /**
     * The stored listener is called from the header's day toggle after the row's date-selected
     * flag is written; with no listener set the toggle changes its icon but leaves the flag as it
     * was.
     */
    public void setSelecteTheDayListener(SelecteTheDayListener ls) {
        mSelecteTheDayListener = ls;
    }

    public LocalFileAdapter(Context ct) {
        super();
        mContext = ct;
        imageloader = WelvirixApp.getInstance().getImageLoader();

    }

    /**
     * Fills the cell for column pos of a file row. Height is screen width divided by the column
     * count, e.g. 1080 px over 3 columns gives 360 px. A pos past the end of fileView.files means
     * a short row, and the cell is blanked rather than removed so the row keeps its column layout.
     */
    private void initFileItemView(ViewHolder viewHolder, GroupViewItem fileView, int pos) {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int column_size = mContext.getResources().getInteger(
                R.integer.netdisk_item_num_cols);

        viewHolder.iv_iamge.getLayoutParams().height = screenWidth / column_size;
        viewHolder.iv_iamge_frame.getLayoutParams().height = screenWidth / column_size;
        // Every column except the last gets a 5 px right gap; with 3 columns, pos 0 and 1 get 5
        // and pos 2 gets 0. The cast requires the image's parent to be a RelativeLayout.
        if (pos < column_size - 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge
                    .getLayoutParams();
            params.rightMargin = 5;
            viewHolder.iv_iamge.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge
                    .getLayoutParams();
            params.rightMargin = 0;
            viewHolder.iv_iamge.setLayoutParams(params);
        }
        if (fileView.files.size() > pos) {
            File data = (File) fileView.files.get(pos);

            // Selection state is read by the same index as the file, so selections must hold at
            // least as many entries as files.
            boolean isSelect = fileView.selections.get(pos);

            if (mSelectedCountListener != null) {
                mSelectedCountListener.getSelectedCount(getSelectedCount());
            }

            viewHolder.iv_upload.setVisibility(View.GONE);
            viewHolder.iv_type.setVisibility(View.VISIBLE);
            // The checkbox shows only in edit mode, and its checked state is reapplied on every
            // bind because cells are reused across rows.
            if (isIsEditing()) {
                viewHolder.cb_choice.setVisibility(View.VISIBLE);
                viewHolder.cb_choice.setChecked(isSelect);
            } else {
                viewHolder.cb_choice.setVisibility(View.GONE);
            }
            viewHolder.tv_title.setText(data.getName());

            Date date = new Date(data.lastModified());
            viewHolder.tv_date.setText(StringUtil2
                    .getDateStr(mContext, date));
            // The default thumbnail background is reset on every bind, since a recycled cell may
            // carry the transparent background set for a blank cell.
            viewHolder.iv_iamge.setBackgroundResource(R.drawable.p_default_thumb);

            // Videos are recognised by a case-insensitive .mp4, .mov or .3gp suffix in the default
            // locale. They show the meta-data strip with the file length in tv_duration and bind
            // with -1 for both sizes, the bare path and true for the first flag; other files
            // request 320 by 320 with the path plus ".thumb2" and false, and hide the strip.
            if (data.getPath().toLowerCase(Locale.getDefault()).endsWith(".mp4")
                    || data.getPath().toLowerCase(Locale.getDefault()).endsWith(".mov")
                    || data.getPath().toLowerCase(Locale.getDefault()).endsWith(".3gp")) {
                viewHolder.ll_meta_data.setVisibility(View.VISIBLE);
                viewHolder.tv_duration.setText(StringUtil.getShortSizeString(data.length()));
                imageloader.bind(this, viewHolder.iv_iamge, data.getPath(),
                        R.drawable.shape_rect_trans0, -1, -1, data.getPath(), true, true);
            } else {
                imageloader.bind(this, viewHolder.iv_iamge, data.getPath(),
                        R.drawable.shape_rect_trans0, 320, 320, data.getPath() + ".thumb2",
                        false, true);
                viewHolder.ll_meta_data.setVisibility(View.GONE);
            }
            // Click handlers are built per bind with this row and index, so a recycled cell
            // reports the file it currently shows.
            viewHolder.iv_iamge.setOnClickListener(new OnPostClick(
                    fileView, pos));
            viewHolder.iv_iamge
                    .setOnLongClickListener(new OnPostLongClick(
                            fileView, pos));

            viewHolder.tv_size.setText(StringUtil2.getSizeStr(data.length()));
        } else {
            // Blank cell for a short row: text, icons, checkbox and handlers are cleared and the
            // view is unbound from the loader, since the same cell may have shown a file on an
            // earlier bind.
            viewHolder.tv_title.setText("");
            viewHolder.iv_upload.setVisibility(View.GONE);
            viewHolder.iv_type.setVisibility(View.GONE);
            viewHolder.cb_choice.setVisibility(View.GONE);
            viewHolder.tv_date.setText("");
            viewHolder.iv_iamge.setImageResource(R.color.home_bg);
            viewHolder.iv_iamge.setBackgroundResource(R.drawable.shape_rect_trans0);
            viewHolder.iv_iamge.setOnClickListener(null);
            viewHolder.iv_iamge.setOnLongClickListener(null);
            viewHolder.tv_size.setText("");

            imageloader.unbind(viewHolder.iv_iamge);
            viewHolder.ll_meta_data.setVisibility(View.GONE);
        }
    }

    /**
     * Builds or rebinds one row. On a fresh inflate it applies fonts, then appends one cell per
     * column with width 0, height of screen width over columns and weight 3; equal weights split
     * the row width evenly. A recycled row only has its header views looked up again. Cell loops
     * start at child index 1, leaving child 0 of the inflated layout untouched, so cell i maps to
     * file index i - 1.
     */
    @Override
    public View getItemView(View convertView, ViewGroup parent, final GroupViewItem data, FastScrollSectionIndexer mIndexer, int position) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        final int column_size = mContext.getResources().getInteger(R.integer.netdisk_item_num_cols);
        ViewGroup vp;
        TextView tv_group_title;
        ViewGroup rl_group;
        TextView title_choice;
        Drawable drawable_nor, drawable_fcs;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_netdiskfile1_group,
                    null);
            tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
            title_choice = (TextView) convertView.findViewById(R.id.title_choice);
            rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);

            drawable_nor = mContext.getResources().getDrawable(
                    R.drawable.p_green_radio_agree_nor);
            drawable_fcs = mContext.getResources().getDrawable(
                    R.drawable.p_green_radio_agree_fcs);

            vp = ((ViewGroup) convertView);
            FontManager.changeFonts(vp);

            final int column_size1 = mContext.getResources().getInteger(
                    R.integer.netdisk_item_num_cols);

            LinearLayout.LayoutParams params;
            for (int i = 0; i < column_size1; i++) {
                View childView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_netdiskfile_file, null);

                ViewHolder viewHolder = new ViewHolder();

                viewHolder.iv_iamge_frame = (ImageView) childView.findViewById(R.id.iv_iamge_frame);
                viewHolder.iv_iamge = (ImageView) childView.findViewById(R.id.iv_iamge);
                viewHolder.tv_date = (TextView) childView.findViewById(R.id.tv_date);
                viewHolder.tv_size = (TextView) childView.findViewById(R.id.tv_size);
                viewHolder.tv_title = (TextView) childView.findViewById(R.id.tv_title);
                viewHolder.iv_upload = (ImageView) childView.findViewById(R.id.iv_upload);
                viewHolder.iv_type = (ImageView) childView.findViewById(R.id.iv_type);
                viewHolder.cb_choice = (CheckBox) childView.findViewById(R.id.iv_choice);
                viewHolder.iv_type_video = (ImageView) childView.findViewById(R.id.iv_type_video);
                viewHolder.ll_meta_data = (ViewGroup) childView.findViewById(R.id.ll_meta_data);
                viewHolder.tv_duration = (TextView) childView.findViewById(R.id.tv_duration);

                childView.setTag(viewHolder);

                params = new LinearLayout.LayoutParams(0, screenWidth / column_size, 3);
                childView.setLayoutParams(params);
                vp.addView(childView);
            }
        } else {
            vp = ((ViewGroup) convertView);
            tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
            rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
            title_choice = (TextView) convertView.findViewById(R.id.title_choice);
            drawable_nor = mContext.getResources().getDrawable(
                    R.drawable.p_green_radio_agree_nor);
            drawable_fcs = mContext.getResources().getDrawable(
                    R.drawable.p_green_radio_agree_fcs);
        }
        // Type 1 marks a date header: all cells are hidden and only the header with its date text
        // and day toggle shows.
        if (1 == data.type) {
            for (int i = 1; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).setVisibility(View.GONE);
            }
            rl_group.setVisibility(View.VISIBLE);
            tv_group_title.setText(data.date);
            // The row item is kept in the toggle's tag, and the click handler reads it from there.
            title_choice.setTag(data);
            title_choice.setSelected(data.isTheDateSelected);
            // setCompoundDrawables uses the drawable's existing bounds, so each icon's bounds are
            // set to its minimum size before it is attached.
            if (data.isTheDateSelected) {
                drawable_fcs.setBounds(0, 0, drawable_fcs.getMinimumWidth(),
                        drawable_fcs.getMinimumHeight());
                title_choice.setCompoundDrawables(null, null, drawable_fcs,
                        null);
            } else {
                drawable_nor.setBounds(0, 0, drawable_nor.getMinimumWidth(),
                        drawable_nor.getMinimumHeight());
                title_choice.setCompoundDrawables(null, null, drawable_nor,
                        null);
            }

            final Drawable norIcon = drawable_nor;
            final Drawable fcsIcon = drawable_fcs;
            // Tapping flips the view's selected state and icon at once; the item's
            // isTheDateSelected flag is written and the listener told only when a day listener is
            // set, and a later rebind draws the icon from that flag.
            title_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupViewItem data = (GroupViewItem) v.getTag();
                    if (data.isTheDateSelected) {
                        v.setSelected(false);
                        norIcon.setBounds(0, 0,
                                norIcon
                                        .getMinimumWidth(),
                                norIcon
                                        .getMinimumHeight());
                        ((TextView) v)
                                .setCompoundDrawables(null, null,
                                        norIcon, null);
                        if (mSelecteTheDayListener != null) {
                            data.setTheDateSelected(false);

                            mSelecteTheDayListener
                                    .getTheDay(data, false);
                        }
                    } else {
                        v.setSelected(true);
                        fcsIcon.setBounds(0, 0,
                                fcsIcon
                                        .getMinimumWidth(),
                                fcsIcon
                                        .getMinimumHeight());
                        ((TextView) v)
                                .setCompoundDrawables(null, null,
                                        fcsIcon, null);
                        if (mSelecteTheDayListener != null) {
                            data.setTheDateSelected(true);
                            mSelecteTheDayListener
                                    .getTheDay(data, true);
                        }
                    }
                }
            });
            // Outside edit mode the toggle is hidden and its selected state cleared, while the
            // item's flag is left as is.
            if (isIsEditing()) {
                title_choice
                        .setVisibility(View.VISIBLE);
            } else {
                title_choice.setSelected(false);
                title_choice
                        .setVisibility(View.GONE);
            }
        } else {
            // File row: the header is hidden and each cell is bound to file index i - 1, e.g. the
            // first cell after child 0 gets index 0.
            for (int i = 1; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            rl_group.setVisibility(View.GONE);
            title_choice.setVisibility(View.GONE);
            for (int i = 1; i < vp.getChildCount(); i++) {
                View childView = vp.getChildAt(i);
                childView.setVisibility(View.VISIBLE);
                ViewHolder holder = (ViewHolder) childView.getTag();
                initFileItemView(holder, data, i - 1);
            }
        }
        return convertView;
    }

    /**
     * Views of one file cell, created once per cell in getItemView and kept in the cell's tag for
     * rebinding.
     */
    public class ViewHolder {
        public ImageView iv_iamge_frame;
        public ImageView iv_iamge;
        public TextView tv_date;
        public TextView tv_size;
        public TextView tv_duration;
        public TextView tv_title;
        public ImageView iv_upload;
        public ImageView iv_type;
        public ImageView iv_type_video;
        public ViewGroup ll_meta_data;
        public CheckBox cb_choice;
    }

    /**
     * 照片的选择数量回调函数
     */
    public interface SelectedCountListener {
        void getSelectedCount(int count);
    }

    /**
     * 日期选择回调函数
     */
    public interface SelecteTheDayListener {
        void getTheDay(GroupViewItem data, boolean isSelect);
    }

}

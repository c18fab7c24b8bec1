/*
 * Renders one row of a grouped grid of local files: a row is either a group header showing a date
 * or a strip of up to num_cols file cells. getItemView inflates a row once with one cell per
 * column and stores each cell's views in a ViewHolder kept as the cell's tag. On every call it
 * switches the row between header mode and cell mode by the item's type. initFileItemView then
 * fills one cell from the file at that column index, showing thumbnail, name, modification date
 * and size, or blanks the cell when the row has fewer files than columns.
 */
package com.welvirix.adapter;

import android.content.Context;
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
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GroupListLocalFileAdapter extends GroupListBaseAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = "GroupListNetFileAdapter";
    /**
     * Used to inflate layouts, read the column count and reach the window service for the screen
     * width.
     */
    private Context mContext;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Loader taken from the application instance; it fills cell images and is unbound from cells
     * left empty.
     */
    private ImageLoader imageloader;

    public GroupListLocalFileAdapter(Context context) {
        mContext = context;
        imageloader = WelvirixApp.getInstance().getImageLoader();
    }

    /**
     * pos is the column index within the row and also the index into both fileView.files and
     * fileView.selections, which are read together for the same cell.
     */
    private void initFileItemView(ViewHolder viewHolder, GroupViewItem fileView, int pos) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int column_size = mContext.getResources().getInteger(R.integer.num_cols);
        // Gives the image a 16:9 height for one column's width using integer division, e.g. a
        // 1080-pixel screen with 3 columns gives 1080 / 3 = 360, then 360 * 9 / 16 = 202.
        viewHolder.iv_iamge.getLayoutParams().height = screenWidth / column_size * 9 / 16;
        viewHolder.iv_iamge_frame.getLayoutParams().height = screenWidth / column_size * 9 / 16;
        // Only the first column drops its right margin; the other columns keep the margin their
        // layout gives them.
        if (pos == 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge.getLayoutParams();
            params.rightMargin = 0;
            viewHolder.iv_iamge.setLayoutParams(params);
        }
        // A row can hold fewer files than columns; cells past the last file take the else branch
        // and are emptied.
        if (fileView.files.size() > pos) {
            final File data = (File) fileView.files.get(pos);
            boolean isSelect = fileView.selections.get(pos).booleanValue();
            viewHolder.iv_upload.setVisibility(View.GONE);
            viewHolder.iv_type.setVisibility(View.VISIBLE);
            // The selection checkbox shows only in editing mode, checked from this cell's
            // selection flag.
            if (isIsEditing()) {
                viewHolder.cb_choice.setVisibility(View.VISIBLE);
                viewHolder.cb_choice.setChecked(isSelect);
            } else {
                viewHolder.cb_choice.setVisibility(View.GONE);
            }
            viewHolder.tv_title.setText(data.getName());
            Date date = new Date(data.lastModified());
            viewHolder.tv_date.setText(StringUtil2.getDateStr(mContext, date));
            // Default thumbnail shown as background behind the image the loader fills in.
            viewHolder.iv_iamge.setBackgroundResource(R.drawable.p_default_thumb);
            // Videos are bound unscaled as video thumbnails; images get a cached 320x320 thumbnail
            if (data.getPath().toLowerCase(Locale.getDefault()).endsWith(".mp4")
                    || data.getPath().toLowerCase(Locale.getDefault()).endsWith(".mov")
                    || data.getPath().toLowerCase(Locale.getDefault()).endsWith(".3gp")) {
                imageloader.bind(this, viewHolder.iv_iamge, data.getPath(), R.drawable.shape_rect_trans0, -1,
                        -1, data.getPath(), true, true);
            } else {
                imageloader.bind(this, viewHolder.iv_iamge, data.getPath(), R.drawable.shape_rect_trans0, 320, 320,
                        data.getPath() + ".thumb2", false, true);
            }
            // The handlers get the row item and column so they can find this file again.
            viewHolder.iv_iamge.setOnClickListener(new OnPostClick(fileView, pos));
            viewHolder.iv_iamge.setOnLongClickListener(new OnPostLongClick(fileView, pos));
            viewHolder.tv_size.setText(StringUtil2.getSizeStr(data.length()));
        } else {
            // Text, icons and both listeners are reset, since the cell view is reused across rows
            // and would otherwise keep the previous file's content and handlers.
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
            // The view is unbound from the loader because the cell now shows no file.
            imageloader.unbind(viewHolder.iv_iamge);
        }
    }

    /**
     * Builds the row on first use and reuses it afterwards; children from index 1 on are the file
     * cells, and cell i is filled from file i - 1 of the item.
     */
    @Override
    public View getItemView(View convertView, ViewGroup parent, GroupViewItem data, FastScrollSectionIndexer mIndexer, int position) {
        TextView tv_group_title;
        ViewGroup rl_group;
        ViewGroup vp;
        // A new row gets num_cols cells appended after the layout's own children.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_netdisk_group, null);
            tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
            rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
            vp = (ViewGroup) convertView;
            FontManager.changeFonts(vp);
            int column_size = mContext.getResources().getInteger(R.integer.num_cols);
            for (int i = 0; i < column_size; i++) {
                View childView = LayoutInflater.from(mContext).inflate(R.layout.item_netdisk_file, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.iv_iamge_frame = (ImageView) childView.findViewById(R.id.iv_iamge_frame);
                viewHolder.iv_iamge = (ImageView) childView.findViewById(R.id.iv_iamge);
                viewHolder.tv_date = (TextView) childView.findViewById(R.id.tv_date);
                viewHolder.tv_size = (TextView) childView.findViewById(R.id.tv_size);
                viewHolder.tv_title = (TextView) childView.findViewById(R.id.tv_title);
                viewHolder.iv_upload = (ImageView) childView.findViewById(R.id.iv_upload);
                viewHolder.iv_type = (ImageView) childView.findViewById(R.id.iv_type);
                viewHolder.cb_choice = (CheckBox) childView.findViewById(R.id.iv_choice);
                childView.setTag(viewHolder);
                // Width 0 with weight 1 makes the row's LinearLayout split its width equally among
                // the cells.
                childView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                vp.addView(childView);
            }
        } else {
            vp = (ViewGroup) convertView;
            tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
            rl_group = (ViewGroup) convertView.findViewById(R.id.rl_group);
        }
        // Type 1 marks a header row: every cell is set GONE so it takes no space, and only the
        // group title with the item's date is shown.
        if (1 == data.type) {
            for (int i = 1; i < vp.getChildCount(); i++) {
                View itemkView = vp.getChildAt(i);
                itemkView.setVisibility(View.GONE);
            }
            rl_group.setVisibility(View.VISIBLE);
            tv_group_title.setText(data.date);
        } else {
            for (int i = 1; i < vp.getChildCount(); i++) {
                View itemkView = vp.getChildAt(i);
                itemkView.setVisibility(View.INVISIBLE);
            }
            rl_group.setVisibility(View.GONE);
            // Cells are made visible here, which also restores a recycled row whose cells were
            // hidden while it served as a header.
            for (int i = 1; i < vp.getChildCount(); i++) {
                View childView = vp.getChildAt(i);
                childView.setVisibility(View.VISIBLE);
                initFileItemView((ViewHolder) childView.getTag(), data, i - 1);
            }
        }
        return convertView;
    }

    /**
     * Holds one file cell's views so rebinding a recycled row needs no further findViewById
     * lookups.
     */
    public class ViewHolder {
        public ImageView iv_iamge_frame;
        public ImageView iv_iamge;
        public ImageView iv_upload;
        public CheckBox cb_choice;
        public TextView tv_date;
        public TextView tv_size;

        public TextView tv_title;
        public ImageView iv_type;
    }
}

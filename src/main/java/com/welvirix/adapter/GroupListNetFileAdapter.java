/*
 * Builds the rows of a grouped grid of network-disk files, where each row is either a date header
 * or a strip of file cells. getItemView inflates a row once, appends one cell per column
 * (num_cols) and tags each cell with a ViewHolder; it then shows the header or hands each cell to
 * initFileItemView with its column index. initFileItemView reads the file and its selection flag
 * at that index from the GroupViewItem. It sizes the thumbnail, binds it through the shared
 * ImageLoader and wires click handlers. Cells past the end of the row's files are blanked so
 * recycled views show nothing stale.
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
import com.midenor.netdisk.ctrl.NetdiskURLMaker;
import com.midenor.netdisk.model.NetdiskFile;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GroupListNetFileAdapter extends GroupListBaseAdapter  {
private final static  String TAG = "GroupListNetFileAdapter";
/**
 * The modify-time strings are parsed with this one pattern; if a string does not match, the date
 * stays null and that null is passed on to StringUtil2.getDateStr.
 */
private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

private ImageLoader imageloader;
private Context mContext;

public GroupListNetFileAdapter(Context ct) {
    mContext = ct;
    imageloader = WelvirixApp.getInstance().getImageLoader();
}

/**
 * Fills one cell from fileView.files and fileView.selections at index pos, which is the cell's
 * column. Both lists are read at the same index, so they must stay parallel. The isShow argument
 * is not read here.
 */
private void initFileItemView(ViewHolder viewHolder, GroupViewItem fileView, int pos, boolean isShow) {
    WindowManager wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
    int screenWidth = wm.getDefaultDisplay().getWidth();
    int column_size = mContext.getResources().getInteger(R.integer.num_cols);
    // Thumbnail height is a 16:9 slice of one column's width, in integer arithmetic evaluated left
    // to right. For example, with a width of 1080 and 3 columns: 1080/3=360, 360*9=3240,
    // 3240/16=202.
    viewHolder.iv_iamge.getLayoutParams().height = screenWidth / column_size * 9 / 16;
    viewHolder.iv_iamge_frame.getLayoutParams().height = screenWidth / column_size * 9 / 16;
    viewHolder.iv_shadow.getLayoutParams().height = screenWidth / column_size * 9 / 16;
    // The first column gets no right margin and every other column gets 5. The same params object
    // is then also set on the shadow, so both views share the margin.
    if (pos == 0) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge.getLayoutParams();
        params.rightMargin = 0;
        viewHolder.iv_iamge.setLayoutParams(params);
        viewHolder.iv_shadow.setLayoutParams(params);
    } else {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_iamge.getLayoutParams();
        params.rightMargin = 5;
        viewHolder.iv_iamge.setLayoutParams(params);
        viewHolder.iv_shadow.setLayoutParams(params);
    }

    // A row can hold fewer files than columns. Cells whose index is at or past files.size() take
    // the else branch and are blanked.
    if (fileView.files.size() > pos) {
        NetdiskFile data = (NetdiskFile) fileView.files.get(pos);
        // The Boolean is unboxed, so a null entry in selections would throw here.
        boolean isSelect = (Boolean) fileView.selections.get(pos);

        viewHolder.iv_upload.setVisibility(View.GONE);
        viewHolder.iv_type.setVisibility(View.VISIBLE);
        // Status 0 shows the upload icon and the shadow and hides the checkbox. The editing check
        // below runs afterwards, so in edit mode it shows the checkbox again.
        if (data.getStatus()== 0) {
            viewHolder.iv_upload.setVisibility(View.VISIBLE);
            viewHolder.iv_shadow.setVisibility(View.VISIBLE);
            viewHolder.cb_choice.setVisibility(View.GONE);

        } else {
            viewHolder.iv_upload.setVisibility(View.GONE);
            viewHolder.iv_shadow.setVisibility(View.GONE);
        }
        if (isIsEditing()) {
            viewHolder.cb_choice.setVisibility(View.VISIBLE);
            viewHolder.cb_choice.setChecked(isSelect);
        } else {
            viewHolder.cb_choice.setVisibility(View.GONE);
        }
        viewHolder.tv_title.setText(data.getFullName());
        Date date = null;
        try {
            date = format.parse(data.getModifyTimeStr());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.tv_date.setText(StringUtil2.getDateStr(mContext, date));

        // The default thumbnail is set as the background before binding, so it stays visible until
        // the image loader delivers. The loaded image is cached under the id from
        // getPersonalFileThumbCacheId.
        viewHolder.iv_iamge.setBackgroundResource(R.drawable.p_default_thumb);
        String thm_url = NetdiskURLMaker.getPersonalFileThumb(data, 1);
        imageloader.bind(this, viewHolder.iv_iamge, thm_url, R.drawable.shape_rect_trans0, -1, -1,
                NetdiskURLMaker.getPersonalFileThumbCacheId(data, 1), false, true);

        // New listeners are created on each bind, capturing this row's item and column index.
        viewHolder.iv_iamge.setOnClickListener(new OnPostClick(fileView, pos));
        viewHolder.iv_iamge.setOnLongClickListener(new OnPostLongClick(fileView, pos));
        viewHolder.tv_size.setText(StringUtil2.getSizeStr(data.getFullSize()));
    }
    else{
        viewHolder.tv_title.setText("");
        viewHolder.iv_upload.setVisibility(View.GONE);
        viewHolder.cb_choice.setVisibility(View.GONE);
        viewHolder.tv_date.setText("");
        viewHolder.iv_iamge.setImageResource(R.color.home_bg);
        viewHolder.iv_iamge.setOnClickListener(null);
        viewHolder.iv_iamge.setOnLongClickListener(null);
        viewHolder.tv_size.setText("");
        viewHolder.iv_shadow.setVisibility(View.GONE);
        viewHolder.iv_type.setVisibility(View.GONE);
        viewHolder.iv_iamge.setBackgroundResource(R.drawable.shape_rect_trans0);
        // Unbinding stops a load still pending for this recycled view from drawing an old
        // thumbnail into the empty cell.
        imageloader.unbind(viewHolder.iv_iamge);
    }
}


@Override
public View getItemView(View convertView, ViewGroup parent, GroupViewItem data,FastScrollSectionIndexer mIndexer, int position) {
    ViewHolder viewHolder = null;
    TextView tv_group_title; 
    ViewGroup rl_group;
    boolean isShowIndexer = false;
    // The row layout and its cells are built only when there is no recycled view. Cells are
    // appended after the existing header, so the header stays at child 0.
    if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(
                R.layout.item_netdisk_group, null);
        
        tv_group_title = (TextView)convertView.findViewById(R.id.tv_group_title); 
        rl_group = (ViewGroup)convertView.findViewById(R.id.rl_group); 
        
        ViewGroup vp = (ViewGroup) convertView;
        FontManager.changeFonts(vp);         
        int column_size=mContext.getResources().getInteger(R.integer.num_cols);
        for (int i = 0; i < column_size; i++) {                
            View childView = LayoutInflater.from(mContext).inflate(R.layout.item_netdisk_file, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_iamge_frame = (ImageView) childView
                    .findViewById(R.id.iv_iamge_frame);
            viewHolder.iv_iamge = (ImageView) childView.findViewById(R.id.iv_iamge);
            viewHolder.iv_shadow = (ImageView) childView.findViewById(R.id.iv_shadow);
            viewHolder.tv_date = (TextView) childView.findViewById(R.id.tv_date);
            viewHolder.tv_size = (TextView) childView.findViewById(R.id.tv_size);
            viewHolder.tv_title = (TextView) childView.findViewById(R.id.tv_title);
            viewHolder.iv_upload = (ImageView) childView.findViewById(R.id.iv_upload);
            viewHolder.iv_type = (ImageView) childView.findViewById(R.id.iv_type);
            viewHolder.cb_choice = (CheckBox) childView.findViewById(R.id.iv_choice);

            childView.setTag(viewHolder);
            // Zero width with weight 1 splits the row width equally among the columns.
            childView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            vp.addView(childView);
        }
    }else{
        tv_group_title = (TextView)convertView.findViewById(R.id.tv_group_title); 
        rl_group = (ViewGroup)convertView.findViewById(R.id.rl_group);        
    }

    // Child 0 is the group header; the file cells follow it
    if(1==data.type){
        // Type 1 marks a header row: all cells are hidden and only rl_group shows, with the
        // group's date as its title.
        for (int i=1;i<((ViewGroup)convertView).getChildCount();i++) {
            View childView = ((ViewGroup)convertView).getChildAt(i);
            childView.setVisibility(View.GONE);
        }

        rl_group.setVisibility(View.VISIBLE);
        tv_group_title.setText(data.date);
    }else{
        for (int i=1;i<((ViewGroup)convertView).getChildCount();i++) {
            View childView = ((ViewGroup)convertView).getChildAt(i);
            childView.setVisibility(View.INVISIBLE);
        }
        rl_group.setVisibility(View.GONE);
        // Cell child i maps to file index i-1, because child 0 is the header.
        for (int i=1;i<((ViewGroup)convertView).getChildCount();i++) {
            View childView = ((ViewGroup)convertView).getChildAt(i);
            childView.setVisibility(View.VISIBLE);
            viewHolder = (ViewHolder) childView.getTag();
            initFileItemView(viewHolder, data, i-1, isShowIndexer);
        }
    }        
    
    return convertView;
}


/**
 * Holds the views of one file cell; each instance is stored as its cell's tag and fetched again on
 * rebind.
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
}

}

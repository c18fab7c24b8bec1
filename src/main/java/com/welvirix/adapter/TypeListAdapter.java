/*
 * Group-list adapter that renders every GroupViewItem as a banner row holding a title text view.
 * getItemView inflates the banner layout when no recycled view is supplied, keeps the holder in
 * the view's tag, and then writes the title text for the row.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.model.PortalItem;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TypeListAdapter extends GroupListBaseAdapter {
    private final String TITLE = "t1";
    private final String L1 = "L1";
    private final String L1RU1B1 = "L1RU1B1";
    private final String L111 = "L111";
    private ImageLoader imageloader;
    /**
     * Pattern for full "yyyy-MM-dd HH:mm:ss" timestamps in the default locale.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    int type=-1;
    View mView;
    boolean mViewState=false;
    int[] mLoc = new int[2];
    private Context mContext;

    /**
     * Takes the shared image loader from the application singleton, so the app instance must exist
     * before this adapter is built.
     */
    public TypeListAdapter(Context ct) {
        mContext = ct;
        imageloader=WelvirixApp.getInstance().getImageLoader();
    }

    private void initFileItemView(final ViewHolder viewHolder, final GroupViewItem fileView, int pos,boolean isShow) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getItemView(View convertView, ViewGroup parent, GroupViewItem data, FastScrollSectionIndexer mIndexer, int position) {
        ViewHolder viewHolder = null;
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        PortalItem lPortalItem = new PortalItem();

        // Both the TITLE and default branches inflate the same banner layout, so any recycled row
        // can serve any view type.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            switch (data.view_type) {
            case TITLE:{
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_banner_tm, null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                // Storing the holder as the tag lets the else branch recover it when the view is
                // recycled.
                convertView.setTag(viewHolder);
                break;
                }
            case L1:
            default:{
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_banner_tm, null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
                break;
                }
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // TITLE clears the title and L1 leaves it alone, but the assignment after the switch
        // overwrites the title for every type.
        switch (data.view_type) {
        case TITLE: {
        	viewHolder.tv_title.setText("");
            break;
        }
        case L1:{

            break;
        }
        }
        
        viewHolder.tv_title.setText("111111111111");

 

        return convertView;
        }
    

    public class ViewHolder {
        public ViewGroup ll_meta_data;
        public ImageView iv_type;

        public TextView tv_title;
        public TextView tv_date;
        public TextView tv_duration;
        public TextView tv_size;
 

        public CheckBox cb_choice;
        public ImageView iv_type_video;
        public ImageView iv_shadow;

        public ImageView iv_upload;
    }
}

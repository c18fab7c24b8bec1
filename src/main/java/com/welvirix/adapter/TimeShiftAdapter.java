/*
 * Adapter for a list of recorded shifts that shows each row either as a day label or as a start
 * time with its duration, depending on the mode chosen at construction. getItemView prepares a row
 * holder and hands it to initItemView, which parses the shift's create and break timestamps, fills
 * the text and marks the row selected when it matches the item passed to setSelection. Taps on the
 * text are forwarded, with the row's shift, to the listener set through setOnFuncClickListener.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.util.StringUtil2;
import com.midenor.cloud.model.Shift;
import com.perfectmemory.camera.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeShiftAdapter extends BaseFunctionAdapter<Shift> {
    public static final int SHOW_DAY = 0;
    public static final int SHOW_HOUR = 1;
    private static final String TAG = "PostAdapter";
    private Context mContext;
    final LayoutInflater inflater;
    private OnFuncClickListener mOnFuncClickListener;
    /**
     * Either SHOW_DAY or SHOW_HOUR; any other value leaves the row text untouched and only
     * installs the click listener.
     */
    private int mShowType;
    /**
     * Matched by calendar day in SHOW_DAY mode but by object identity in SHOW_HOUR mode.
     */
    private Shift mSelectItem;
    
    public void setOnFuncClickListener(OnFuncClickListener ls) {
        mOnFuncClickListener = ls;
    }

    public TimeShiftAdapter(Context context,int showtype) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mShowType = showtype;
    }
    
    public void setSelection(Shift select){
        mSelectItem = select;
    }



    /**
     * Turns a millisecond span into one decimal of hours when it exceeds 3600 seconds, otherwise
     * into minutes; for example 5,400,000 ms becomes 5400 s and then "1.5" plus the hours string,
     * while exactly 3,600,000 ms stays at 60.0 minutes.
     */
    private String generateTime(long time) {
        String value = "";
        // Integer division drops any sub-second remainder before the unit is chosen.
        int totalSeconds = (int) (time / 1000);

        if (totalSeconds > 3600) {

            float hours = totalSeconds / 3600.0f;
            value = String.format(Locale.getDefault(),"%.1f", hours) + mContext.getString(R.string.hours);

        } else {

            float mins = totalSeconds / 60.0f;
            value = String.format(Locale.getDefault(),"%.1f", mins) + mContext.getString(R.string.mins);

        }

        return value;
    }

    private void initItemView(final ViewHolder viewHolder, final Shift shift) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat dayformat = new SimpleDateFormat(mContext.getString(R.string.replay_day_format),Locale.getDefault());
        SimpleDateFormat hourformat = new SimpleDateFormat("HH:mm",Locale.getDefault());
        Date breath_date;
        Date create_date;
        // Both timestamps are parsed before the mode switch, so a row with an unparsable time gets
        // empty text and no click handler instead of stale content.
        try {
            create_date = format.parse(shift.getCreate_time());
            breath_date = format.parse(shift.getBreak_time());
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.tv_time.setText("");
            viewHolder.tv_time.setOnClickListener(null);
            return;
        }
        
        // SHOW_DAY rows show a date label for the create time and are selected when they fall on
        // the same day as the selected shift.
        switch(mShowType){
        case SHOW_DAY:
                try {
                    viewHolder.tv_time.setText(StringUtil2.getDateStr(mContext, format.parse(shift.getCreate_time())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                
                if(isSameDay(mSelectItem,shift)){
                    viewHolder.tv_time.setSelected(true);
                }else{
                    viewHolder.tv_time.setSelected(false);
                }

            break;
        case SHOW_HOUR:
            // For a shift created at 14:05 with a break at 15:35 this yields "14:05  (1.5"
            // followed by the hours string and ")".
            String time = hourformat.format(create_date) + "  (" + generateTime(breath_date.getTime() - create_date.getTime()) + ")";
            viewHolder.tv_time.setText(time);
            
            // Reference comparison, so an equal but separate Shift instance is not highlighted.
            if(mSelectItem==shift){
                viewHolder.tv_time.setSelected(true);
            }else{
                viewHolder.tv_time.setSelected(false);
            }
            break;
        }


        // The listener captures this row's shift, so the callback receives the data bound at the
        // time of this call.
        viewHolder.tv_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnFuncClickListener != null)
                    mOnFuncClickListener.onClickText(v, shift);
            }
        });
    }
    
    /**
     * Compares year, month and day-of-month of both create times in the default time zone; if
     * either string fails to parse, the result stays false.
     */
    private boolean isSameDay(Shift leftshift,Shift rightshift){
        boolean result = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date leftdate = null;
        Date rightdate = null;
        try {
            leftdate = format.parse(leftshift.getCreate_time());
            rightdate = format.parse(rightshift.getCreate_time());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(leftdate !=null  && rightdate != null){
            if(leftdate!=null && rightdate != null ){
                if(leftdate.getYear() == rightdate.getYear()){
                    if(leftdate.getMonth() == rightdate.getMonth()){
                        if(leftdate.getDate()==rightdate.getDate()){
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public View getItemView(View convertView, ViewGroup parent, final Shift data, FastScrollSectionIndexer mIndexer,
            int position) {
         // A holder stored as the recycled view's tag is reused; when there is none, a fresh row
         // is inflated and its text view looked up.
         ViewHolder viewHolder=null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_shift, null);
            viewHolder.contentView = convertView;
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        }
        initItemView(viewHolder, data);

        return convertView;
    }
    
    private class ViewHolder {
        public TextView tv_time;
        public View contentView;
    }

    public interface OnFuncClickListener {
        public void onClickText(View v, Shift shift);
    }
}

/*
 * Binds the camera-info header layout: it inflates the view, wires its controls to this click
 * listener and lets a caller fill in the name, battery, storage, preview image and broadcasting
 * state. Clicks are routed by view id to OnClickFunc. The All, Video and Photo tabs also move the
 * selected state, so one tab is shown as selected at a time. getView must run before
 * addSettingView or setDirectCamInfo, because those methods use the views that getView looks up.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.font.FontManager;
import com.welvirix.util.CommonAnimation;
import com.perfectmemory.camera.R;

public class CamInfoBar implements View.OnClickListener {
    private Context mContext;
    private TextView tv_name;
    private TextView tv_battery;
    private TextView tv_sdcard;

    private ImageView iv_expand;
    private ImageView iv_shot;

    private TextView tv_all;
    private TextView tv_video;
    private TextView tv_photo;
    private ViewGroup rl_setting_container;

    private OnClickFunc mOnClickFunc;
    /**
     * The tab currently marked as selected; setSelectedView clears it before selecting the next
     * one.
     */
    private View mCurSelectedView;

    private ImageView iv_broasting_icon;
    private ViewGroup fl_baseinfo_bg;

    public static interface OnClickFunc {
        void onClickBroadcast(View v);

        void onClickExpand();

        void onClickAll(View v);

        void onClickVideo(View v);

        void onClickPhoto(View v);

        void onClickShot(View v);
    }

    public void setOnClickFunc(OnClickFunc onclickFunc) {
        mOnClickFunc = onclickFunc;
    }

    public CamInfoBar(Context context) {
        mContext = context;
    }

    /**
     * Inflates only when no view is passed in, so fonts are changed once per inflated view. The
     * lookups and listeners are redone on every call, which also resets the selected tab to All.
     */
    public View getView(View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.bar_cam_info, null);
            FontManager.changeFonts(convertView);
        }
        initDirectCamInfoView(convertView);
        return convertView;
    }

    /**
     * Clears the container first, so it holds only the child from the latest call.
     */
    public void addSettingView(View child) {
        rl_setting_container.removeAllViews();
        rl_setting_container.addView(child);
    }

    private void initDirectCamInfoView(View view) {
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_battery = (TextView) view.findViewById(R.id.tv_battery);
        tv_sdcard = (TextView) view.findViewById(R.id.tv_sdcard);
        iv_expand = (ImageView) view.findViewById(R.id.iv_expand);
        iv_shot = (ImageView) view.findViewById(R.id.iv_shot);
        fl_baseinfo_bg = (ViewGroup) view.findViewById(R.id.fl_baseinfo_bg);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_video = (TextView) view.findViewById(R.id.tv_video);
        tv_photo = (TextView) view.findViewById(R.id.tv_photo);
        rl_setting_container = (ViewGroup) view
                .findViewById(R.id.rl_setting_container);

        iv_broasting_icon = (ImageView) view
                .findViewById(R.id.iv_broasting_icon);
        // INVISIBLE rather than GONE keeps the icon's space in the layout while it is hidden.
        iv_broasting_icon.setVisibility(View.INVISIBLE);

        setSelectedView(tv_all);

        iv_expand.setOnClickListener(this);

        tv_all.setOnClickListener(this);

        tv_video.setOnClickListener(this);
        tv_photo.setOnClickListener(this);

        iv_shot.setOnClickListener(this);
        iv_broasting_icon.setOnClickListener(this);
    }

    public void setDirectCamInfo(int moduleRes, String name,
            String batteryInfo, String storageInfo, boolean isBroadcasting) {
        tv_sdcard.setText(storageInfo);
        tv_battery.setText(batteryInfo);
        tv_name.setText(name);

        // The background animation runs on every call, not only the first one.
        CommonAnimation.popPushLeftView(fl_baseinfo_bg, true);
        iv_shot.setImageResource(moduleRes);
        iv_broasting_icon.setVisibility(isBroadcasting ? View.VISIBLE
                : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the three tabs change the selection; the broadcast icon, shot image and expand
        // button just forward the click. Any other id does nothing.
        switch (v.getId()) {
        case R.id.iv_broasting_icon:
            if (mOnClickFunc != null) {
                mOnClickFunc.onClickBroadcast(v);
            }
            break;
        case R.id.iv_shot:
            if (mOnClickFunc != null) {
                mOnClickFunc.onClickShot(v);
            }
            break;
        case R.id.iv_expand:

            if (mOnClickFunc != null) {
                mOnClickFunc.onClickExpand();
            }
            break;
        case R.id.tv_all:
            setSelectedView(v);
            if (mOnClickFunc != null) {
                mOnClickFunc.onClickAll(v);
            }
            break;

        case R.id.tv_video:
            setSelectedView(v);
            if (mOnClickFunc != null) {
                mOnClickFunc.onClickVideo(v);
            }
            break;
        case R.id.tv_photo:
            setSelectedView(v);
            if (mOnClickFunc != null) {
                mOnClickFunc.onClickPhoto(v);
            }
            break;
        }
    }

    /**
     * v must not be null. Selecting the view that is already selected leaves it selected.
     */
    private void setSelectedView(View v) {
        if (mCurSelectedView != null) {
            mCurSelectedView.setSelected(false);
        }
        v.setSelected(true);
        this.mCurSelectedView = v;
    }
}

/*
 * Lists exchange records, each showing a product banner image and title from an ExchangeInfo. Rows
 * reuse a ViewHolder kept in their tag, and the banner height is fixed once per inflated row to
 * screen width over the configured column count. The constructor also registers a loading-more row
 * with the base adapter, and onSetSomething refreshes the list and informs the settings listener.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.CamSettingListBar;
import com.welvirix.model.UserSettingItem;
import com.midenor.cloud.model.CloudDefine;
import com.midenor.netdisk.model.ExchangeInfo;
import com.perfectmemory.camera.R;

public class MemberExchangeAdapter extends BaseFunctionAdapter<ExchangeInfo> {
	private static final String TAG = "MemberExchangeAdapter";
	private Context mContext;
	private CamSettingListBar.OnChangeSettingListener mOnChangeSettingListener;

	final LayoutInflater inflater;

	final int screenWidth;
	final int column_size;

	/**
	 * Redraws the list first, then tells the settings listener, if one is set, that data changed.
	 */
	private void onSetSomething(UserSettingItem item) {
		notifyDataSetChanged();
		if (mOnChangeSettingListener != null) {
			mOnChangeSettingListener.onDataChange();
		}
	}

	/**
	 * 指定数据更新通知的回调函数
	 */
	public void setOnChangeSettingListener(CamSettingListBar.OnChangeSettingListener ls) {
		mOnChangeSettingListener = ls;
	}

	public MemberExchangeAdapter(Context context) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(context);

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		column_size = mContext.getResources().getInteger(R.integer.num_cols);

		// Registers the factory for the loading-more row; the base adapter decides when to use it.
		setLoadingMoreView(new OnGetViewListener() {
			@Override
			public View onGetView(int position, View convertView, ViewGroup parent) {
				return initLoadingMoreUi(convertView);
			}
		});
	}

	/**
	 * The loading row stores itself as its tag, so a recycled convertView returns the same view
	 * through getTag; this reuse holds only for views this method created.
	 */
	private View initLoadingMoreUi(View convertView) {
		View tag = null;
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

	@Override
	public View getItemView(View convertView, ViewGroup parent, final ExchangeInfo data, FastScrollSectionIndexer mIndexer, int position) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_exchange_record, null);
			viewHolder.iv_exchangeImg = (ImageView) convertView.findViewById(R.id.iv_exchange_img);
			viewHolder.tv_exchangeName = (TextView) convertView.findViewById(R.id.tv_exchange_name);

			// Height is set only at inflation, e.g. 1080 px over 3 columns gives 360 px, and
			// recycled rows keep it.
			viewHolder.iv_exchangeImg.getLayoutParams().height = screenWidth / column_size;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The banner address is the site host followed by the banner path, and each record must
		// have product info for both the image and the title.
		String portraitUrl = "http://" + CloudDefine.getWebSiteHost() + data.getProduct_info().getBanner();
		WelvirixApp.getInstance().getImageLoader().bind(this, viewHolder.iv_exchangeImg, portraitUrl, R.drawable.shape_rect_white, -1, -1, 0, null, false, true);

		viewHolder.tv_exchangeName.setText(data.getProduct_info().getTitle());

		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_exchangeImg;
		TextView tv_exchangeName;
		TextView tv_sub_title;
		TextView tv_item_title;
	}

	public interface SettingCallBackListener {
		public void onSetSomething(UserSettingItem data);
	}
}

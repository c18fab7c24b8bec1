/*
 * Shows the connected cameras in a list bar and refreshes that list on a timer. The camera list is
 * read from a locally stored list of connected devices and handed to the list base class as one
 * full batch. The refresh loop is driven by one handler message: startLoopUpdateList queues it,
 * and each handled message refreshes the data and queues the next one while mLoopUpdate stays
 * true. stopLoopUpdateList only clears the flag, so the loop ends when the next message arrives.
 * The delay switches between 5 and 30 seconds and is applied from the next scheduling.
 */
package com.welvirix.bar;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvirix.adapter.BaseFunctionAdapter;
import com.welvirix.adapter.EditCamListAdapter;
import com.welvirix.app.WelvirixApp;
import com.welvirix.uihelper.HandlerInWeakRef;
import com.welvirix.upgrade.UpdateCheckerNew;
import com.midenor.boss.model.DeviceInfo;
import com.midenor.cloud.ctrl.CloudController;
import com.perfectmemory.camera.R;

import java.util.List;

public class EditCamListBar extends ListBar<DeviceInfo> implements
		HandlerInWeakRef.HandleMessageListener {
	private final static int SHORT_INTENAL = 5 * 1000;
	private final static int LONG_INTENAL = 30 * 1000;
	private final static int PAGE_SIZE = 30;
	/**
	 * Delay in milliseconds for the next queued refresh. A change from setQuickUpdateList or
	 * setLongUpdateList does not reschedule a message that is already queued.
	 */
	private int mIntenal = LONG_INTENAL;
	private int allCamCnt = -1;

	public boolean mLoopUpdate = true;
	private final static int MSG_UPDATE_LIST = 1;

	static class MyHandler extends HandlerInWeakRef {
		public MyHandler(HandlerInWeakRef.HandleMessageListener obj) {
			super(obj);
		}
	}

	private final MyHandler mHandler = new MyHandler(this);

	public void startLoopUpdateList() {
		mLoopUpdate = true;
		updateCamList(mIntenal);
	}

	public void stopLoopUpdateList() {
		// The pending message is not removed here. It still fires, sees the flag is false, and
		// does not queue another one.
		mLoopUpdate = false;
	}

	public void setQuickUpdateList() {
		mIntenal = SHORT_INTENAL;
	}

	public void setLongUpdateList() {
		mIntenal = LONG_INTENAL;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPDATE_LIST:
			if (mLoopUpdate) {
				refreshAllData();
				// Queueing the message again from its own handler keeps refreshes going every
				// mIntenal milliseconds.
				updateCamList(mIntenal);
			}
			break;
		}
	}

	CloudController mCloud = WelvirixApp.getInstance().getCloudController();

	protected EditCamListAdapter mAdapter;

	public void setFuncListner(EditCamListAdapter.OnFuncClickListener ls) {
		mAdapter.setOnFuncClickListener(ls);
	}

	public EditCamListBar(Context ct) {
		super(ct, 0);
		mAdapter = new EditCamListAdapter(ct);
		setListAdapter(mAdapter);
		mAdapter.setLoadingMoreView(new BaseFunctionAdapter.OnGetViewListener() {

			@Override
			public View onGetView(int position, View convertView,
					ViewGroup parent) {
				return initLoadingMoreUi(convertView);
			}
		});
	}

	public void cleanListCache() {
		mCloud.removeCache(521);
	}

	public void onResume() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void absLoadData(int offset) {
		// cameras are read from the locally stored list of connected devices
		List<DeviceInfo> listDev = UpdateCheckerNew.getConnectedCamFromPref();
		// The whole stored list is passed in one batch starting at offset 0, with its size as the
		// total count, so the offset argument is not used.
		onFetchData(1, listDev, 0, listDev.size(), null);
	}

	private void updateCamList(int millseconds) {
		// Removing any queued message first keeps at most one refresh pending, so repeated start
		// calls do not stack timers.
		mHandler.removeMessages(MSG_UPDATE_LIST);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LIST, millseconds);
	}

	private View initLoadingMoreUi(View convertView) {
		// A layout is inflated only when there is no recycled view to reuse, because a reused view
		// already has its text set.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_loading_more, null);
			TextView tv_loading_more = (TextView) convertView
					.findViewById(R.id.tv_loading_more);
			String items_loading = mContext.getString(R.string.loading);
			tv_loading_more.setText(items_loading);
		}
		return convertView;
	}
}

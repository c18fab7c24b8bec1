/*
 * A two-option selector between hot users and friends that inflates its layout once, marks the
 * tapped option as selected and forwards the tap to an OnClickFunc callback. initNavBar resyncs
 * the selection from PkListBar.isHotUser and needs getView to have run first, since it uses the
 * views that getView finds.
 */
package com.welvirix.bar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.perfectmemory.camera.R;

public class PkSortNavigationBar implements View.OnClickListener {
	private View mConvertView;
	private Context mContext;

	private ViewGroup ui_hotuser;
	private ViewGroup ui_friends;

	private View selectedView;

	public interface OnClickFunc {
		void onClickHotUser(View v);

		void onClickFriend(View v);
	}

	private OnClickFunc mOnClickFunc;

	public void setOnClickFunc(OnClickFunc onclickFunc) {
		this.mOnClickFunc = onclickFunc;
	}

	public PkSortNavigationBar(Context context) {
		mContext = context;
	}

	/**
	 * The argument is ignored; the first call inflates and wires the layout, and later calls
	 * return the cached view.
	 */
	public View getView(View mConvertView) {
		if (this.mConvertView != null) {
			return this.mConvertView;
		} else {
			this.mConvertView = LayoutInflater.from(mContext).inflate(R.layout.layout_pk_sort, null);
			initVideoInfoBar(this.mConvertView);
			return this.mConvertView;
		}
	}

	private void initVideoInfoBar(View view) {
		ui_hotuser = (ViewGroup) view.findViewById(R.id.ui_hotuser);
		ui_friends = (ViewGroup) view.findViewById(R.id.ui_friends);

		ui_hotuser.setOnClickListener(this);
		ui_friends.setOnClickListener(this);
		
		// Hot users start selected, matching the default of PkListBar.isHotUser.
		selectedView = ui_hotuser;
		selectedView.setSelected(true);
	}
	

	public void initNavBar(){
		if(PkListBar.isHotUser)
		{
			ui_hotuser.setSelected(true);
			ui_friends.setSelected(false);
		}
		else
		{
			ui_hotuser.setSelected(false);
			ui_friends.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Selection moves before the callback runs, so a callback that calls initNavBar can
		// override it from the shared flag.
		if (selectedView != null) {
			selectedView.setSelected(false);
		}
		selectedView = v;
		selectedView.setSelected(true);

		switch (v.getId()) {
		case R.id.ui_hotuser:
			if (mOnClickFunc != null) {
				mOnClickFunc.onClickHotUser(v);
			}
			break;
		case R.id.ui_friends:
			if (mOnClickFunc != null) {
				mOnClickFunc.onClickFriend(v);
			}
			break;
		}

	}

}

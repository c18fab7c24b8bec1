// Stand-in for Android-PickerView's com.bigkoo.pickerview.OptionsPickerView (one-level use): a
// wheel of options (a NumberPicker) in a dialog; OK reports the option under the wheel as
// options1 (options2 and options3 are 0), Cancel reports nothing.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class OptionsPickerView {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final Context mContext;
	private final NumberPicker mPicker;
	private OnOptionsSelectListener mListener;

	public OptionsPickerView(Context context) {
		mContext = context;
		mPicker = new NumberPicker(context);
	}

	public void setPicker(ArrayList<String> options) {
		mPicker.setDisplayedValues(null);
		mPicker.setMinValue(0);
		mPicker.setMaxValue(Math.max(0, options.size() - 1));
		mPicker.setDisplayedValues(options.isEmpty() ? null : options.toArray(new String[options.size()]));
	}

	/** Whether the wheel wraps round from the last option to the first. */
	public void setCyclic(boolean cyclic) {
		mPicker.setWrapSelectorWheel(cyclic);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		mListener = listener;
	}

	public void show() {
		new AlertDialog.Builder(mContext).setView(mPicker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onOptionsSelect(mPicker.getValue(), 0, 0);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}

package com.welvirix.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button drawn as its icon and label only (no radio circle); the unchecked ones are dimmed so
 * the chosen theme stands out in its RadioGroup.
 */
public class ThemeRadioButton extends RadioButton {

	public ThemeRadioButton(Context context) {
		this(context, null);
	}

	public ThemeRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.radioButtonStyle);
	}

	public ThemeRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setButtonDrawable(null);
		setAlpha(isChecked() ? 1f : 0.5f);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		setAlpha(checked ? 1f : 0.5f);
	}
}

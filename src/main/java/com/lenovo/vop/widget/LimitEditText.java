package com.lenovo.vop.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lenovo.vop.R;

/**
 * An EditText for an integer between a min and a max (setMaxMinLimit), negative ranges
 * included. A value that more typing can't bring back into the range (above the max, or negative
 * and below the min) is replaced at once: by the nearest limit, or with setUseLastValue(true) by the
 * last value that was in range. A value below a min of 0 or more may still grow into the range
 * ("1" on the way to "150"), so it is left for checkLimit to find.
 */
public class LimitEditText extends EditText {

	private int mMax = Integer.MAX_VALUE;
	private int mMin = Integer.MIN_VALUE;
	private boolean mUseLastValue;
	private String mLastValue;

	public LimitEditText(Context context) {
		super(context);
		init();
	}

	public LimitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LimitEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Integer value = parse(s.toString());
				if (value == null) {
					return;
				}
				int v = value;
				if (v >= mMin && v <= mMax) {
					mLastValue = String.valueOf(v);
				} else if ((v > mMax && v >= 0) || (v < mMin && v < 0)) {
					String replace;
					if (mUseLastValue && mLastValue != null) {
						replace = mLastValue;
					} else {
						replace = String.valueOf(v > mMax ? mMax : mMin);
					}
					setText(replace);
					setSelection(length());
				}
			}
		});
	}

	/**
	 * The argument order is max first, then min.
	 */
	public void setMaxMinLimit(int max, int min) {
		mMax = max;
		mMin = min;
	}

	/**
	 * true: a value out of range goes back to the last value in range instead of to the limit.
	 */
	public void setUseLastValue(boolean useLastValue) {
		mUseLastValue = useLastValue;
	}

	/**
	 * True when the text is an integer within the limits. Empty text or a lone "-" is not.
	 */
	public boolean checkLimit() {
		Integer value = parse(getText().toString());
		return value != null && value >= mMin && value <= mMax;
	}

	/**
	 * Shows the allowed range as the field's error.
	 */
	public void showError() {
		setError(getContext().getString(R.string.limit_edit_range, mMin, mMax));
		requestFocus();
	}

	private static Integer parse(String text) {
		try {
			return Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

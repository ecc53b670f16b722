package com.lenovo.vop.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text scrolls as a marquee when it is too long, without needing the
 * focus.
 */
public class MarTextView extends TextView {

	public MarTextView(Context context) {
		super(context);
		init();
	}

	public MarTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * A marquee runs only in a focused TextView, so this one always says it is focused.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}

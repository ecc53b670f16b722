package com.lenovo.vop.ui;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The app's popup window for drop-down lists.
 */
public class PopWindow extends PopupWindow {

	public PopWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}
}

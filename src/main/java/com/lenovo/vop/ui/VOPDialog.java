/*
 * Provides a common dialog frame with a title and a close control, into which subclasses and
 * callers add their own content. Every setContentView path ends by appending the view to the
 * frame's inner container, with a fixed background and a wrap-content height. It can also hold a
 * location client, which starts when the dialog's window attaches and stops when it detaches.
 */
package com.lenovo.vop.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lenovo.vop.R;

public class VOPDialog extends Dialog {

	TextView title;
	View close;
	private LocationClient mLocClient;
	View.OnClickListener closeListener;

	public VOPDialog(Context context) {
		super(context, R.style.dialog);
		// This super call uses the platform Dialog method and installs the frame itself, while
		// later calls on this class go through the overrides below.
		super.setContentView(R.layout.vop_dialog_layout);
		title = (TextView) findViewById(R.id.title);
		close = findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, then the click is passed to the listener from
				// setOnCloseListener, if one is set.
				dismiss();
				if (closeListener != null) {
					closeListener.onClick(v);
				}
			}
		});
	}

	public void hiddenClose() {
		close.setVisibility(View.GONE);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with no parent leaves the root without layout params, so the next overload
		// gives it match-parent width.
		setContentView(LayoutInflater.from(getContext()).inflate(layoutResID,
				null));
	}

	@Override
	public void setContentView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Height is forced to wrap content, even when the view brought its own params.
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		setContentView(view, lp);
	}

	// content is added inside the dialog frame rather than replacing it
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setBackgroundResource(R.drawable.dialog_content_bg);
		((LinearLayout) findViewById(R.id.vop_dialog_layout)).addView(view,
				params);
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getString(titleId));
	}

	public void setOnCloseListener(View.OnClickListener closeList) {
		closeListener = closeList;
	}

	public void setLocClient(LocationClient locClient) {
		mLocClient = locClient;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The client must be set before the dialog is shown, since it is only started on attach.
		if (mLocClient != null) {
			Log.e("JULY", "start location...........");
			mLocClient.start();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (mLocClient != null) {
			Log.e("JULY", "stop location...........");
			mLocClient.stop();
		}
		super.onDetachedFromWindow();
	}

}

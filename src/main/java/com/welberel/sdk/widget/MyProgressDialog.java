/*
 * Builds a wait dialog entirely in code: a horizontal LinearLayout holding an indeterminate
 * ProgressBar followed by a TextView, set as the dialog's content in the constructor. The setters
 * only change those three views afterwards. The message stays hidden until setMessage is given
 * non-empty text.
 */
package com.welberel.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.vop.R;

/**
 * A wait dialog: a spinning progress bar with an optional message beside it. Its view is built
 * in code.
 */
public class MyProgressDialog extends Dialog {

	private LinearLayout mLayout;
	private ProgressBar mProgressBar;
	private TextView mMessage;

	public MyProgressDialog(Context context) {
		super(context, R.style.dialog);
		// 16 dp turned into pixels; at density 2.0 this is 32 px. It pads every side of the layout
		// and is also the gap left of the message.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLayout.setPadding(padding, padding, padding, padding);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		mLayout.addView(mProgressBar);
		mMessage = new TextView(context);
		mMessage.setPadding(padding, 0, 0, 0);
		// Starts hidden so a dialog without a message shows only the spinner, with no blank padded
		// area beside it.
		mMessage.setVisibility(TextView.GONE);
		mLayout.addView(mMessage);
		setContentView(mLayout);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
		// A null or empty message hides the view, and its left padding with it; any other text
		// shows it.
		mMessage.setVisibility(message == null || message.length() == 0 ? TextView.GONE
				: TextView.VISIBLE);
	}

	public void setProgressIndeterminateDrawable(Drawable d) {
		mProgressBar.setIndeterminateDrawable(d);
	}

	public void setTextColor(int color) {
		mMessage.setTextColor(color);
	}

	/**
	 * res is a drawable resource for the dialog's background.
	 */
	public void setBackground(int res) {
		mLayout.setBackgroundResource(res);
	}
}

/*
 * Builds a dialog, placed inside the frame that VOPDialog supplies, that shows either a spinning
 * progress indicator or a numbered list of steps, with an optional image, message text and up to
 * two buttons. The constructor inflates the layout and caches every view, and the setters after it
 * only fill views or toggle their visibility, so they can be called in any order once the dialog
 * exists. setProgressShow and setStepShow flip the same two containers in opposite directions, so
 * after either call exactly one of them is visible.
 */
package com.lenovo.vop.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.vop.R;

public class StepVopDialog extends VOPDialog {
	ProgressBar progress;
	TextView content;
	ImageView image;
	Button positiveBtn;
	Button negativeBtn;
	LinearLayout btnLayout;
	LinearLayout stepLayout;
	LinearLayout progressLayout;

	public StepVopDialog(Context context) {
		super(context);
		// super.setContentView goes to VOPDialog's override, so this layout is appended below the
		// shared title and close views.
		super.setContentView(R.layout.dialog_vop_step_layout);
		setCanceledOnTouchOutside(false);

		// Dialog.findViewById searches the whole window, so these lookups reach views inside the
		// appended step layout.
		content = (TextView) findViewById(R.id.progress_content);
		progress = (ProgressBar) findViewById(R.id.progress);
		image = (ImageView) findViewById(R.id.progress_image);
		positiveBtn = (Button) findViewById(R.id.progress_positive_btn);
		negativeBtn = (Button) findViewById(R.id.progress_negative_btn);
		btnLayout = (LinearLayout) findViewById(R.id.progress_btn_layout);
		stepLayout = (LinearLayout) findViewById(R.id.step_content_layout);
		progressLayout = (LinearLayout) findViewById(R.id.step_progress_layout);

	}

	public void setPositiveListener(int res,
			final DialogInterface.OnClickListener listener) {
		setPositiveListener(getContext().getResources().getString(res), listener);
	}

	public void setPositiveListener(String res,
			final DialogInterface.OnClickListener listener) {
		// The row and the button are only ever made visible here, never hidden again, while the
		// text and click handler below are set on every call, even with a null listener and empty
		// text.
		if (listener != null || !TextUtils.isEmpty(res)) {
			btnLayout.setVisibility(View.VISIBLE);
			positiveBtn.setVisibility(View.VISIBLE);
		}

		positiveBtn.setText(res);
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the caller's listener runs, and the listener
				// always receives 0 as its which value, so the two buttons can only be told apart
				// by which listener instance was registered.
				dismiss();
				if (listener != null) {
					listener.onClick(StepVopDialog.this, 0);
				}
			}
		});

	}

	public void setNegativeListener(int res,
			final DialogInterface.OnClickListener listener) {
		setNegativeListener(getContext().getResources().getString(res), listener);
	}

	public void setNegativeListener(String res,
			final DialogInterface.OnClickListener listener) {
		if (listener != null || !TextUtils.isEmpty(res)) {
			btnLayout.setVisibility(View.VISIBLE);
			negativeBtn.setVisibility(View.VISIBLE);
		}

		negativeBtn.setText(res);
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order and same which value of 0 as the positive button.
				dismiss();
				if (listener != null) {
					listener.onClick(StepVopDialog.this, 0);
				}
			}
		});
	}

	public void setProgressContent(String conten) {
		content.setText(conten);
	}

	public void setProgressIcon(int progressIconRid) {
		// The resource id is resolved to a drawable and used as the bar's indeterminate animation.
		Drawable drawable = getContext().getResources().getDrawable(
				progressIconRid);
		progress.setIndeterminateDrawable(drawable);
	}

	public void setProgressShow(boolean show) {
		progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		stepLayout.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	public void setStepShow(boolean show) {
		// Mirror of setProgressShow: setStepShow(true) gives the same result as
		// setProgressShow(false).
		progressLayout.setVisibility(show ? View.GONE : View.VISIBLE);
		stepLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setStepList(String[] datas) {
		int textSize = getContext().getResources().getDimensionPixelSize(
				R.dimen.step_text_size);
		int stepSize = getContext().getResources().getDimensionPixelSize(
				R.dimen.step_icon_size);
		float density = getContext().getResources().getDisplayMetrics().density;
		// Five density-independent pixels converted to real pixels; for example, a density of 2.0
		// gives a 10 px gap between badge and label.
		int PADDING_LEFT = (int) (5 * density);
		// Clearing first makes each call replace the list rather than add to it; an empty array
		// leaves it empty, and a null array throws when its length is read.
		stepLayout.removeAllViews();
		int size = datas.length;
		for (int i = 0; i < size; i++) {
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.TOP);
			// numbered step badge
			TextView stepBack = new TextView(getContext());
			stepBack.setGravity(Gravity.CENTER);
			stepBack.setBackgroundResource(R.drawable.search_printer_step);
			stepBack.setText(String.valueOf(i + 1));
			stepBack.setTextColor(Color.WHITE);
			// Badge digits are two thirds of the label size, so a 30 px label gives 20 px digits;
			// the badge itself is a stepSize by stepSize square.
			stepBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 2 / 3f);
			LayoutParams params = new LayoutParams(stepSize,stepSize);
			layout.addView(stepBack, params);
			TextView textview = new TextView(getContext());
			textview.setBackgroundResource(R.color.print_choose_dialog_btn_selector);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textview.setTextColor(getContext().getResources().getColor(R.color.text_color_weight));
			textview.setText(datas[i]);
			textview.setPadding(PADDING_LEFT, 0, 0, 0);
			// Labels get ids 0 to n-1 in list order.
			textview.setId(i);
			LayoutParams valueout = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.addView(textview, valueout);
			LayoutParams paramout = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			stepLayout.addView(layout, paramout);
		}
	}

	public void setImage(int res) {
		// A zero resource id hides the image; the id is still passed to setImageResource either
		// way.
		if (res == 0) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
		}
		image.setImageResource(res);
	}

	public void setImage(Drawable res) {
		// The drawable overload follows the same rule, with null hiding the view.
		if (res == null) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
		}
		image.setImageDrawable(res);
	}
}

/*
 * Shows the radio-button drop-down used by VOPSpinner and by a custom-size dialog helper. Each
 * showListPop overload records where a pick should go, builds the PopWindow on first use at the
 * width of v and drops it below vAnchor. It then refills the radio group with one row per entry,
 * highlighting the row equal to currentVal. Checking a row copies its text to the EditText and
 * helper, or to the TextView and spinner, and then closes the popup.
 */
package com.lenovo.vop.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.bean.UserDefinePager;
import com.lenovo.vop.ui.PopWindow;
import com.lenovo.vop.ui.UseDefinedSizeDialogHelper;

import java.util.List;

public class VopSpinnerPopList implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Built on the first show and reused; its width stays the width that v had at that first call.
	 */
	private PopWindow mPop;
	private View mView;
	private RadioGroup mGroup;
	private EditText mShowEt;
	private int mIndex;
	private TextView mShowTv;
	private VOPSpinner mSpinner;
	private Context mContext;
	/**
	 * Row being built; the fill loops assign it and setPopItemContent styles whatever it holds.
	 */
	private RadioButton item;
	private UseDefinedSizeDialogHelper mHelper;

	public void showListPop(Context context, View v, View vAnchor,
			EditText view, List<UserDefinePager> list,
			UseDefinedSizeDialogHelper helper, String currentVal) {
		mContext = context;
		mShowEt = view;
		mHelper = helper;
		// Must come before the fill, since initPop creates mGroup the first time it runs.
		initPop(v, vAnchor);
		setPopContentWithMap(list, currentVal);
	}

	public void showListPop(Context context, View v, View vAnchor,
			TextView view, CharSequence[] content, int index,
			VOPSpinner spinner, String currentVal) {
		mContext = context;
		mIndex = index;
		mShowTv = view;
		mSpinner = spinner;
		initPop(v, vAnchor);
		setPopContentWithList(content, currentVal);
	}

	private void initPop(View v, View vAnchor) {
		if (mPop == null) {
			mView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.popwindow_layout, null);
			mGroup = (RadioGroup) mView.findViewById(R.id.rg);
			mGroup.setOnCheckedChangeListener(this);
			mPop = new PopWindow(mView, v.getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT, true);

			mPop.setBackgroundDrawable(new BitmapDrawable());
			mPop.setClippingEnabled(true);
			mPop.setClipToScreenEnabled(true);
			mPop.setAnimationStyle(-1);
		}
		mPop.setAnimationStyle(R.style.popupwindow_anim_style);
		mPop.showAsDropDown(vAnchor);
		// Reapplied on every show, so a listener stored before the window existed still reaches
		// it.
		if (dismissListener != null) {
			mPop.setOnDismissListener(dismissListener);
		}
	}

	PopWindow.OnDismissListener dismissListener;

	/**
	 * Stored for later shows and applied at once if the window already exists; a new call replaces
	 * the old listener.
	 */
	public void setOnDismissListener(PopWindow.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
		if (mPop != null) {
			mPop.setOnDismissListener(this.dismissListener);
		}
	}

	/**
	 * Returns 0 before the first show, and also until the content view has been laid out.
	 */
	public int getPopHeight() {
		if (mView == null) {
			return 0;
		}
		return mView.getHeight();
	}

	private void setPopContentWithMap(List<UserDefinePager> list,
			String currentVal) {
		float textSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.paper_size_type_tv);
		// Old rows are removed so each show lists only the given entries.
		mGroup.removeAllViews();
		for (UserDefinePager content : list) {
			item = new RadioButton(mContext);
			setPopItemContent(textSize);
			if (content.getName().equals(currentVal)) {
				item.setBackgroundResource(R.color.pop_window_select_color);
			} else {
				item.setBackgroundResource(R.color.popwindow_bg_select_selector);
			}
			item.setText(content.getName());
			mGroup.addView(item, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	private void setPopContentWithList(CharSequence[] content,
			String currentVal) {
		float textSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.paper_size_type_tv);
		mGroup.removeAllViews();
		for (int i = 0; i < content.length; i++) {
			item = new RadioButton(mContext);
			setPopItemContent(textSize);
			item.setText(content[i]);
			if (content[i].equals(currentVal)) {
				item.setBackgroundResource(R.color.pop_window_select_color);
			} else {
				item.setBackgroundResource(R.color.popwindow_bg_select_selector);
			}
			mGroup.addView(item, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	private void setPopItemContent(float textSize) {
		item.setButtonDrawable(mContext.getResources().getDrawable(
				android.R.color.transparent));
		// textSize already comes in pixels from getDimensionPixelSize, so the PX unit keeps it
		// from being scaled twice.
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		item.setTextColor(mContext.getResources().getColorStateList(
				R.color.popwindow_text_select_selector));
		item.setPadding(30, 10, 30, 10);
		item.setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Looked up by id inside the content view, since the rows are rebuilt on every show.
		RadioButton check = (RadioButton) mView.findViewById(checkedId);
		if (mShowEt != null) {
			mShowEt.setText(check.getText());
			mHelper.setItemContent(check.getText().toString());
		}
		if (mShowTv != null) {
			mShowTv.setText(check.getText());
			mSpinner.onItemChanged(check.getText().toString(), mIndex);
		}
		dismissPop();
	}

	/**
	 * Only a window that is currently showing is dismissed.
	 */
	private void dismissPop() {
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
	}

}

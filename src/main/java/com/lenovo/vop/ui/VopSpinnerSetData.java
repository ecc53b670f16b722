/*
 * A spinner-style widget that shows one entry of a text list in a row and lets the user pick
 * another from a popup. The constructor reads the list from the vopSpinner attributes, inflates
 * the row and shows the first entry. The first click on the row builds a PopWindow whose
 * RadioGroup holds one RadioButton per entry. Choosing a button copies its text into the row,
 * finds its index in mItem by text, reports both to the listener and dismisses the popup. Until
 * the popup exists, getSelectedPosition returns 0 and setEncryItem does nothing.
 */
package com.lenovo.vop.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lenovo.vop.R;
import com.lenovo.vop.widget.MarTextView;

public class VopSpinnerSetData extends LinearLayout implements
		android.view.View.OnClickListener,
		android.widget.RadioGroup.OnCheckedChangeListener {

	private LinearLayout mEncryLayout;
	// 显示加密模式的名称
	private MarTextView mShowTv;
	// 如果加密模式的PopWindow
	private PopWindow mPop;
	private View mView;
	private Context mContext;
	// 所有加密模式的名称
	private CharSequence mItem[];
	private RadioGroup mGroup;
	// 每个加密模式的item
	private RadioButton item;
	private OnEncrySpinnerChangeListener mChangeListener;

	/**
	 * 加密模式发生改变的回掉接口
	 *
	 */
	public interface OnEncrySpinnerChangeListener {
		void onItemChanged(String item, int position);
	}

	/**
	 * Spinner发生改变的接口回调
	 * 
	 * @param changeListener
	 */
	public void setVOPSpinnerListener(OnEncrySpinnerChangeListener changeListener) {
		mChangeListener = changeListener;
	}

	public VopSpinnerSetData(Context context) {
		this(context, null);
	}

	public VopSpinnerSetData(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化加密模式数据
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.vopSpinner);
		// Takes the text array at index 0 of the styleable; it is null when the attribute is not
		// given, and initView then leaves the row text unset.
		mItem = ta.getTextArray(0);
		ta.recycle();
		mContext = context;
		// 初始化布局
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.encry_mode_layout, null);
		// The row must be added before initView, because initView finds its child views through
		// this layout.
		this.addView(view);
		initView();
	}

	// 初始化View
	private void initView() {
		// The null checks let initView run more than once without finding the views or adding the
		// click listener again.
		if (mEncryLayout == null) {
			mEncryLayout = (LinearLayout) this.findViewById(R.id.encry_spinner);
			mEncryLayout.setOnClickListener(this);
		}
		if (mShowTv == null) {
			mShowTv = (MarTextView) this.findViewById(R.id.encyp_mode_name);
			if (mItem != null && mItem.length > 0) {
				mShowTv.setText(mItem[0]);
			}
		}
	}

	/********************* 加密模式对外暴露的方法开始 *********************/
	public void setItem(CharSequence item[]) {
		// Only replaces the array; the row text and any popup buttons already built keep the old
		// entries until setEncryItem runs.
		mItem = item;
	}

	public void setEncryItem() {
		if (mGroup == null) {
			return;
		}
		mGroup.removeAllViews();
		// Each entry becomes a button whose id is its index plus one, so ids run 1..n in mItem
		// order and the group's child index equals the mItem index.
		for (int i = 0; i < mItem.length; i++) {
			item = new RadioButton(mContext);
			item.setId(i + 1);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			item.setButtonDrawable(mContext.getResources().getDrawable(
					android.R.color.transparent));
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			ColorStateList color = mContext.getResources().getColorStateList(
					R.color.popwindow_text_select_selector);
			item.setTextColor(color);
			item.setPadding(10, 10, 10, 10);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setText(mItem[i]);
			item.setBackgroundResource(R.color.popwindow_bg_select_selector);
			mGroup.addView(item, params);
		}
		// Checks the first button; when this changes the checked id it fires onCheckedChanged,
		// which sets the row to the first entry and notifies the listener with position 0.
		mGroup.check(1);
	}

	// 显示加密模式PopWindow
	private void showPop(View anchor) {
		// The popup, its RadioGroup and the buttons are built once, on the first click, and reused
		// afterwards.
		if (mPop == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = inflater.inflate(R.layout.encry_mode_pop_layout, null);
			mGroup = ((RadioGroup) mView.findViewById(R.id.rg));
			mGroup.setOnCheckedChangeListener(this);
			// The popup is as wide as the row; the row is laid out by the time it can be clicked,
			// so its width is known here.
			mPop = new PopWindow(mView, mEncryLayout.getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			mPop.setBackgroundDrawable(new BitmapDrawable());
			mPop.setClippingEnabled(true);
			mPop.setClipToScreenEnabled(true);
			mPop.setAnimationStyle(-1);
			// The buttons are filled before the popup is shown, so the dismiss triggered by
			// check(1) finds nothing showing yet.
			setEncryItem();
		}
		mPop.setAnimationStyle(R.style.popupwindow_anim_style);
		// The y offset of minus the anchor height puts the popup's top at the row's top, so it
		// covers the row.
		mPop.showAsDropDown(anchor, 0, -anchor.getHeight());
		// The popup layout has its own name view, which is set to mirror the row's current text
		// each time it opens.
		MarTextView mmv = (MarTextView) mView.findViewById(R.id.encyp_mode_name);
		mmv.setText(mShowTv.getText());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.encry_spinner:
			showPop(v);
			break;
		}
	}

	public String getSelectedItem() {
		// Uses the group's child index as the mItem index, which holds because setEncryItem adds
		// buttons in array order.
		return mItem[getSelectedPosition()].toString();
	}

	public int getSelectedPosition() {
		if (mGroup != null) {
			View view = mGroup.findViewById(mGroup.getCheckedRadioButtonId());
			return mGroup.indexOfChild(view);
		} else {
			return 0;
		}
	}

	/********************* 加密模式对外暴露的方法结束 *********************/

	/************************** 加密模式对item点击的响应 **************************/
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked button is looked up under the popup's root view, where the RadioGroup lives.
		RadioButton selectRadioButton = (RadioButton) mView.findViewById(checkedId);
		// 显示选中的加密模式
		if (mShowTv != null) {
			mShowTv.setText(selectRadioButton.getText());
		}
		if (mChangeListener != null) {
			int selectPositon = 0;
			String showStr = mShowTv.getText().toString();
			// Recovers the index by text. String.equals only matches entries that are Strings with
			// the same characters. With duplicate names the first index wins, and with no match
			// the position stays 0.
			for (int i = 0; i < mItem.length; i++) {
				if (showStr.equals(mItem[i])) {
					selectPositon = i;
					break;
				}
			}
			mChangeListener.onItemChanged(mShowTv.getText().toString(),
					selectPositon);
		}
		// The popup closes after every selection, including the one made by check(1) once the
		// popup is showing.
		dismissPop();
	}

	/************************** 加密模式对item点击的响应 **************************/

	private void dismissPop() {
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
	}

}

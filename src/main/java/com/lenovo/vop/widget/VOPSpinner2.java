/*
 * A labelled drop-down control paired with VopSpinnerPopList2. The constructor reads choices and a
 * title from the vopSpinner attributes, inflates the spinner layout into itself and shows the
 * first choice. A tap on the value text opens the list below the title with the current text
 * highlighted, and a pick is written into the value text and forwarded with mTag to the registered
 * listener. After a 50 ms delay the nearest ScrollView is scrolled, and its content child as well
 * if that is not enough, so the open list fits.
 */
package com.lenovo.vop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.ui.PopWindow;
import com.nineoldandroids.animation.ValueAnimator;

public class VOPSpinner2 extends RelativeLayout implements View.OnClickListener {

	private PopWindow mPop;
	private Context mContext;

	private TextView mTitleTv;
	private RelativeLayout mRl;
	private TextView mShowTv;
	private ImageView mIv;
	private String mTitle;
	private CharSequence[] mItem;
	private VopSpinnerPopList2 mListner;
	private OnVOPSpinner2ChangeListener mChangeListener;

	/**
	 * Tag supplied through setContent; it travels through the popup helper and comes back as the
	 * second onItemChanged argument.
	 */
	private int mTag;

	public void setVOPSpinnerListener(OnVOPSpinner2ChangeListener listener) {
		this.mChangeListener = listener;
	}

	public VOPSpinner2(Context context) {
		this(context, null);
	}

	public VOPSpinner2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VOPSpinner2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray types = context.obtainStyledAttributes(attrs,
				R.styleable.vopSpinner);
		mItem = types.getTextArray(0);
		mTitle = types.getString(1);
		types.recycle();

		mContext = context;
		// Inflated with no parent and then added, so the layout's root takes this view's default
		// child layout parameters.
		View mSpinner = LayoutInflater.from(mContext).inflate(
				R.layout.vopspinner_layout, null);
		addView(mSpinner);
		initView();

	}

	private void initView() {
		mShowTv = (TextView) findViewById(R.id.paper_show);
		mShowTv.setOnClickListener(this);

		mTitleTv = (TextView) findViewById(R.id.paper_title);
		mTitleTv.setText(mTitle);
		mIv = (ImageView) findViewById(R.id.paper_show_list);
		mRl = (RelativeLayout) findViewById(R.id.spinner_rl);
		// Without an items attribute the value text keeps whatever text the layout gives it.
		if (mItem != null) {
			mShowTv.setText(mItem[0]);
		}
		// One helper per spinner; it builds its popup window on the first tap and reuses it
		// afterwards.
		mListner = new VopSpinnerPopList2();

	}

	public PopWindow getPop() {
		return mPop;
	}

	/**
	 * Sets the shown text without notifying the listener.
	 */
	public void setContent(String src, int tag) {
		mTag = tag;
		mShowTv.setText(src);
	}

	@Override
	public void setClickable(boolean clickable) {
		mShowTv.setClickable(clickable);
		if (!clickable) {
			mTitleTv.setBackgroundResource(R.drawable.title_un);
			mTitleTv.setTextColor(getResources().getColor(
					R.color.unable_spinner));
			mShowTv.setTextColor(getResources().getColor(R.color.unable_spinner));
			mRl.setBackgroundResource(R.drawable.print_set_parameter_select_bg_un);
			mIv.setImageResource(R.drawable.arrwo_un);
		}
	}

	public void setItems(CharSequence[] items) {
		mItem = items;
	}

	public CharSequence[] getItems() {
		return mItem;
	}

	public void setTitle(String title) {
		mTitleTv.setText(title);
	}

	public interface OnVOPSpinner2ChangeListener {
		public void onItemChanged(String content, int tag);
	}

	public void onItemChanged(String content, int tag) {
		if (mChangeListener != null) {
			mChangeListener.onItemChanged(content, tag);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.paper_show) {
			mListner.showListPop(mContext, mShowTv, mTitleTv, mShowTv, mItem,
					mTag, VOPSpinner2.this, mShowTv.getText().toString());
			// Posted 50 ms later so the popup content has been measured before its height is read.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					ScrollView mFrame = getScrollView(VOPSpinner2.this);
					if (mFrame == null) {
						return;
					}
					ViewGroup mContainer = (ViewGroup) mFrame.getChildAt(0);
					// Space needed below this control's top: the value text plus the list, for
					// example 48 + 300 = 348 px.
					int h = mShowTv.getHeight() + mListner.getPopHeight();
					int[] pos = getPositionInView(mFrame, VOPSpinner2.this);
					int last  = pos[1] + h;
					if (last > mFrame.getHeight()) {
						mFrame.smoothScrollBy(0, last - mFrame.getHeight());
					}
					// Repeated against the scroll view's first child; if the list would end beyond
					// that child's height, the child is scrolled by the excess and scrolled back
					// again on dismiss.
					pos = getPositionInView(mContainer, VOPSpinner2.this);
					int offset = pos[1] + h - mContainer.getHeight();
					if (offset > 0) {
						animateScrollBy(mContainer, offset);
						mListner.setOnDismissListener(new PopWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								animateScrollBy(mContainer, -offset);
							}
						});
					}
				}
			}, 50);
		}
	}

	/**
	 * Climbs the parents until it meets a ScrollView; returns null when the chain ends at a parent
	 * that is not a ViewGroup.
	 */
	private ScrollView getScrollView(View view) {
		if (!(view.getParent() instanceof ViewGroup)) {
			return null;
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p == null) {
			return null;
		}
		if (p instanceof ScrollView) {
			return (ScrollView) p;
		}
		return getScrollView(p);
	}

	private int[] getPositionInView(View p, View c) {
		int[] pos = new int[2];
		// The shared array holds p's location first, so it is copied out before c's location
		// overwrites it.
		p.getLocationInWindow(pos);
		int ptx = pos[0];
		int pty = pos[1];
		c.getLocationInWindow(pos);
		int ctx = pos[0];
		int cty = pos[1];

		pos[0] = ctx - ptx;
		pos[1] = cty - pty;
		return pos;
	}

	/**
	 * Animates a scroll of oy pixels over 200 ms by applying only each frame's delta, so the view
	 * ends exactly oy further along.
	 */
	private void animateScrollBy(final View view, int oy) {
		ValueAnimator animator = ValueAnimator.ofInt(0, oy);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			int lastValue = 0;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int curValue = (Integer) animation.getAnimatedValue();
				int dy = curValue - lastValue;
				view.scrollBy(0, dy);
				lastValue = curValue;
			}
		});
		animator.setDuration(200);
		animator.start();
	}

	/**
	 * Returns "~" only when the value text has not been looked up yet.
	 */
	public String getCurrentItemValue() {
		if (mShowTv == null) {
			return "~";
		}
		return mShowTv.getText().toString();
	}

	public String getShowText() {
		return mShowTv.getText().toString();
	}

	/**
	 * The arrow keeps its space while hidden, and taps no longer open the list; the text keeps its
	 * colours.
	 */
	public void setShowIvInvisible() {
		mIv.setVisibility(View.INVISIBLE);
		mShowTv.setClickable(false);
	}
}

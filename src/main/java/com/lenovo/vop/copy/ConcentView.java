package com.lenovo.vop.copy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.vop.R;

/**
 * A density level bar: a row of levelCount cells (attribute app:levelCount, default 5; print
 * uses 7), of growing height. The cells up to the selected position are filled. Positions are
 * 0-based and kept within 0..levelCount-1, so callers may step past either end.
 */
public class ConcentView extends View {

	private int mCount = 5;
	private int mSelected;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ConcentView(Context context) {
		super(context);
	}

	public ConcentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConcentView);
		mCount = a.getInt(R.styleable.ConcentView_levelCount, mCount);
		a.recycle();
	}

	public void setSelectedPosition(int position) {
		if (position < 0) {
			position = 0;
		} else if (position > mCount - 1) {
			position = mCount - 1;
		}
		mSelected = position;
		invalidate();
	}

	public int getSelectedPosition() {
		return mSelected;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (mCount * 24 * density), widthMeasureSpec),
				resolveSize((int) (24 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getWidth() / mCount;
		float gap = cell / 5;
		int h = getHeight();
		for (int i = 0; i < mCount; i++) {
			float top = h - h * (i + 1) / (float) mCount;
			boolean on = i <= mSelected;
			mPaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			mPaint.setColor(on ? (isEnabled() ? 0xFF3F9FE0 : 0xFFA9CFEA) : 0xFF999999);
			canvas.drawRect(i * cell + gap / 2, top, (i + 1) * cell - gap / 2, h - 1, mPaint);
		}
	}
}

package com.lenovo.vop.mcamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the frame of the capture area over the camera preview: a rectangle at (x, y) of the size
 * and stroke width given by setSize.
 */
public class DrawImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mX, mY, mWidth, mHeight;

	public DrawImageView(Context context) {
		super(context);
		init();
	}

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GREEN);
	}

	public void setSize(int x, int y, int width, int height, int strokeWidth) {
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		mPaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mWidth > 0 && mHeight > 0) {
			canvas.drawRect(mX, mY, mX + mWidth, mY + mHeight, mPaint);
		}
	}
}

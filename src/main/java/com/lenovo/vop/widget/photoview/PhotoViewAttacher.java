package com.lenovo.vop.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the image of an ImageView rotated and fitted to the view, and lets the user zoom it
 * (pinch, 1x to 3x), move it while zoomed, and tap it (OnViewTapListener).
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnViewTapListener {
		/**
		 * x and y are the tap position in the view.
		 */
		public void onViewTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private float mRotation;
	private float mScale = 1f;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						if (mScale <= 1f) {
							return false;
						}
						mSuppMatrix.postTranslate(-dx, -dy);
						apply();
						return true;
					}
				});
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
						factor = scale / mScale;
						mScale = scale;
						if (mScale <= 1f) {
							mSuppMatrix.reset();
						} else {
							mSuppMatrix.postScale(factor, factor, detector.getFocusX(),
									detector.getFocusY());
						}
						apply();
						return true;
					}
				});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/**
	 * Turns the image to degrees (clockwise) and fits it to the view again, unzoomed.
	 */
	public void setRotationTo(float degrees) {
		mRotation = degrees;
		update();
	}

	/**
	 * Fits the current drawable to the view again, unzoomed. Called when the drawable or the
	 * view's size changes.
	 */
	public void update() {
		mSuppMatrix.reset();
		mScale = 1f;
		mBaseMatrix.reset();
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft()
				- mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop()
				- mImageView.getPaddingBottom();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
				&& viewWidth > 0 && viewHeight > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mBaseMatrix.setRotate(mRotation, src.centerX(), src.centerY());
			mBaseMatrix.mapRect(src);
			Matrix fit = new Matrix();
			fit.setRectToRect(src, new RectF(0, 0, viewWidth, viewHeight),
					Matrix.ScaleToFit.CENTER);
			mBaseMatrix.postConcat(fit);
		}
		apply();
	}

	private void apply() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While zoomed, a surrounding ViewPager must not take the moves for page swipes.
		if (v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(mScale > 1f
					|| event.getPointerCount() > 1);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}

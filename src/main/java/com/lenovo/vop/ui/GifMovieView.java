package com.lenovo.vop.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF from a raw resource. With setRecyclePlay(true) the GIF repeats; otherwise it stops
 * on its last frame after one run and tells the OnPlayListener through onComplete().
 */
public class GifMovieView extends View {

	public interface OnPlayListener {
		public void onComplete();
	}

	private Movie mMovie;
	private long mMovieStart;
	private boolean mPlaying;
	private boolean mRecyclePlay = true;
	private OnPlayListener mListener;

	/**
	 * Runs at the end of each run of the GIF: starts the next run, or stops and reports.
	 */
	private final Runnable mRunEnd = new Runnable() {
		@Override
		public void run() {
			if (mRecyclePlay) {
				mMovieStart = SystemClock.uptimeMillis();
				postDelayed(this, mMovie.duration());
			} else {
				mPlaying = false;
				invalidate();
				if (mListener != null) {
					mListener.onComplete();
				}
			}
		}
	};

	public GifMovieView(Context context) {
		super(context);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts playing the GIF resId from its first frame.
	 */
	public void setMovieResource(int resId) {
		removeCallbacks(mRunEnd);
		InputStream is = getResources().openRawResource(resId);
		try {
			mMovie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignored
			}
		}
		mMovieStart = SystemClock.uptimeMillis();
		mPlaying = mMovie != null && mMovie.duration() > 0;
		if (mPlaying) {
			postDelayed(mRunEnd, mMovie.duration());
		}
		requestLayout();
		invalidate();
	}

	public void setRecyclePlay(boolean recyclePlay) {
		mRecyclePlay = recyclePlay;
	}

	public void setOnPlayListener(OnPlayListener listener) {
		mListener = listener;
	}

	/**
	 * The length of one run of the GIF in ms, 0 when none is set.
	 */
	public int getMovieTime() {
		return mMovie == null ? 0 : mMovie.duration();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mPlaying) {
			removeCallbacks(mRunEnd);
			postDelayed(mRunEnd, Math.max(0, mMovieStart + mMovie.duration() - SystemClock.uptimeMillis()));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mRunEnd);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
				resolveSize(mMovie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		int duration = mMovie.duration();
		int time = duration;
		if (mPlaying) {
			time = (int) Math.min(SystemClock.uptimeMillis() - mMovieStart, duration);
		}
		mMovie.setTime(time);
		// Scaled to fit the view, centred.
		float scale = Math.min((float) getWidth() / mMovie.width(),
				(float) getHeight() / mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2,
				(getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (mPlaying) {
			invalidate();
		}
	}
}

package com.lenovo.vop.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes thumbnails of about targetSize pixels on their longer edge, sampling down while
 * decoding (sample sizes from BitmapUtils).
 */
public class DecodeUtils {

	/**
	 * Decodes data only if both edges are at least targetSize; returns null otherwise or when it
	 * can't be decoded.
	 */
	public static Bitmap decodeIfBigEnough(byte[] data, BitmapFactory.Options options,
			int targetSize) {
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth < targetSize || options.outHeight < targetSize) {
			return null;
		}
		options.inSampleSize = BitmapUtils.computeSampleSizeLarger(options.outWidth,
				options.outHeight, targetSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Decodes the image file at path with its longer edge scaled to about targetSize; null when
	 * it can't be decoded.
	 */
	public static Bitmap decodeThumbnail(String path, BitmapFactory.Options options,
			int targetSize) {
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		float scale = (float) targetSize / Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = BitmapUtils.computeSampleSizeLarger(scale);
		options.inJustDecodeBounds = false;
		Bitmap result = BitmapFactory.decodeFile(path, options);
		if (result == null) {
			return null;
		}
		// Sampling gives powers of two; a result still twice the target or more is scaled down.
		scale = (float) targetSize / Math.max(result.getWidth(), result.getHeight());
		if (scale <= 0.5f) {
			result = BitmapUtils.resizeBitmapByScale(result, scale, true);
		}
		return result;
	}
}

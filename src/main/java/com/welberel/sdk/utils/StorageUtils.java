package com.welberel.sdk.utils;

import android.content.Context;

import java.io.File;

/**
 * Cache directories of the app. universal-image-loader's StorageUtils holds the same two
 * methods with the same meaning, so both hand on to it.
 */
public class StorageUtils {

	/**
	 * Returns the directory cacheDir under external storage, or the app's internal cache
	 * directory when external storage can't be used.
	 */
	public static File getOwnCacheDirectory(Context context, String cacheDir) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, cacheDir);
	}

	/**
	 * Returns the app's cache directory, on external storage if it is mounted, otherwise the
	 * internal one.
	 */
	public static File getCacheDirectory(Context context) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
	}
}

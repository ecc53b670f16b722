package com.welberel.sdk.log;

import android.util.Log;

/**
 * android.util.Log with the simple name of a class as tag.
 */
public class WLog {

	public static void d(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), msg);
	}

	public static void i(Class<?> cls, String msg) {
		Log.i(cls.getSimpleName(), msg);
	}

	public static void e(Class<?> cls, String msg) {
		Log.e(cls.getSimpleName(), msg);
	}
}

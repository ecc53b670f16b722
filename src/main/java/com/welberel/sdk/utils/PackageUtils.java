package com.welberel.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.vop.VOPApplication;

public class PackageUtils {

	/**
	 * The versionCode of the app's own package, or 0 if it can't be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The versionName of the app's own package. VOPApplication.getVersion holds the logic.
	 */
	public static String getVersion(Context context) {
		return ((VOPApplication) context.getApplicationContext()).getVersion();
	}
}

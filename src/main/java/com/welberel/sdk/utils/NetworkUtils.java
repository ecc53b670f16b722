package com.welberel.sdk.utils;

import android.content.Context;

import com.lenovo.vop.utils.Utils;

public class NetworkUtils {

	/**
	 * True when any network is connected. Utils.isNetworkAvailable holds the check.
	 */
	public static boolean isNetworkAvaliable(Context context) {
		return Utils.isNetworkAvailable(context);
	}
}

package com.lenovo.printworks.utils;

import android.content.Context;

public class Utils {

	/**
	 * Same check as com.lenovo.vop.utils.Utils.isNetworkAvailable, which holds it.
	 */
	public static boolean isNetworkAvaliable(Context context) {
		return com.lenovo.vop.utils.Utils.isNetworkAvailable(context);
	}
}

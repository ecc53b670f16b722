package com.lenovo.vop.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.Serializable;

/**
 * @description 公共Toast类
 */
public class ToastUtils {

	/**
	 * One shared Toast, so a new message replaces the current one instead of queuing. Its duration
	 * is set again by each show call.
	 */
	private static Toast toast;

	public static void showShort(Context context, Serializable object) {

		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		// An Integer is treated as a string resource id. Any other type re-shows the previous
		// text.
		if (object instanceof String)
			toast.setText((String) object);
		else if (object instanceof Integer)
			toast.setText((Integer) object);
		toast.show();
	}

	public static void showLong(Context context, Serializable object) {

		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
		}
		toast.setDuration(Toast.LENGTH_LONG);
		if (object instanceof String)
			toast.setText((String) object);
		else if (object instanceof Integer)
			toast.setText((Integer) object);
		toast.show();
	}

	public static void hideToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
}

package com.lenovo.printworks.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.lenovo.vop.VOPApplication;

import java.util.UUID;

public class CrmUtils {

	private static final String SP_NAME = "crm_utils";
	private static final String KEY_MOBILE_CODE = "mobile_code";

	/**
	 * The versionName of the app, as VOPApplication.getVersion() reads it.
	 */
	public static String getCurrentVersion(Context context) {
		return ((VOPApplication) context.getApplicationContext()).getVersion();
	}

	/**
	 * The id of this device: ANDROID_ID, or when there is none a random one made once and kept in
	 * preferences. Both are hex digits (and '-'), so the id can go into a URL as it is.
	 */
	public static synchronized String getMobileCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String code = sp.getString(KEY_MOBILE_CODE, null);
		if (TextUtils.isEmpty(code)) {
			code = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(code)) {
				code = UUID.randomUUID().toString();
			}
			sp.edit().putString(KEY_MOBILE_CODE, code).commit();
		}
		return code;
	}
}

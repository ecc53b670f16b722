package com.welberel.sdk.platform.api.sharedpreferences;

import android.content.SharedPreferences;

/**
 * Saves the changes held by a SharedPreferences.Editor. SharedPreferencesSaverManager builds one.
 */
public interface SharedPreferencesSaverInterface {

	public void savePreferences(SharedPreferences.Editor editor);
}

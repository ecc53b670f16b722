package com.welberel.sdk.platform.api.sharedpreferences;

import android.content.SharedPreferences;

public class SharedPreferencesSaverManager {

	public SharedPreferencesSaverInterface build() {
		return new SharedPreferencesSaverInterface() {

			@Override
			public void savePreferences(SharedPreferences.Editor editor) {
				editor.apply();
			}
		};
	}
}

package com.welberel.sdk.listener;

import android.content.Context;

/**
 * This interface handle the change of ringer audio mode.
 * 
 */
public interface AudioModeListener {

	/**
	 * Each callback receives the context of the broadcast that reported the change.
	 */
	public void onRingerNormal(Context context);

	public void onViberate(Context context);

	public void onSlient(Context context);
}

package com.welberel.sdk.listener;

import android.content.Context;

/**
 * This interface handle the turn on/off of the screen.
 * 
 */
public interface ScreenListener {

	/**
	 * Callbacks receive the context of the broadcast that reported the screen change.
	 */
	public void onScreenOff(Context context);

	public void onScreenOn(Context context);
}

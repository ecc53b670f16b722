/*
 * Turns the system screen-on and screen-off broadcasts into calls on every listener held in the
 * inherited mListeners collection.
 */
package com.welberel.sdk.listener.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welberel.sdk.listener.ScreenListener;

public class ScreenReceiver extends BaseReceiver<ScreenListener> {
	private static final String SCREEN_ON_ACTION = "android.intent.action.SCREEN_ON";
	private static final String SCREEN_OFF_ACTION = "android.intent.action.SCREEN_OFF";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

			// Only these two actions are dispatched; any other action is ignored.
			if (action.equals(SCREEN_ON_ACTION)) {
				for (ScreenListener l : mListeners) {
						l.onScreenOn(context);
				}
		} else if (action.equals(SCREEN_OFF_ACTION)) {
				for (ScreenListener l : mListeners) {
						l.onScreenOff(context);
				}
		}
	}

	@Override
	public void register(Context context) {
			// One receiver object is registered twice, once per action; a single
			// Context.unregisterReceiver call removes both filters.
			context.registerReceiver(this, new IntentFilter(SCREEN_ON_ACTION));
			context.registerReceiver(this, new IntentFilter(SCREEN_OFF_ACTION));
	}

}

/*
 * Turns ringer-mode broadcasts into AudioModeListener calls. After register has attached it to a
 * Context, each broadcast reads the current ringer mode from AudioManager and calls the matching
 * method on every listener.
 */
package com.welberel.sdk.listener.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.welberel.sdk.listener.AudioModeListener;

/**
 * Listen to ringer mode and manage to throw events.
 * 
 */
public class AudioModeReceiver extends BaseReceiver<AudioModeListener> {

	private static final String RINGER_MODE_CHANGE_ACTION = "android.media.RINGER_MODE_CHANGED";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(RINGER_MODE_CHANGE_ACTION)) {
			for (AudioModeListener listener : mListeners) {
				// The mode is read from AudioManager when the broadcast arrives, not from the
				// intent, and it is re-read for each listener. A mode other than the three handled
				// ones calls nothing.
				AudioManager am = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				switch (am.getRingerMode()) {
				case AudioManager.RINGER_MODE_NORMAL:
					listener.onRingerNormal(context);
					break;
				case AudioManager.RINGER_MODE_SILENT:
					listener.onSlient(context);
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					listener.onViberate(context);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(
				RINGER_MODE_CHANGE_ACTION));
	}

}

/*
 * Reports storage mount changes to MediaMountListener. MEDIA_MOUNTED calls onMounted, and the four
 * removal-style actions call onUnMounted with one of this class's type constants. register
 * subscribes to all five actions, each through a filter that also requires the file data scheme.
 */
package com.welberel.sdk.listener.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welberel.sdk.listener.MediaMountListener;

/**
 * Listen to sdcard state change.
 *
 */
public class MediaMountReceiver extends BaseReceiver<MediaMountListener> {

	/**
	 * Type codes for onUnMounted, one per unmount-style action.
	 */
	public static final int UNMOUNTED = 0;
	public static final int REMOVED = 1;
	public static final int EJECT = 2;
	public static final int BAD_REMOVAL = 3;

	private static final String MEDIA_BAD_REMOVAL_ACTION = "android.intent.action.MEDIA_BAD_REMOVAL";
	private static final String MEDIA_EJECT_ACTION = "android.intent.action.MEDIA_EJECT";
	private static final String MEDIA_MOUNTED_ACTION = "android.intent.action.MEDIA_MOUNTED";
	private static final String MEDIA_REMOVED_ACTION = "android.intent.action.MEDIA_REMOVED";
	private static final String MEDIA_UNMOUNTED_ACTION = "android.intent.action.MEDIA_UNMOUNTED";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(MEDIA_MOUNTED_ACTION)) {
			for (MediaMountListener listener : mListeners) {
				listener.onMounted(context);
			}
		} else {
			// Any other action that reaches this branch matches no test, so the listeners are
			// looped over but none is called.
			for (MediaMountListener listener : mListeners) {
				if (action.equals(MEDIA_UNMOUNTED_ACTION)) {
					listener.onUnMounted(context, UNMOUNTED);
				} else if (action.equals(MEDIA_REMOVED_ACTION)) {
					listener.onUnMounted(context, REMOVED);
				} else if (action.equals(MEDIA_EJECT_ACTION)) {
					listener.onUnMounted(context, EJECT);
				} else if (action.equals(MEDIA_BAD_REMOVAL_ACTION)) {
					listener.onUnMounted(context, BAD_REMOVAL);
				}
			}

		}
	}

	@Override
	public void register(Context context) {
		context.registerReceiver(this, fileFilter(MEDIA_REMOVED_ACTION));
		context.registerReceiver(this, fileFilter(MEDIA_UNMOUNTED_ACTION));
		context.registerReceiver(this, fileFilter(MEDIA_BAD_REMOVAL_ACTION));
		context.registerReceiver(this, fileFilter(MEDIA_EJECT_ACTION));
		context.registerReceiver(this, fileFilter(MEDIA_MOUNTED_ACTION));
	}

	/**
	 * Media broadcasts carry the storage path as a file URI, and a filter with a data scheme
	 * matches only intents whose data uses that scheme. Without addDataScheme these broadcasts
	 * would not reach this receiver.
	 */
	private static IntentFilter fileFilter(String action) {
		IntentFilter filter = new IntentFilter(action);
		filter.addDataScheme("file");
		return filter;
	}

}

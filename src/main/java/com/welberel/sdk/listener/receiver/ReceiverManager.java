/*
 * Hands out one lazily created broadcast receiver per name constant and registers or unregisters
 * it against a Context. A single shared manager keeps each receiver in a field, so the object
 * passed to registration is the same object later passed to Context.unregisterReceiver, which
 * Android requires for removal. registerReceiver and unregisterReceiver both resolve the name
 * through getReceiver and cast the result to BaseReceiver.
 */
package com.welberel.sdk.listener.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;

public class ReceiverManager {
	/**
	 * These six strings are the only names getReceiver recognises; any other value, including
	 * null, yields null.
	 */
	public static final String BATTERY_STATUS_RECEIVER = "battery_status_receiver";
	public static final String CONNECTIVITY_RECEIVER = "connectivity_receiver";
	public static final String SCREEN_STATE_RECEIVER = "screen_state_receiver";
	public static final String CALL_STATE_RECEIVER = "call_state_receiver";
	public static final String AUDIO_MODE_RECEIVER = "audio_mode_receiver";
	public static final String MEDIA_MOUNT_RECEIVER = "media_mount_receiver";

	private static ReceiverManager mInst;

	private BatteryStatusReceiver mBatteryStatusReceiver;
	private ConnectivityReceiver mConnectivityReceiver;
	private ScreenReceiver mScreenReceiver;
	private CallStateReceiver mCallStateReceiver;
	private AudioModeReceiver mAudioModeReceiver;
	private MediaMountReceiver mMediaMountReceiver;

	/**
	 * Get singleton instance
	 * 
	 * @return ReceiverManager singleton
	 */
	public static ReceiverManager getInstance() {
		// The first caller builds the instance under the class lock, and the inner null check
		// stops a thread that waited on the lock from building a second one.
		if (mInst == null) {
			synchronized (ReceiverManager.class) {
				if (mInst == null) {
					mInst = new ReceiverManager();
				}
			}
		}
		return mInst;
	}

	private ReceiverManager() {
	}

	/**
	 * get a receiver via receiver name
	 * 
	 * @param name
	 *            receiver's name
	 * @return receiver
	 */
	public final BroadcastReceiver getReceiver(String name) {
			// Each constant is the receiver of equals, so a null name falls through every branch
			// instead of throwing. Every branch creates its receiver on first use and returns that
			// same cached object on each later call.
			if (BATTERY_STATUS_RECEIVER.equals(name)) {
					if (mBatteryStatusReceiver == null) {
							mBatteryStatusReceiver = new BatteryStatusReceiver();
					}
				return mBatteryStatusReceiver;
			} else if (CONNECTIVITY_RECEIVER.equals(name)) {
					if (mConnectivityReceiver == null) {
							mConnectivityReceiver = new ConnectivityReceiver();
					}
				return mConnectivityReceiver;
			} else if (SCREEN_STATE_RECEIVER.equals(name)) {
					if (mScreenReceiver == null) {
							mScreenReceiver = new ScreenReceiver();
					}
				return mScreenReceiver;
			} else if (CALL_STATE_RECEIVER.equals(name)) {
					if (mCallStateReceiver == null) {
							mCallStateReceiver = new CallStateReceiver();
					}
				return mCallStateReceiver;
			} else if (AUDIO_MODE_RECEIVER.equals(name)) {
					if (mAudioModeReceiver == null) {
							mAudioModeReceiver = new AudioModeReceiver();
					}
				return mAudioModeReceiver;
			} else if (MEDIA_MOUNT_RECEIVER.equals(name)) {
					if (mMediaMountReceiver == null) {
							mMediaMountReceiver = new MediaMountReceiver();
					}
				return mMediaMountReceiver;
			}
			return null;
	}

	/**
	 * register a receiver via receiver name
	 * 
	 * @param context
	 *            Context
	 * @param name
	 *            receiver's name
	 */
	public void registerReceiver(Context context, String name) {
			((BaseReceiver) getReceiver(name)).register(context);
	}

	/**
	 * unregister a receiver via name
	 * 
	 * @param context
	 *            Context
	 * @param name
	 *            receiver's name
	 */
	public void unregisterReceiver(Context context, String name) {
			// The name must be one of the six constants, since an unknown name gives null here.
			// Android throws IllegalArgumentException if this receiver was never registered with
			// the given context. The instance stays cached afterwards, so a later getReceiver
			// returns it again.
			BaseReceiver receiver = (BaseReceiver) getReceiver(name);
			context.unregisterReceiver(receiver);
			receiver.clearListener();
	}

}

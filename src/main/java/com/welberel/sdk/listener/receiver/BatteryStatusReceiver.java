/*
 * Converts battery and power broadcasts into BatteryStatusListener calls. register subscribes this
 * receiver to five actions, each with its own filter, and onReceive dispatches on the action
 * string to every listener. For BATTERY_CHANGED it first reduces the intent extras to one
 * CHARGING_STATE constant and a level fraction.
 */
package com.welberel.sdk.listener.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.welberel.sdk.listener.BatteryStatusListener;

/**
 * Listen to the battery status
 * 
 */
public class BatteryStatusReceiver extends BaseReceiver<BatteryStatusListener> {

	private static final String BATTERY_CHANGED_ACTION = "android.intent.action.BATTERY_CHANGED";
	private static final String BATTERY_LOW_ACTION = "android.intent.action.BATTERY_LOW";
	private static final String BATTERY_OK_ACTION = "android.intent.action.BATTERY_OKAY";
	private static final String POWER_CONNECTED_ACTION = "android.intent.action.ACTION_POWER_CONNECTED";
	private static final String POWER_DISCONNECTED_ACTION = "android.intent.action.ACTION_POWER_DISCONNECTED";

	/**
	 * Values passed as the status argument of onBatteryChanged. They are this class's own codes,
	 * not BatteryManager's.
	 */
	public static final int CHARGING_STATE_UNPLUGGED = 0;
	public static final int CHARGING_STATE_FULL = 1;
	public static final int CHARGING_STATE_PLUGGED_USB = 2;
	public static final int CHARGING_STATE_PLUGGED_AC = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(BATTERY_CHANGED_ACTION)) {
			// Any status other than charging or full maps to UNPLUGGED, including a missing extra
			// (-1). Charging on a plug type other than USB or AC also stays UNPLUGGED.
			int chargingState = CHARGING_STATE_UNPLUGGED;
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				int plugged = intent
						.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
					chargingState = CHARGING_STATE_PLUGGED_USB;
				} else if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
					chargingState = CHARGING_STATE_PLUGGED_AC;
				}
			} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
				chargingState = CHARGING_STATE_FULL;
			}

			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// The level is divided by the scale in float, so level 45 with scale 100 gives 0.45.
			// Missing extras give -1/-1 = 1.0, and a scale of 0 yields infinity or NaN rather than
			// an exception.
			float batteryLevel = (float) level / scale;
			for (BatteryStatusListener listener : mListeners) {
				listener.onBatteryChanged(context, chargingState, batteryLevel);
			}

		} else if (action.equals(BATTERY_LOW_ACTION)) {
			for (BatteryStatusListener listener : mListeners) {
				listener.onBatteryLower(context);
			}
		} else if (action.equals(BATTERY_OK_ACTION)) {
			for (BatteryStatusListener listener : mListeners) {
				listener.onBatteryOkay(context);
			}
		} else if (action.equals(POWER_CONNECTED_ACTION)) {
			for (BatteryStatusListener listener : mListeners) {
				listener.onPowerConnected(context);
			}
		} else if (action.equals(POWER_DISCONNECTED_ACTION)) {
			for (BatteryStatusListener listener : mListeners) {
				listener.onPowerDisconnected(context);
			}
		}
	}

	@Override
	public void register(Context context) {
		// BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the last battery
		// state right away.
		context.registerReceiver(this, new IntentFilter(BATTERY_LOW_ACTION));
		context.registerReceiver(this, new IntentFilter(BATTERY_CHANGED_ACTION));
		context.registerReceiver(this, new IntentFilter(BATTERY_OK_ACTION));
		context.registerReceiver(this, new IntentFilter(POWER_CONNECTED_ACTION));
		context.registerReceiver(this, new IntentFilter(
				POWER_DISCONNECTED_ACTION));
	}

}

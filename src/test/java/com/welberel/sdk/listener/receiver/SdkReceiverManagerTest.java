/*
 * Checks that receivers handed out by ReceiverManager pass system broadcasts on to their
 * listeners, and stop after being unregistered. Each test fetches a receiver by its name constant
 * and gives it a listener that records calls in seen. It then registers the receiver with the
 * application, sends broadcasts through send, and compares seen with the expected calls in order.
 * Fields are per instance, so each test starts with an empty seen.
 */
package com.welberel.sdk.listener.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.welberel.sdk.listener.BatteryStatusListener;
import com.welberel.sdk.listener.ConnectivityListener;

import stubs.host.VopTestRunner;

/** System broadcasts reach the listeners of the receivers that ReceiverManager registers by name. */
@RunWith(VopTestRunner.class)
public class SdkReceiverManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ReceiverManager manager = ReceiverManager.getInstance();
	private final List<String> seen = new ArrayList<String>();

	/**
	 * Broadcasts are delivered on the main looper, so idling it makes the listener run before the
	 * next statement.
	 */
	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batteryBroadcastsReachListenerUntilUnregistered() {
		BatteryStatusReceiver receiver = (BatteryStatusReceiver) manager.getReceiver(ReceiverManager.BATTERY_STATUS_RECEIVER);
		receiver.registerListener(new BatteryStatusListener() {
			public void onBatteryChanged(Context context, int status, float level) {
				seen.add("changed " + status + " " + level);
			}

			public void onBatteryLower(Context context) {
				seen.add("low");
			}

			// Battery okay and power disconnected are never sent here, so they record nothing.
			public void onBatteryOkay(Context context) {
			}

			public void onPowerConnected(Context context) {
				seen.add("power");
			}

			public void onPowerDisconnected(Context context) {
			}
		});
		manager.registerReceiver(app, ReceiverManager.BATTERY_STATUS_RECEIVER);

		// Level 45 on a scale of 100 must arrive as 0.45, and charging over USB as
		// CHARGING_STATE_PLUGGED_USB instead of the raw status.
		send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
		send(new Intent(Intent.ACTION_BATTERY_LOW));
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals(Arrays.asList("changed " + BatteryStatusReceiver.CHARGING_STATE_PLUGGED_USB + " 0.45", "low", "power"), seen);

		manager.unregisterReceiver(app, ReceiverManager.BATTERY_STATUS_RECEIVER);
		// After unregistering, the application must hold no receiver for the battery-low action.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_LOW)));
	}

	@Test
	public void connectivityBroadcastsTellMobileGenerationAndLoss() {
		ConnectivityReceiver receiver = (ConnectivityReceiver) manager.getReceiver(ReceiverManager.CONNECTIVITY_RECEIVER);
		receiver.registerListener(new ConnectivityListener() {
			public void onConnected(Context context, int networkType, NetworkInfo networkInfo) {
				seen.add("connected " + networkType);
			}

			// Airplane mode is not broadcast here, so this records nothing.
			public void onAirplaneModeChanged(Context context, boolean airPlaneModeOn) {
			}

			public void onDisconnected(Context context) {
				seen.add("disconnected");
			}
		});
		manager.registerReceiver(app, ReceiverManager.CONNECTIVITY_RECEIVER);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is mobile over LTE, which the receiver must report as
		// NETWORK_TYPE_4G.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));

		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// EXTRA_NO_CONNECTIVITY set to true must give onDisconnected, even though the active
		// network is still set to connected.
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertEquals(Arrays.asList("connected " + ConnectivityReceiver.NETWORK_TYPE_4G, "disconnected"), seen);

		manager.unregisterReceiver(app, ReceiverManager.CONNECTIVITY_RECEIVER);
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
	}
}

/*
 * Converts connectivity and airplane-mode broadcasts into ConnectivityListener calls. On a
 * connectivity change it reads EXTRA_NO_CONNECTIVITY and EXTRA_IS_FAILOVER from the intent and the
 * active NetworkInfo from ConnectivityManager. Then, for each listener, it reports either
 * onConnected with a coarse NETWORK_TYPE code or onDisconnected. register subscribes to both
 * actions with separate filters.
 */
package com.welberel.sdk.listener.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welberel.sdk.listener.ConnectivityListener;

/**
 * Listen to network connectivity, both for wifi and mobile connection.
 * 
 */
public class ConnectivityReceiver extends BaseReceiver<ConnectivityListener> {

	private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private static final String AIRPLANE_MODE_CHANGE_ACTION = "android.intent.action.AIRPLANE_MODE";

	/**
	 * Coarse codes passed to onConnected. Mobile subtypes map to 4G or 2G, and any other subtype
	 * defaults to 3G.
	 */
	public static final int NETWORK_TYPE_WIFI = 0;
	public static final int NETWORK_TYPE_4G = 1;
	public static final int NETWORK_TYPE_3G = 2;
	public static final int NETWORK_TYPE_2G = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(CONNECTIVITY_CHANGE_ACTION)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			boolean isFailover = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_IS_FAILOVER, false);
			NetworkInfo activeNetinfo = connectivityManager
					.getActiveNetworkInfo();

			for (ConnectivityListener listener : mListeners) {
				boolean isConnected = !noConnectivity;
				// The network counts as connected only if the intent did not flag no connectivity
				// and an active network exists and reports itself connected.
				if (isConnected && activeNetinfo != null
						&& activeNetinfo.isConnected()) {
					int type = activeNetinfo.getType();
					int subType = activeNetinfo.getSubtype();
					// WiMAX is reported as WIFI. Other connected types, such as Ethernet, reach no
					// branch and notify nothing.
					if (type == ConnectivityManager.TYPE_WIFI
							|| type == ConnectivityManager.TYPE_WIMAX) {
						listener.onConnected(context, NETWORK_TYPE_WIFI,
								activeNetinfo);
					} else if (type == ConnectivityManager.TYPE_MOBILE) {
						// EVDO_A and EHRPD are grouped with LTE as 4G. Any subtype not listed,
						// including unknown, falls to 3G.
						switch (subType) {
						case TelephonyManager.NETWORK_TYPE_LTE: // 4G
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
							listener.onConnected(context, NETWORK_TYPE_4G,
									activeNetinfo);
							break;
						case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							listener.onConnected(context, NETWORK_TYPE_2G,
									activeNetinfo);
							break;
						default:
							listener.onConnected(context, NETWORK_TYPE_3G,
									activeNetinfo);
							break;
						}
					}
				} else if (!(isConnected && activeNetinfo != null
						&& activeNetinfo.isConnected() && !isFailover)) {
					// No connection/Network changed.
					listener.onDisconnected(context);
				}
			}
		} else if (action.equals(AIRPLANE_MODE_CHANGE_ACTION)) {
			for (ConnectivityListener listener : mListeners) {
				listener.onAirplaneModeChanged(context, isAirplaneModeOn(context));
			}
		}
	}

	/**
	 * Reads the setting when the broadcast arrives rather than an intent extra. A missing value
	 * defaults to 0, which counts as off.
	 */
	private boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
	            Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	@Override
	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(
				CONNECTIVITY_CHANGE_ACTION));
		context.registerReceiver(this, new IntentFilter(
				AIRPLANE_MODE_CHANGE_ACTION));
	}

}

/*
 * Callbacks for network changes. ConnectivityReceiver passes its own NETWORK_TYPE codes as
 * networkType, not ConnectivityManager types.
 */
package com.welberel.sdk.listener;

import android.content.Context;
import android.net.NetworkInfo;

public interface ConnectivityListener {
    
    public void onConnected(Context context, int networkType, NetworkInfo networkInfo);
    
    public void onAirplaneModeChanged(Context context, boolean airPlaneModeOn);
    
    public void onDisconnected(Context context);
}

/*
 * Callbacks for battery and charger broadcasts. BatteryStatusReceiver passes status as one of its
 * CHARGING_STATE constants and level as a fraction.
 */
package com.welberel.sdk.listener;

import android.content.Context;

public interface BatteryStatusListener {
    
    public void onBatteryChanged(Context context, int status, float level);
    
    public void onBatteryLower(Context context);
    
    public void onBatteryOkay(Context context);
    
    public void onPowerConnected(Context context);
    
    public void onPowerDisconnected(Context context);
}

/*
 * Callbacks for phone call transitions, each given the number involved, which may be null.
 * CallStateReceiver chooses them by comparing each new phone state with the previous one.
 */
package com.welberel.sdk.listener;

import android.content.Context;

public interface CallStateListener {
    
    public void onOutgoingCall(Context context, String number);
    
    public void onHangupOutgoingingCall(Context context, String number);
    
    public void onOutgoingCallConnected(Context context, String number);
    
    public void onIncomingCall(Context context, String number);
    
    public void onHangupIncomingCall(Context context, String number);
    
    public void onIncomingCallConnected(Context context, String number);
    
    public void onMissedIncomingCall(Context context, String number);
}

/*
 * Infers call events from two broadcasts. NEW_OUTGOING_CALL only stores the dialed number, and
 * each PHONE_STATE is compared with the previous state to choose the callback. The state and both
 * numbers are static, so all instances share them, and every return to IDLE resets them. The outer
 * catch swallows any exception raised while handling a broadcast, including listener exceptions
 * outside the ringing loop, and that ends the handling of that broadcast.
 */
package com.welberel.sdk.listener.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welberel.sdk.listener.CallStateListener;

/**
 * Listen to the state of call. Both outgoing and incoming call.
 * 
 */
public class CallStateReceiver extends BaseReceiver<CallStateListener> {

	private static final String OUTGOING_CALL_ACTION = "android.intent.action.NEW_OUTGOING_CALL";
	private static final String PHONE_STATE_ACTION = "android.intent.action.PHONE_STATE";

	/**
	 * Starts as IDLE, so an OFFHOOK with no RINGING before it counts as an outgoing call.
	 */
	private static String mLastState = TelephonyManager.EXTRA_STATE_IDLE;
	private static String mIncomingNumber = null;
	private static String mOutgoingNumber = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action == null)
				return;

			if (action.equals(OUTGOING_CALL_ACTION)) {
				// Outgoing number
				setOutgoingNumber(intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
			} else if (action.equals(PHONE_STATE_ACTION)) {
				// Incoming handle
				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					String theIncoming = intent
							.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					setIncomingNumber(theIncoming);
					for (CallStateListener listener : mListeners) {
						// Each listener has its own catch here, so a failing listener does not
						// stop the others or skip setLastState.
						try {
							listener.onIncomingCall(context, mIncomingNumber);
						} catch (Exception e) {
							Log.w("CallStateReceiver", "onIncomingCall failed", e);
						}
					}
					setLastState(TelephonyManager.EXTRA_STATE_RINGING);
				} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					// RINGING then OFFHOOK means the incoming call was answered. IDLE then OFFHOOK
					// means a new outgoing call, whose number may be null if no NEW_OUTGOING_CALL
					// came first. OFFHOOK after OFFHOOK notifies nobody.
					if (mLastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
						// Incoming call answered.
						for (CallStateListener listener : mListeners) {
							listener.onIncomingCallConnected(context,
									mIncomingNumber);
						}
					} else if (mLastState
							.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
						// New outgoing call started
						for (CallStateListener listener : mListeners) {
							listener.onOutgoingCall(context, mOutgoingNumber);
						}
					}
					setLastState(TelephonyManager.EXTRA_STATE_OFFHOOK);
				} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					// OFFHOOK then IDLE ends a connected call, and each hang-up callback fires
					// only if its number was recorded.
					if (mLastState.endsWith(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
						// Connected call hangup.
						if (mOutgoingNumber != null) {
							for (CallStateListener listener : mListeners) {
								listener.onHangupOutgoingingCall(context,
										mOutgoingNumber);
							}
						}
						if (mIncomingNumber != null) {
							for (CallStateListener listener : mListeners) {
								listener.onHangupIncomingCall(context,
										mIncomingNumber);
							}
						}
					}

					// RINGING then IDLE, never answered, is reported as missed.
					if (mLastState.endsWith(TelephonyManager.EXTRA_STATE_RINGING)) {
						// Call missed.
						for (CallStateListener listener : mListeners) {
							listener.onMissedIncomingCall(context,
									mIncomingNumber);
						}
					}

					// Clear the state
					setLastState(TelephonyManager.EXTRA_STATE_IDLE);
					// Clearing both numbers stops one call's number from being reported for the
					// next call.
					setOutgoingNumber(null);
					setIncomingNumber(null);
				}
			}
		} catch (Exception e) {
		}
	}

	private static void setLastState(String state) {
		mLastState = state;
	}

	private static void setIncomingNumber(String number) {
		mIncomingNumber = number;
	}

	private static void setOutgoingNumber(String number) {
		mOutgoingNumber = number;
	}

	@Override
	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(OUTGOING_CALL_ACTION));
		context.registerReceiver(this, new IntentFilter(PHONE_STATE_ACTION));
	}

}

/*
 * Polls the current Wi-Fi connection about once a second on a private background thread and
 * reports it to one registered listener, which is called on that thread. A single shared instance
 * owns the thread; unregistering only clears the listener, and the next poll notices that, clears
 * the instance and quits the thread, so a later getInstance starts a fresh one.
 */
package com.lenovo.vop;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class CheckWifiStatus {
	private static CheckWifiStatus mInstance = null;
	private WifiManager mWifiManager = null;

	private Handler mHandler = null;

	private onWifiConnectListener mListener = null;

	private static final int MESSAGE_RESET = 1;
	private static final int CHECK_WIFI = 2;

	public interface onWifiConnectListener {
		public void onWifiConnect(WifiInfo info);
	}

	private CheckWifiStatus(Context context) {
		this.mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		HandlerThread thread = new HandlerThread("wifiStatus");
		thread.start();

		this.mHandler = new Handler(thread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				 case CHECK_WIFI :
					 // Copied to a local so a concurrent unregister cannot null it between the
					 // check and the call.
					 onWifiConnectListener listener = mListener;
					 if(listener != null){
						 this.sendEmptyMessageDelayed(CHECK_WIFI, 1000);
						 listener.onWifiConnect(mWifiManager.getConnectionInfo());
					 }else{
						 this.sendEmptyMessage(MESSAGE_RESET);
					 }
					break;
				case MESSAGE_RESET :
					// Checked again because a listener registered after this reset was queued must
					// keep the instance and its thread alive.
					if (mListener == null) {
						mInstance = null;
						getLooper().quit();
					}
					break;
				}

			}

		};
	}

	public static CheckWifiStatus getInstance(Context context) {
		if (mInstance == null)
			mInstance = new CheckWifiStatus(context);
		return mInstance;
	}

	public void registWifiConnection(onWifiConnectListener listener) {
		this.mListener = listener;
		// A check still pending from an earlier registration would run a second loop.
		mHandler.removeMessages(CHECK_WIFI);
		mHandler.sendEmptyMessageDelayed(CHECK_WIFI, 1000);
	}

	public void unregistWifiConnection() {
		this.mListener = null;
	}

}

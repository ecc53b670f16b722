package com.lenovo.vop.wificonnector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.welberel.sdk.hw.wifi.WifiConfigTask;
import com.welberel.sdk.hw.wifi.WifiParameter;

/**
 * Joins the phone to a Wi-Fi network and reports the progress to one listener, always on the
 * main thread. The connection is confirmed when the phone's connected SSID is the target; this
 * is checked on every Wi-Fi broadcast and also once a second, since a broadcast may never come.
 */
public class WifiConnManager {
    private static final String TAG = "WifiConnManager";

    /** onWifiConnectResult codes: the network is configured and being joined. */
    private static final int RESULT_CONNECTING = 0;
    /** onWifiConnectResult codes: Wi-Fi could not be enabled or the password was refused. */
    private static final int RESULT_AUTH_OR_ENABLE_FAILED = 1;

    private static final int CHECK_INTERVAL = 1000;

    public interface WifiConnManagerListener {
        void onWifiConnectStart(WifiMessage msgWIFI);

        void onWifiConnectSuccess(WifiMessage msgWIFI);

        void onWifiConnectResult(WifiMessage msgWIFI, int conn_result);

        void onWifiConnectTimeout(WifiMessage msgWIFI);
    }

    private final WifiManager mWifiManager;
    private final int mTimeout;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WifiConnManagerListener mListener;
    /** The network being joined; null when no join is under way. */
    private WifiMessage mTarget;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())
                    && intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                if (mTarget != null) {
                    finish(mTarget, RESULT_AUTH_OR_ENABLE_FAILED);
                }
                return;
            }
            checkConnected();
        }
    };

    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTarget != null && !checkConnected()) {
                mHandler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            WifiMessage target = mTarget;
            if (target != null) {
                stop();
                Log.i(TAG, "connect timeout " + target.ssid);
                if (mListener != null) {
                    mListener.onWifiConnectTimeout(target);
                }
            }
        }
    };

    /**
     * @param timeout milliseconds a join may take before onWifiConnectTimeout
     */
    public WifiConnManager(Context context, int timeout) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mTimeout = timeout;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(mReceiver, filter);
    }

    public void setListener(WifiConnManagerListener listener) {
        mListener = listener;
    }

    public boolean isWifiEnable() {
        return mWifiManager.isWifiEnabled();
    }

    public WifiInfo getConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * Starts joining msg; a join still under way is given up for this one.
     */
    public void connect(final WifiMessage msg) {
        stop();
        mTarget = msg;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTarget == msg && mListener != null) {
                    mListener.onWifiConnectStart(msg);
                }
            }
        });
        mHandler.postDelayed(mTimeoutRunnable, mTimeout);

        String keyMgmt = msg.keyMgmt == null ? "" : msg.keyMgmt.toUpperCase();
        String encryption;
        if (TextUtils.isEmpty(msg.psw)) {
            encryption = "nopass";
        } else if (keyMgmt.contains("WEP")) {
            encryption = "WEP";
        } else {
            encryption = "WPA";
        }
        // WifiConfigTask switches Wi-Fi on if needed and replaces any saved network of this SSID.
        new WifiConfigTask(mWifiManager) {
            @Override
            protected void onPostExecute(Boolean configured) {
                if (mTarget != msg) {
                    return;
                }
                if (!configured) {
                    finish(msg, RESULT_AUTH_OR_ENABLE_FAILED);
                    return;
                }
                if (mListener != null) {
                    mListener.onWifiConnectResult(msg, RESULT_CONNECTING);
                }
                mCheckRunnable.run();
            }
        }.execute(new WifiParameter(msg.ssid, msg.psw, encryption));
    }

    /**
     * Reports success once the phone is on the target network.
     *
     * @return true when the join is over
     */
    private boolean checkConnected() {
        WifiMessage target = mTarget;
        if (target == null) {
            return true;
        }
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (target.ssid != null && !SupplicantState.isHandshakeState(info.getSupplicantState())
                && target.ssid.equals(WifiConnUtils.standardSSIDName(info.getSSID()))) {
            stop();
            Log.i(TAG, "connected to " + target.ssid);
            if (mListener != null) {
                mListener.onWifiConnectSuccess(target);
            }
            return true;
        }
        return false;
    }

    private void finish(WifiMessage msg, int result) {
        stop();
        Log.i(TAG, "connect " + msg.ssid + " failed, " + result);
        if (mListener != null) {
            mListener.onWifiConnectResult(msg, result);
        }
    }

    private void stop() {
        mTarget = null;
        mHandler.removeCallbacks(mCheckRunnable);
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    public void destory(Context context) {
        stop();
        mListener = null;
        context.unregisterReceiver(mReceiver);
    }
}

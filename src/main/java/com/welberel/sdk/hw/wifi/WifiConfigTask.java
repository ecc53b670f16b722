/*
 * Puts the device on a Wi-Fi network in the background. The task turns Wi-Fi on if it is off,
 * parses the parameter's encryption name into a NetworkType, and passes the WifiManager and
 * parameters to the WifiConfiger method for that type. The Boolean result is false when Wi-Fi
 * cannot be turned on or the encryption name does not parse.
 */
package com.welberel.sdk.hw.wifi;

import android.net.wifi.WifiManager;
import android.os.AsyncTask;

public class WifiConfigTask extends AsyncTask<WifiParameter, Object, Boolean> {

    private WifiManager wifiManager;

    public WifiConfigTask(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }
    
    @Override
    protected Boolean doInBackground(WifiParameter... params) {
        // Only the first parameter is read, so calling execute with no parameters throws
        // ArrayIndexOutOfBoundsException.
        WifiParameter wifiParams = params[0];

        if (!wifiManager.isWifiEnabled()) {
            if (wifiManager.setWifiEnabled(true)) {
                // Wait up to 10 seconds for wifi to come up
                int retryTimes = 0;
                while (!wifiManager.isWifiEnabled()) {
                    // The counter is tested and incremented before each one-second sleep. That
                    // allows at most ten sleeps, and the eleventh check returns false. An
                    // interrupt only cuts a sleep short; the count still advances.
                    if (retryTimes++ < 10) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }

        String networkEncription = wifiParams.getNetworkEncryption();
        NetworkType networkType;
        try {
            networkType = NetworkType.parse(networkEncription);
        } catch (IllegalArgumentException e) {
            return false;
        }
        
        if (networkType == NetworkType.NO_PASSWORD) {
            WifiConfiger.changeNetworkUnEncrypted(wifiManager, wifiParams);
        } else {
            String pwd = wifiParams.getPassword();
            // Encrypted types need a non-empty password, and a null or empty one throws
            // IllegalArgumentException instead of returning false.
            if (pwd == null || pwd.length() == 0) {
                throw new IllegalArgumentException();
            }

            if (networkType == NetworkType.WEP) {
                WifiConfiger.changeNetworkWEP(wifiManager, wifiParams);
            } else if (networkType == NetworkType.WPA) {
                WifiConfiger.changeNetworkWPA(wifiManager, wifiParams);
            }
        }
        return true;
    }
}

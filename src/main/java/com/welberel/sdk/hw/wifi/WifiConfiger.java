package com.welberel.sdk.hw.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Adds the network of a WifiParameter to the wifi configuration and connects to it. A network
 * already configured under the same SSID is replaced.
 */
public class WifiConfiger {

    public static void changeNetworkUnEncrypted(WifiManager wifiManager, WifiParameter params) {
        WifiConfiguration config = newConfig(params);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        updateNetwork(wifiManager, config);
    }

    public static void changeNetworkWEP(WifiManager wifiManager, WifiParameter params) {
        WifiConfiguration config = newConfig(params);
        // A WEP key of 10, 26 or 58 hex digits is given as is, any other key as quoted text.
        config.wepKeys[0] = quoteNonHex(params.getPassword(), 10, 26, 58);
        config.wepTxKeyIndex = 0;
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        updateNetwork(wifiManager, config);
    }

    public static void changeNetworkWPA(WifiManager wifiManager, WifiParameter params) {
        WifiConfiguration config = newConfig(params);
        // A 64 hex digit key is the raw PSK, any other key is the passphrase, quoted.
        config.preSharedKey = quoteNonHex(params.getPassword(), 64);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        updateNetwork(wifiManager, config);
    }

    private static WifiConfiguration newConfig(WifiParameter params) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + params.getSsid() + "\"";
        return config;
    }

    private static void updateNetwork(WifiManager wifiManager, WifiConfiguration config) {
        List<WifiConfiguration> existing = wifiManager.getConfiguredNetworks();
        if (existing != null) {
            for (WifiConfiguration c : existing) {
                if (config.SSID.equals(c.SSID)) {
                    wifiManager.removeNetwork(c.networkId);
                }
            }
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId >= 0) {
            wifiManager.enableNetwork(networkId, true);
            wifiManager.saveConfiguration();
        }
    }

    private static String quoteNonHex(String value, int... hexLengths) {
        for (int length : hexLengths) {
            if (value.length() == length && value.matches("[0-9A-Fa-f]+")) {
                return value;
            }
        }
        return "\"" + value + "\"";
    }
}

package com.lenovo.vop.wificonnector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

public class WifiConnUtils {

    /** Where a rooted device keeps its saved networks. */
    private static final String WPA_SUPPLICANT_CONF = "/data/misc/wifi/wpa_supplicant.conf";

    /** The su binaries of a rooted device; a phone without root has none. */
    private static final String[] SU_PATHS = {"/system/xbin/su", "/system/bin/su"};

    /**
     * WifiInfo.getSSID() returns the name in double quotes when it is valid UTF-8; this gives the
     * plain name, so it can be compared with names typed or scanned.
     */
    public static String standardSSIDName(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * The capabilities of the network named ssid in the last scan results, e.g.
     * "[WPA2-PSK-CCMP][ESS]"; null when the scan did not see it.
     */
    public static String getKeyMgmtFromScanResults(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (ssid != null && ssid.equals(standardSSIDName(result.SSID))) {
                    return result.capabilities;
                }
            }
        }
        return null;
    }

    /**
     * Reads the saved network named ssid (password and key management) from wpa_supplicant.conf
     * through su. Returns null when the phone has no root, the read fails or the network is not
     * saved; the caller then asks the user for the password.
     */
    public static WifiMessage getWifiMessageUseRootPermission(String ssid) {
        String su = null;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                su = path;
            }
        }
        if (su == null || ssid == null) {
            return null;
        }
        try {
            Process process = Runtime.getRuntime().exec(new String[]{su, "-c", "cat " + WPA_SUPPLICANT_CONF});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            WifiMessage found = null;
            WifiMessage network = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("network={")) {
                    network = new WifiMessage();
                } else if (network != null && line.equals("}")) {
                    // A later block for the same SSID is the newer one.
                    if (ssid.equals(network.ssid)) {
                        found = network;
                    }
                    network = null;
                } else if (network != null && line.startsWith("ssid=")) {
                    network.ssid = standardSSIDName(line.substring(5));
                } else if (network != null && line.startsWith("psk=")) {
                    network.psw = standardSSIDName(line.substring(4));
                } else if (network != null && line.startsWith("wep_key0=")) {
                    network.psw = standardSSIDName(line.substring(9));
                    network.keyMgmt = "WEP";
                } else if (network != null && line.startsWith("key_mgmt=") && network.keyMgmt == null) {
                    network.keyMgmt = line.substring(9);
                }
            }
            reader.close();
            process.waitFor();
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

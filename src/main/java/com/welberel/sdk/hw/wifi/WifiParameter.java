package com.welberel.sdk.hw.wifi;

/**
 * The network WifiConfigTask joins: its SSID, password and encryption ("WPA", "WEP" or
 * "nopass", see NetworkType).
 */
public class WifiParameter {

    private String ssid;
    private String password;
    private String networkEncryption;

    public WifiParameter(String ssid, String password, String networkEncryption) {
        this.ssid = ssid;
        this.password = password;
        this.networkEncryption = networkEncryption;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getNetworkEncryption() {
        return networkEncryption;
    }
}

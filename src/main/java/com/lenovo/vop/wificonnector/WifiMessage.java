package com.lenovo.vop.wificonnector;

/**
 * A Wi-Fi network to join: its SSID without quotes, its password, and its key management as
 * the phone reports it (a scan result's capabilities such as "[WPA2-PSK-CCMP][ESS]", or a saved
 * network's key_mgmt such as "WPA-PSK" or "NONE"). Empty or null key management means open.
 */
public class WifiMessage {

    public String ssid;

    public String psw;

    public String keyMgmt;

    public WifiMessage() {
    }
}

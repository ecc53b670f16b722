package com.welberel.sdk.hw.wifi;

/**
 * The encryption of a wifi network.
 */
public enum NetworkType {
    WEP, WPA, NO_PASSWORD;

    /**
     * "WEP", "WPA" (any WPA/WPA2 personal network) or "nopass"; null or an empty string means no
     * password. Any other text throws IllegalArgumentException.
     */
    public static NetworkType parse(String networkType) {
        if (networkType == null || networkType.length() == 0 || "nopass".equals(networkType)) {
            return NO_PASSWORD;
        }
        if ("WEP".equals(networkType)) {
            return WEP;
        }
        if ("WPA".equals(networkType)) {
            return WPA;
        }
        throw new IllegalArgumentException(networkType);
    }
}

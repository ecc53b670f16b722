/*
 * Plain data holder for one Wi-Fi setting: name, encrption, password, wepKey and a wifiEnable
 * mode, with toString printing every field.
 */
package com.lenovo.vop.bean;

public class Setting_WIFI {
	public String name;
	public int encrption;
	public String password;
    public int wepKey = 1;
    /**
     * Starts at 1, the same value as WIFIENABLE_OPEN_WIFI.
     */
    public int wifiEnable = 1;
    public static final int WIFIENABLE_CLOSE = 0;
    public static final int WIFIENABLE_OPEN_WIFI = 1;
    public static final int WIFIENABLE_OPEN_DIRECT = 6;
    /**
     * Bitwise OR of 1 and 6 (binary 001 and 110), so the combined mode is 7.
     */
    public static final int WIFIENABLE_OPEN_WIFI_AND_DIRECT = WIFIENABLE_OPEN_WIFI | WIFIENABLE_OPEN_DIRECT;

	public Setting_WIFI() {
	}
	
	@Override
	public String toString() {
		return "Setting_WIFI [name=" + name + ", encrption=" + encrption
				+ ", password=" + password + ", wepKey=" + wepKey
				+ ", wifiEnable=" + wifiEnable + "]";
	}
}

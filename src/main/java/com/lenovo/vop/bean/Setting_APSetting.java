/*
 * Plain holder for an access point's SSID, password and isOpen flag.
 */
package com.lenovo.vop.bean;

public class Setting_APSetting {

	public String ssid ;
	public String password;
	public boolean isOpen;
}

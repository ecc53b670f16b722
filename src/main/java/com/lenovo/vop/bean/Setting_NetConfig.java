package com.lenovo.vop.bean;

public class Setting_NetConfig {

	public int ipAddressMode ;
	public final static int AutoIP=0;
	public int ipMode=0;
	public final static int STATIC=4;
	public String ipAddress ;
	public String subnetMask ;
	public String gatewayAddress ;
	public int useManualDns ;
	public String dnsAddress ;
	
	public Setting_NetConfig(){
    	ipAddressMode = AutoIP;
    	ipMode = AutoIP;
    	ipAddress = "0.0.0.0";
    	subnetMask = "0.0.0.0";
    	gatewayAddress = "0.0.0.0";
    	useManualDns = 0;
    	dnsAddress = "0.0.0.0";
	}
	
}

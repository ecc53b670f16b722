/*
 * Declares the Java side of a native printer-command library, loaded by the static block when the
 * class initializes. It has instance native methods that take a printer IP address and send scan,
 * copy, network, Wi-Fi, IPv6, user-setting, password and maintenance commands. It also has getters
 * that take no arguments and the int codes these calls use. The class has no instance fields, so
 * any state that links an address-taking call to a later getter lives in the native library.
 * FlatbedScanManage drives FlatbedScanCmd, GetScanProgress and CancelScan.
 */
package com.eg.sockcmd;

import android.util.Log;

public class SockCmd
	{
	private static final String TAG = "SockCmd JNI";
	
	// Native methods, implemented in libsockcmd.so.
	public native String GetPrinterP2PWiFiSettingSSID();
	/**
	 * These getters take no address, so the printer they describe can only come from native state
	 * left by an earlier call.
	 */
	public native String GetPrinterP2PWiFiSettingPassword();
	public native int GetPrinterP2PWiFiSettingStatus();
	/**
	 * FlatbedScanManage polls this once a second from its handler while FlatbedScanCmd runs on
	 * another thread, and shows only values from 1 to 100.
	 */
	public native int GetScanProgress();
	public native String GetSerialNo4AIO();
	public native String Get2ndSerialNo();
	/**
	 * Takes no address; abortFlatbedScan calls it while FlatbedScanCmd may still be running on the
	 * scan thread.
	 */
	public native void CancelScan();
	/**
	 * FlatbedScanManage passes its contrast as lighten and its brightness as sharpen, runs this on
	 * its own thread, and reads the result as an ERR_ code. On 18 it waits 1000 ms and calls
	 * again; any other value goes to its finish callback unchanged.
	 */
	public native int FlatbedScanCmd(
			String scanDataSaveJPGName,
			String scanDataSavePNGName, 
			String ipAddress,
			int lighten,
			int sharpen,
			int resolution,			//0:75,1:100,2:150,3:200,4:300,5:400,6:600,7:1200.
			int documentType,		//0:Photo,1:Mixed,2:Text.
			int paperSize,			//0:A4,1:A5,2:B5,3;Letter,4;4X6,5;Max.
			int colorMode,			//0:Color,1:Gray,2:B&W.
			int format				//0:Raw Data,1:JPG.
			);
	
	public native int P2PSetPrinterWiFi(
			String ipAddress,
			int wifiStatus,
			String wifiSSID,
			String wifiPassword);

	/**
	 * The address-taking call comes first; the four String getters after it take no address. Three
	 * int getters with the same prefix are declared further down, after PrinterFuserErrorRemove.
	 */
	public native int PreGetPrinterNetConfigure(String ipAddress);
	public native String GetPrinterNetConfigureIPAddress();
	public native String GetPrinterNetConfigureSubnetMask();
	public native String GetPrinterNetConfigureGatewayAddress();
	public native String GetPrinterNetConfigureDNSAddress();
	
	public native int DrumReset(String ipAddress);
	public native int TonerReset(String ipAddress);
	
	/**
	 * This class defines no codes for ipMode, addressMode or manualDNSFlag, so callers must pass
	 * values the native side accepts.
	 */
	public native int PrinterNetConfigureSet(
			String ipAddress,
			int ipMode,
			int addressMode,
			String ipAddr,
			String subnetMask,
			String gateway,
			int manualDNSFlag,
			String DNSAddr);
	
	public native int PrinterFuserErrorRemove(String ipAddress);
	public native int GetPrinterNetConfigureIPMode();
	public native int GetPrinterNetConfigureIPAddressMode();
	public native int GetPrinterNetConfigureUseManualDNS();
	
	//Fetches the printer's IPv6 settings; read them with the getters below.
	public native int PreGetPrinterIPV6Setting(String ipAddress);
	
	public native int GetPrinterIPV6SettingUseManualAddress();
	public native String GetPrinterIPV6SettingManualAddress();
	public native String GetPrinterIPV6SettingManualMask();
	public native String GetPrinterIPV6SettingManualGatewayAddress();
	public native String GetPrinterIPV6SettingAutoStatefulAddress();
	public native String GetPrinterIPV6SettingAutoGatewayAddress();
	
	public native String GetPrinterIPV6SettingStatelessAddress1();
	public native String GetPrinterIPV6SettingStatelessAddress2();
	public native String GetPrinterIPV6SettingStatelessAddress3();
	public native String GetPrinterIPV6SettingLinkLocalAddress();
	
	public native int GetPrinterIPV6SettingDHCPv6State();
	
	//Set IPV6 Info to printer.
	public native int SetPrinterIPV6(
			String ipAddress,
			int manualFlag,
			String ipv6Address,
			String ipv6Mask,
			String ipv6Gateway,
			String statefulAddress,
			String statefulGateway,
			String statelessAddress1,
			String statelessAddress2,
			String statelessAddress3,
			String linkLocalAddress,
			int DHCPv6Enable);
	
	public native int PreGetPrinterUserConfigure(String ipAddress);
	public native int GetPrinterUserConfigureImageDensity();
	public native int GetPrinterUserConfigureCoolingMode();
	public native int GetPrinterUserConfigureLeadingEdge();
	public native int GetPrinterUserConfigureLowHumidityMode();
	public native int GetPrinterUserConfigurePlateControllMode();
	public native int GetPrinterUserConfigureSideToSide();
	
	/**
	 * The order differs from the getters above: coolingMode comes before imageDensity here, so
	 * copying values in getter order swaps those two.
	 */
	public native int PrinterUserConfigureSet(
			String ipAddress,
			int coolingMode,
			int imageDensity,
			int leadingEdge,
			int lowHumidityMode,
			int plateControlMode,
			int sideToSide);
	
	public native int PrinterPasswordCheck(
			String ipAddress, 
			String passWd);

	public native int PrinterPasswordSet(
			String ipAddress,
			String newPwd);

	public native int PowerSaveSet(
			String ipAddress,
			int powerSaveEnable);
	public native int PreGetPrinterAPList(String ipAddress);
	public native int GetPrinterAPNumber();
	public native String GetPrinterSpecificAPSSID(int index);
	public native int GetPrinterSpecificAPEncrption(int index);
	/**
	 * The COPY_ groups below hold the codes for most of these arguments; nothing on the Java side
	 * checks their range.
	 */
	public native int NetCopyCmd(
			String ipAddress,
			int copyCount,
			int srcPaperSize,		//0:A4,1:A5,2:B5,3:Letter,4:Executive.
			int dstPaperSize,		//0:Letter,1:A4,2:A5,3:A6,4:B5,5:B6,6:Executive,7:16K.
			int mediaType,			//0:Plain,1:Recycled,2:Thick,3:Thin,4:Label.
			int copyMode,			//0:Photo,1:Text.
			int quality,			//0:300X300,1:600X600.
			int savedResource,						//0:1-UP,1:2-UP,2:4-UP,3:9-UP.
			int layout,
			int density);
	
	public native int PreGetPowerSaveValue(String ipAddress);
	public native int GetPowerSaveValue();

	public native int PreGetPrinterWiFiSetting(String ipAddress);
	public native String GetPrinterWiFiSettingSSID();
	public native int GetPrinterWiFiSettingEncrption();
	public native String GetPrinterWiFiSettingPassword();
	public native int GetPrinterWiFiSettingWEPKeyID();
	public native int SetPrinterWiFi(
			String ipAddress,
			int wifiEnable,
			String wifiSSID,
			String wifiPassword,
			int encryption,
			int wepKeyID);
	public native int PreGetPrinterP2PWiFiSetting(String ipAddress);
	public native int PreGetPrinterUserCenter(String ipAddress);
	public native int GetPrinterTotalCount();

	/**
	 * If loading fails the error is only logged and the class still initializes; calling any
	 * native method afterwards then throws UnsatisfiedLinkError at the call. On Android,
	 * loadLibrary("sockcmd") looks for libsockcmd.so.
	 */
	static
	{
		// Load the native sockcmd library.
		try
		{
			Log.i(TAG,"Loading sockcmd.so...");
			System.loadLibrary("sockcmd");
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.d(TAG,"Failed to load sockcmd.so",e);
		}
	}
	
	//Print settings encryption type definition.
	public static final int          NoSecurity = 0;
	/**
	 * These five encryption codes run from 0 to 4 in the order listed.
	 */
	public static final int                WEP64_128Bit = 1;
	public static final int				WPA_PSK_TKIP = 2;
	public static final int                WPA2_PSK_AES = 3;
	public static final int                Mixed_Mode_PSK = 4;
	
	/**
	 * 0 means success; 1 to 55 are distinct failure codes. FlatbedScanManage compares
	 * FlatbedScanCmd's result only with ERR_LOCKSCAN_FAIL_POWERSAVE and forwards the rest to its
	 * finish callback.
	 */
	public static final int ERR_NUMBER_OK = 0;
	public static final int ERR_WIN_WSAStartup = 1;
	public static final int ERR_CONVERT_IP = 2;
	public static final int ERR_MALLOC_MEMORY = 3;
	public static final int ERR_CHECKNET_CREATE_SOCKET = 4;
	public static final int ERR_CHECKNET_CONNECT_SOCKET = 5;
	public static final int ERR_CHECKNET_RECV_RESPONSE = 6;
	public static final int ERR_CHECKNET_SEND_FAIL = 7;
	public static final int ERR_CHECKNET_AIO_BUSY = 8;
	public static final int ERR_SCANDATA_HEADER_RECV_FAIL = 9;
	public static final int ERR_SCANDATA_DATA_RECV_FAIL = 10;
	public static final int ERR_SCANDATA_COMPLETE_WITH_ERROR = 11;
	public static final int ERR_SCANDATA_LENGTH_ZERO = 12;
	public static final int ERR_SCANDATA_INVALID_CMD = 13;
	public static final int ERR_SCAN_CREATE_SOCKET = 14;
	public static final int ERR_SCAN_CONVERT_IP = 15;
	public static final int ERR_SCAN_CONNECT_SOCKET = 16;
	public static final int ERR_LOCKSCAN_FAIL = 17;
	/**
	 * This is the only code FlatbedScanManage acts on: it waits one second and restarts the scan
	 * thread, repeating while this code keeps coming back unless the scan was aborted.
	 */
	public static final int ERR_LOCKSCAN_FAIL_POWERSAVE = 18;
	public static final int ERR_LOCKSCAN_SEND_FAIL = 19;
	public static final int ERR_LOCKSCAN_SEND_ZERO = 20;
	public static final int ERR_LOCKSCAN_RECV_RESPONSE = 21;	
	public static final int ERR_SETSCANINFO_SEND_FAIL = 22;
	public static final int ERR_SETSCANINFO_RECV_RESPONSE = 23;
	public static final int ERR_SETSCANINFO_COVER_OPEN = 24;
	public static final int ERR_SETSCANINFO_PAPER_JAM = 25;
	public static final int ERR_SETSCANINFO_OTHER_ERROR = 26;	
	public static final int ERR_UNLOCKSCAN_SEND_FAIL = 27;
	public static final int ERR_UNLOCKSCAN_RECV_RESPONSE = 28;
	public static final int ERR_UNLOCKSCAN_FAIL = 29;	
	public static final int ERR_NETCOPY_CONNECT_SOCKET = 30;
	public static final int ERR_NETCOPY_SEND_FAIL = 31;
	public static final int ERR_NETCOPY_RECV_RESPONSE = 32;
	public static final int ERR_NETCOPY_START_FAIL = 33;	
	public static final int ERR_PRINTSET_SEND_FAIL = 34;
	public static final int ERR_PRINTSET_RECV_RESPONSE = 35;
	public static final int ERR_PRINTSET_CMD_FAIL = 36;	
	public static final int ERR_PRINTSET_PASSWORD_WRONG = 37;
	public static final int ERR_INVALID_PARAMTER = 38;	
	public static final int ERR_CONNECT_SOCKET = 39;	
	public static final int ERR_WIFI_APLIST_SEND_FAIL = 40;
	public static final int ERR_WIFI_APLIST_RECV_RESPONSE = 41;
	public static final int ERR_WIFI_APLIST_CMD_FAIL = 42;	
	public static final int ERR_WIFI_SET_SEND_FAIL = 43;
	public static final int ERR_WIFI_SET_RECV_RESPONSE = 44;
	public static final int ERR_WIFI_SET_CMD_FAIL = 45;
	public static final int ERR_WIFI_P2P_PASSWORD_LEN = 46;	
	public static final int ERR_ABORTSCAN_SEND_FAIL = 47;	
	public static final int ERR_WIFI_GET_SEND_FAIL = 48;
	public static final int ERR_WIFI_GET_RECV_RESPONSE = 49;
	public static final int ERR_WIFI_GET_CMD_FAIL = 50;
	public static final int ERR_PRINTSET_IPV6_SEND_FAIL = 51;
	public static final int ERR_PRINTSET_IPV6_RECV_RESPONSE = 52;
	public static final int ERR_PRINTSET_IPV6_CMD_FAIL = 53;
	public static final int ERR_SCANTO_DEVICE_CREATE_FAIL = 54;
	public static final int ERR_SCANTO_PAGE_ADD_FAIL = 55;
	/**
	 * Each SCAN_ group gives positions in the lists on FlatbedScanCmd's parameters, and
	 * FlatbedScanManage forwards them unchanged without range checks. For example, SCAN_300x300 is
	 * passed as resolution 4.
	 */
	public static final int SCAN_75x75 = 0;
	public static final int SCAN_100x100 = 1;
	public static final int SCAN_150x150 = 2;
	public static final int SCAN_200x200 = 3;
	public static final int SCAN_300x300 = 4;
	public static final int SCAN_400x400 = 5;
	public static final int SCAN_600x600 = 6;
	public static final int SCAN_1200x1200 = 7;
	public static final int SCAN_DOC_PHOTO = 0;
	public static final int SCAN_DOC_MIXED = 1;
	public static final int SCAN_DOC_TEXT = 2;
	public static final int SCAN_A4 = 0;
	public static final int SCAN_A5 = 1;
	public static final int SCAN_B5 = 2;
	public static final int SCAN_LETTER = 3;
	public static final int SCAN_4x6 = 4;
	/**
	 * 5 is the last position in FlatbedScanCmd's paperSize list.
	 */
	public static final int SCAN_PAPER_MAX = 5;
	public static final int SCAN_COLOR = 0;
	public static final int SCAN_GRAY = 1;
	public static final int SCAN_BLACKWHITE = 2;
	/**
	 * Codes for FlatbedScanCmd's format argument.
	 */
	public static final int SCANASRAWDATA = 0;
	public static final int SCANASJPEG = 1;
	public static final int SCANTO_PDF = 0;
	public static final int SCANTO_TIFF = 1;
	/**
	 * SCANTO_ paper codes do not follow the SCAN_ numbering. A5 is 2 here but 1 as SCAN_A5, B5 is
	 * 5 versus 2, and 4x6 is 7 versus 4. Only A4 (0) and Letter (3) are the same in both.
	 */
	public static final int SCANTO_A4 = 0;
	public static final int SCANTO_A5 = 2;
	public static final int SCANTO_B5 = 5;
	public static final int SCANTO_LETTER = 3;
	public static final int SCANTO_4x6 = 7;
	public static final int SCANTO_CUSTOM = 8;
	/**
	 * The COPY_ groups give the codes for NetCopyCmd's copyMode, mediaType, dstPaperSize,
	 * srcPaperSize, savedResource and quality.
	 */
	public static final int COPY_PHOTO_MODE = 0;
	public static final int COPY_TEXT_MODE = 1;
	public static final int COPY_MEDIATYPE_PLAIN = 0;
	public static final int COPY_MEDIATYPE_RECYCLE = 1;
	public static final int COPY_MEDIATYPE_THICK = 2;
	public static final int COPY_MEDIATYPE_THIN = 3;
	public static final int COPY_MEDIATYPE_LABEL = 4;
	/**
	 * Destination numbering differs from source numbering: Letter is 0 here but 3 as
	 * COPY_SRC_LETTER, and A4 is 1 here but 0 as a source. A source code passed as dstPaperSize
	 * therefore selects a different size.
	 */
	public static final int COPY_DST_LETTER = 0;
	public static final int COPY_DST_A4 = 1;
	public static final int COPY_DST_A5 = 2;
	public static final int COPY_DST_A6 = 3;
	public static final int COPY_DST_B5 = 4;
	public static final int COPY_DST_B6 = 5;
	public static final int COPY_DST_EXECUTIVE = 6;	
	public static final int COPY_DST_16K = 7;
	public static final int COPY_SRC_A4 = 0;
	public static final int COPY_SRC_A5 = 1;
	public static final int COPY_SRC_B5 = 2;	
	public static final int COPY_SRC_LETTER = 3;
	public static final int COPY_SRC_EXECUTIVE = 4;
	/**
	 * Codes 0 to 3 match the 1-UP to 9-UP list given on NetCopyCmd's savedResource.
	 */
	public static final int COPY_1UP = 0;
	public static final int COPY_2UP = 1;
	public static final int COPY_4UP = 2;
	public static final int COPY_9UP = 3;
	/**
	 * Codes for NetCopyCmd's quality, 0 and 1 as listed on that parameter.
	 */
	public static final int COPY_300x300 = 0;
	public static final int COPY_600x600 = 1;
	/**
	 * Its value 4 is shared with COPY_MEDIATYPE_LABEL and COPY_SRC_EXECUTIVE; nothing in this
	 * class ties it to a NetCopyCmd argument.
	 */
	public static final int COPY_IDCARD = 4;
}

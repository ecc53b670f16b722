/*
 * Discovers network printers through an SNMP helper and records, for each printer, its identity
 * strings, status, color and duplex flags, port 9100 info, PDF-direct support and an emulator
 * code. SearchSpecificPrinter fills a one-element result for a given address, while
 * SearchAllPrinter asks the helper to find printers and then reads each one by index. Both
 * overwrite the shared totalCount and item fields that callers read afterwards. Both pick the
 * emulator the same way: device ID first, then make/model text, then the marker technology code
 * when the PCL bit is set, and finally a filter that can reset it.
 */
package com.eg.anprint.PrtManage;

import android.util.Log;

import com.eg.android.NetSearch.SNMP;

public class Printer {
	/**
	 * Emulator codes stored in PrinterInfo.emulator; UNKNOWN (0) is the result whenever no rule
	 * matches.
	 */
	public static final int UNKNOWN=0;
	public static final int LASERJET_PCL_SUPPORTED=1;
	public static final int INKJET_PCL_SUPPORTED=2;
	public static final int ESCAPE_PR_SUPPORTED=3;
	public static final int FXGDI_PR_SUPPORTED=4;
	public static final int PCL5E_SUPPORTED=5;
	public static final int SAMSUNG_SPL_SUPPORTED=6;
	public static final int BJRASTER_SUPPORTED=7;
	public static final int ESCAPE_P2_SUPPORTED=8;
	public static final int HPGDI_SUPPORTED=9;
	public static final int BROTHERGDI_SUPPORTED=10;
	public static final int HPACL_SUPPORTED=11;
	public static final int SAMSUNG_SPL3_SUPPORTED=12;
	public static final int LENOVO_GDI_SUPPORTED=13;
	public static final int BROTHERM9_GDI_SUPPORTED=14;
	/**
	 * One helper instance serves every query below; it is created with the object and never
	 * reassigned.
	 */
	private SNMP sn=new SNMP();
	/**
	 * Number of entries in item after the last search; set to 0 for a blank address, and to
	 * whatever FindNetPrinter returned in SearchAllPrinter, even when item is then null.
	 */
	public int totalCount=0;
	public PrinterInfo[] item=null;		
	/**
	 * Non-static inner class, so new PrinterInfo() works only inside a Printer instance, as in the
	 * search methods.
	 */
	public class PrinterInfo
	{
		public String ip;
		public SNMP.EGPRINTERINFO m_printerInfo;
		public int emulator;
		public String sysDescrition;
		public String makeModel;
		public String sysName;
		public int duplexSupported;
		public boolean isColorSupported;
		public SNMP.EGPRINTERSTS m_printersts;		
		public boolean isPDFDirect;
		public SNMP.EGPort9100Info m_portinfo;
	}
	public String getPrinterMakeModel(String ip)
	{
		return sn.GetMakeModel(ip);
	}
	public Printer(){}
	public void SearchSpecificPrinter(String dstIP)
	{
		// A null or empty address clears the previous result instead of leaving stale entries.
		if(dstIP==null || "".equals(dstIP))
		{
			totalCount=0;
			item=null;				
			return;
		}
		
		totalCount=1;				
		item=new PrinterInfo[totalCount];
		item[0]=new PrinterInfo();
		item[0].ip=dstIP;
		
		String stringsysName=sn.GetSystemName(dstIP);
		String sysDescription=sn.GetSystemDescription(dstIP);
		item[0].sysName=stringsysName;
		item[0].sysDescrition=sysDescription;
		String makeModel = sn.GetMakeModel(dstIP);
		item[0].makeModel=makeModel;
		
		String strieee=sn.GetDeviceID(dstIP);
		String strlocation=sn.GetDeviceLocation(dstIP);
		
		// EGPRINTERINFO is an inner class of SNMP, so it is built through the sn instance.
		item[0].m_printerInfo=sn.new EGPRINTERINFO(dstIP,stringsysName,sysDescription,makeModel,strieee,strlocation);
		item[0].isPDFDirect = isPDFDirect(item[0].m_printerInfo.deviceId);
		if(item[0].m_printerInfo!=null){
			item[0].m_printersts=sn.GetPrinterStatus(dstIP);
			int iSupport=sn.isPCLSupported(dstIP);
			int techSupp=sn.GetMarkerTechSupported(dstIP);
			
			// Only the lowest bit of the returned flags decides whether the marker-technology
			// fallback below is tried.
			if((iSupport&1)!=0){
				item[0].emulator=ParseDeviceID(item[0].m_printerInfo.deviceId,item[0].m_printerInfo.MakeModel,techSupp);
				if(item[0].emulator==UNKNOWN){
					item[0].emulator=ParseMakeModel(item[0].m_printerInfo.MakeModel);
				}
				if(item[0].emulator==UNKNOWN){
					// fall back on the marker technology reported over SNMP
					switch(techSupp){
						case 3:
						case 4:
						case 5:
							item[0].emulator=LASERJET_PCL_SUPPORTED;
							break;		
						case 12:
						case 13:
						case 14:
							item[0].emulator=INKJET_PCL_SUPPORTED;
							break;								
					}		
				} 
				
			}
			else {				
				item[0].emulator=ParseDeviceID(item[0].m_printerInfo.deviceId,item[0].m_printerInfo.MakeModel,techSupp);
				if(item[0].emulator==UNKNOWN){
					item[0].emulator=ParseMakeModel(item[0].m_printerInfo.MakeModel);
				}
			}
			
			// Any return other than exactly 1 counts as no color.
			if(sn.isColorSupported(dstIP)==1)
				item[0].isColorSupported=true;
			else
				item[0].isColorSupported=false;
			item[0].duplexSupported=sn.isDuplexSupported(dstIP);

			item[0].m_portinfo=sn.get9100PortInfo(dstIP);
		}
		// only Lenovo GDI printers whose model name contains "ABC" (or is unknown) keep their emulator
		if(item[0].emulator!=13 || (makeModel!=null && !makeModel.contains("ABC")))
			item[0].emulator = UNKNOWN;
	}
	
	/**
	 * FindNetPrinter must run first, because GetPrinterInfo(i) is then read for indexes 0 through
	 * totalCount-1; a null entry leaves that slot with a null ip and an UNKNOWN emulator.
	 */
	public void SearchAllPrinter()
	{			
		totalCount=sn.FindNetPrinter();
		if(totalCount>0){			
			item=new PrinterInfo[totalCount];

			for(int i=0;i<totalCount;i++)
			{
				item[i]=new PrinterInfo();
				item[i].m_printerInfo=sn.GetPrinterInfo(i);
				if(item[i].m_printerInfo!=null){
					item[i].ip=item[i].m_printerInfo.ip;
					// Fields the discovery entry left null are filled with direct queries to that
					// address; non-null ones are kept as found.
					if(item[i].m_printerInfo.sysName==null){
						item[i].m_printerInfo.sysName=sn.GetSystemName(item[i].ip);
					}
					if(item[i].m_printerInfo.sysDescrition==null){
						item[i].m_printerInfo.sysDescrition=sn.GetSystemDescription(item[i].ip);
					}
					if(item[i].m_printerInfo.MakeModel==null){
						item[i].m_printerInfo.MakeModel=sn.GetMakeModel(item[i].ip);
					}
					if(item[i].m_printerInfo.deviceId==null){
						item[i].m_printerInfo.deviceId=sn.GetDeviceID(item[i].ip);						
					}
					item[i].makeModel=item[i].m_printerInfo.MakeModel;
					item[i].sysName=item[i].m_printerInfo.sysName;
					item[i].sysDescrition=item[i].m_printerInfo.sysDescrition;						
					String ip=item[i].m_printerInfo.ip;

					item[i].m_printersts=sn.GetPrinterStatus(ip);				
					int iSupport=sn.isPCLSupported(ip);
					int techSupp=sn.GetMarkerTechSupported(ip);
					
					if((iSupport&1)!=0){
						item[i].emulator=ParseDeviceID(item[i].m_printerInfo.deviceId,item[i].m_printerInfo.MakeModel,techSupp);
						if(item[i].emulator==UNKNOWN){
							item[i].emulator=ParseMakeModel(item[i].m_printerInfo.MakeModel);
						}
						
						if(item[i].emulator==UNKNOWN){
							// fall back on the marker technology reported over SNMP
							switch(techSupp){
								case 3:
								case 4:
								case 5:
									item[i].emulator=LASERJET_PCL_SUPPORTED;
									break;	
								case 12:
								case 13:
								case 14:
									item[i].emulator=INKJET_PCL_SUPPORTED;
									break;								
							}		
						} 
					}
					else {
						item[i].emulator=ParseDeviceID(item[i].m_printerInfo.deviceId,item[i].m_printerInfo.MakeModel,techSupp);
						if(item[i].emulator==UNKNOWN){
							item[i].emulator=ParseMakeModel(item[i].m_printerInfo.MakeModel);
						}
					}
										
					if(sn.isColorSupported(ip)==1)
						item[i].isColorSupported=true;
					else
						item[i].isColorSupported=false;
					item[i].duplexSupported=sn.isDuplexSupported(ip);
					item[i].m_portinfo=sn.get9100PortInfo(ip);
					item[i].isPDFDirect = isPDFDirect(item[i].m_printerInfo.deviceId);
				}
				else {
					item[i].emulator=UNKNOWN;
				}
				// only Lenovo GDI printers whose model name contains "ABC" (or is unknown) keep their emulator
				if(item[i].emulator!=13 || (item[i].makeModel!=null && !item[i].makeModel.contains("ABC")))
				{
					item[i].emulator = UNKNOWN;
				}
			}
			
		}
		else
			item=null;	
	}
	
	/**
	 * Delegates cancellation to the shared SNMP helper, the same one the search methods use.
	 */
	public void SearchCancel(){
		if(sn!=null)
			sn.SearchCancel();
	}
	/**
	 * Returns UNKNOWN without querying when the ID is null or shorter than 2 characters; otherwise
	 * the helper maps the ID and make/model to an emulator code. The raw ID is logged under the
	 * tag WiFi Printer.
	 */
	private int ParseDeviceID(String strID,String makeModel,int techSupp){
		Log.d("WiFi Printer", "deviceID[ " + strID + " ]");
		if(strID==null || strID.length()<2){
			return UNKNOWN;
		}
		return sn.GetPrinterEmulator(strID,makeModel);
	}
	/**
	 * Same length guard as ParseDeviceID; any nonzero flag from SupportPDFDirect means true, so 2
	 * gives true and 0 gives false.
	 */
	private boolean isPDFDirect(String strID){
		int uniFlag = 0;
		if(strID==null || strID.length()<2){
			return false;
		}
		uniFlag = sn.SupportPDFDirect(strID);
		if(uniFlag!=0)
			return true;
		else
			return false;
		
	}	
	/**
	 * Case-sensitive substring test: "HP Photosmart C6180 series" gives INKJET_PCL_SUPPORTED,
	 * while lower-case "photosmart" gives UNKNOWN, as does null.
	 */
	private int ParseMakeModel(String makeModel){
		//HP Photosmart C6180 series
		if(makeModel!=null && makeModel.contains("Photosmart")){
			return INKJET_PCL_SUPPORTED;
		}
		return UNKNOWN;
	}
}

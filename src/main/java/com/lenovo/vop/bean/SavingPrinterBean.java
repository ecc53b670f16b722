/*
 * Plain record of a printer to save: ip_id, name_alias, base URL, cloud flag and model. The
 * constructor leaves versionCode at 0.
 */
package com.lenovo.vop.bean;

public class SavingPrinterBean {
	public String ip_id;
	public String name_alias;
	public String baseUrl;
	public boolean isCloud;
	public String makeModel;
	public int versionCode;
	
	public SavingPrinterBean(String ip_id, String name_alias, String baseUrl,
			boolean isCloud, String makeModel) {
		this.ip_id = ip_id;
		this.name_alias = name_alias;
		this.baseUrl = baseUrl;
		this.isCloud = isCloud;
		this.makeModel = makeModel;
	}
}

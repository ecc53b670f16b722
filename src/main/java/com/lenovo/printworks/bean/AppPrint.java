/*
 * A DbUtils table row for one print attempt. It holds the printer, the document type, page and
 * copy counts, and whether the print succeeded with a reason.
 */
package com.lenovo.printworks.bean;

import com.lenovo.printworks.netbase.crm.CrmBaseResp;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "AppPrint")
public class AppPrint {

	@Id 
	@Column(column = "id")
    public int id;
	/**
	 * The column is named phoneNamber, so any raw query on this table must use that spelling, not
	 * the field name.
	 */
	@Column(column = "phoneNamber")
    public String phoneNumber;
	@Column(column = "appVersion")
    public String appVersion;
	@Column(column = "printerModel")
    public String printerModel;
	@Column(column = "printerType")
    public String printerType;
	@Column(column = "printerName")
    public String printerName;
	@Column(column = "printDocType")
	public String printDocType;
	@Column(column = "copies")
    public int copies;
	@Column(column = "printPages")
    public int printPages;
	@Column(column = "isSuccess")
    public boolean isSuccess;
	@Column(column = "reason")
    public String reason;
    
    /**
     * Unlike every other field here, this one has no column annotation.
     */
    public CrmBaseResp resp;
    
}

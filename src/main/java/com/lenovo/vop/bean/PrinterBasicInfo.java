/*
 * Plain holder for printer and toner IDs, printed count and toner level. toString gives, for
 * example, "PrinterId : p1, TonerId : t1, PrintedCount : 5, TonerLevel : 80".
 */
package com.lenovo.vop.bean;

public class PrinterBasicInfo {
	public String printerId;
	public String tonerId;
	public int printedCount;
	public int tonerLevel;
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("PrinterId : ").append(printerId)
			.append(", TonerId : ").append(tonerId)
			.append(", PrintedCount : ").append(printedCount)
			.append(", TonerLevel : ").append(tonerLevel);
			
		return sb.toString();	
	}
}

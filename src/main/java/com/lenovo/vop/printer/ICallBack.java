/*
 * Base callback with a single onError(int) and two error-code constants, extended by the copy,
 * printer, scan, search and setting callbacks.
 */
package com.lenovo.vop.printer;

public interface ICallBack {
	
	public final int ERROR_NO_PRINTER = 0x1000;
	public final int ERROR_PRINTER_BUSY = 0x1001;
	
	void onError(int errorId);
}

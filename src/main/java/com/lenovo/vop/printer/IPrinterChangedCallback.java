/*
 * Listener for a new PrintBean, a new PrinterState and an integer tonver value.
 */
package com.lenovo.vop.printer;

import com.lenovo.vop.bean.PrintBean;

public interface IPrinterChangedCallback {

	void onPrinterChanged(PrintBean bean);
	
	void onStateChanged(PrinterState state);
	
	void onTonverChanged(int tonver);
}

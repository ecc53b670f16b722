/*
 * Printer-search listener: onStart first, then onPrinterFinish with the PrintBean list, or
 * onError.
 */
package com.lenovo.vop.printer;

import com.lenovo.vop.bean.PrintBean;

import java.util.List;

public interface ISearchCallback extends ICallBack {

	/**
	 * 开始搜索
	 * */
	void onStart();

	/**
	 * 搜索结束
	 * 
	 * @param printers
	 *            返回找到的打印机结果
	 * */
	void onPrinterFinish(List<PrintBean> printers);
}

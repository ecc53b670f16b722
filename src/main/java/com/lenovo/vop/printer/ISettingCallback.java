/*
 * Setting-result callback: onSuccess passes an untyped object, and onError passes an integer
 * status.
 */
package com.lenovo.vop.printer;

public interface ISettingCallback extends ICallBack {

	/**
	 * 设置生效，返回由ABCPrinter的成员INFO 变量指定内部变量的类型
	 * */
	void onSuccess(Object info);
	
	@Override
	void onError(int statusId);
}

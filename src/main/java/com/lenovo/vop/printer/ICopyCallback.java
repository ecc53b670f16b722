/*
 * Copy-progress callback that adds page-replacement notices to the base onError. The notices carry
 * MoreSettingCopy settings and an ID-card-copy flag, and separate events report command success
 * and overall success.
 */
package com.lenovo.vop.printer;

import com.lenovo.vop.bean.MoreSettingCopy;

public interface ICopyCallback extends ICallBack {

	/**
	 * 
	 * @param copyInfo
	 *            :更新当前打印状态，copy信息
	 * @param isIdCardCopy
	 *            :是否是证件复印
	 * */
	void onReplaceNextPage(MoreSettingCopy copyInfo, boolean isIdCardCopy);

	void onCompleteReplacePage(boolean isIdCardCopy);//是否是证件复印

	void onCmdSuccess();

	void onSuccess();
	@Override
	void onError(int statusid);
}

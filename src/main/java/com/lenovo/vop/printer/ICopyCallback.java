package com.lenovo.vop.printer;

import com.lenovo.vop.bean.MoreSettingCopy;

/**
 * Copy job listener. Errors arrive through onError, including the ICallBack ids.
 */
public interface ICopyCallback extends ICallBack {

	/**
	 * 
	 * @param copyInfo
	 *            :更新当前打印状态，copy信息
	 * @param islast
	 *            :当前页是否是最后一页
	 * */
	void onReplaceNextPage(MoreSettingCopy copyInfo, boolean islast);

	void onCompleteReplacePage(boolean isCanceled);//false：打印完毕，true：取消

	void onCmdSuccess();

	void onSuccess();
	@Override
	void onError(int statusid);
}

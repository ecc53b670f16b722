/*
 * Joins FlatbedScanManage's finish and dialog callbacks with the base error callback, so one
 * object receives the scan result code, loading-dialog events, replacePaperDlgShow requests and
 * onError.
 */
package com.lenovo.vop.printer;

import android.os.Handler;

import com.eg.sockcmd.FlatbedScanManage;

public interface IScanCallback extends FlatbedScanManage.flatbedScanManageFinishCallBack,
		FlatbedScanManage.flatbedScanManageDlgCallBack, ICallBack {

	@Override
	void onFlatbedScanManageFinish(int ret);

	@Override
	void onLoadingDlgDismiss();

	@Override
	void onLoadingDlgShow(int arg0, int arg1, int arg2);

	@Override
	void replacePaperDlgShow(Handler arg0, boolean arg1);
}

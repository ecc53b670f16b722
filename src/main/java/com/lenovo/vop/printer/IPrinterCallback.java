/*
 * Merges PrtManage's exit, dialog and warning callbacks with the base error callback, so one
 * implementer receives loading-dialog show and dismiss, replacePaperDlgShow with a Handler and
 * flag, manager exit codes, warning codes and onError.
 */
package com.lenovo.vop.printer;

import android.os.Handler;

import com.eg.anprint.PrtManage.PrtManage;

public interface IPrinterCallback extends PrtManage.prtManageExitCallBack,
		PrtManage.prtManageDlgCallBack, PrtManage.prtManageWarningCallBack,ICallBack{

	@Override
	abstract void onLoadingDlgDismiss();

	@Override
	abstract void onLoadingDlgShow(int arg0, int arg1, int arg2);

	@Override
	abstract void onManageExit(int arg0, int arg1);

	@Override
	abstract void onManageWarning(int arg0);

	@Override
	abstract void replacePaperDlgShow(Handler arg0, boolean arg1);
}

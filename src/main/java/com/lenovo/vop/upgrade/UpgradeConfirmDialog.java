/*
 * A non-cancelable dialog offering an upgrade with three buttons. Close just dismisses it, and
 * cancel saves the offered version under KEY_SP_STORE_VERION before dismissing. Upgrade opens a
 * progress dialog, runs DownloadApk on a new thread and dismisses this dialog. downloadVopHandler
 * turns DownloadApk's messages into a percentage, the progress dialog's dismissal and an
 * ACTION_VIEW install intent. The progress dialog's close button cancels the running download
 * through its isCanceled flag.
 */
package com.lenovo.vop.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.ShareUtil;

import java.io.File;

public class UpgradeConfirmDialog extends Dialog {
    private Context mContext;
    // 从商城下载用的是 版本
    private VersionInfo mStoreVersionInfo;

    public UpgradeConfirmDialog(Context context, String content,
                                VersionInfo storeVersionInfo) {
        super(context, R.style.dialog);
        super.setContentView(R.layout.dialog_upgrade_confirm_layout);
        this.mContext = context;
        mStoreVersionInfo = storeVersionInfo;
        Button close = (Button) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeConfirmDialog.this.dismiss();
            }
        });
        Button updataButton = (Button) findViewById(R.id.upgrade_ok_btn);
        updataButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onUpgradeDialogUpdateBtnClicked();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.upgrade_cancel_btn);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharePerUtils.SaveStringSp(mContext,
                        UpgradeUtils.KEY_SP_STORE_VERION,
                        mStoreVersionInfo.getVersion());
                UpgradeConfirmDialog.this.dismiss();
            }
        });
        TextView upgradeTitle = (TextView) findViewById(R.id.title);
        upgradeTitle.setText(R.string.upgrade_vop);
        TextView upgradeContentTv = (TextView) findViewById(R.id.upgrade_content_tv);
        upgradeContentTv.setText(content);
        setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes the dialog, so one of its three buttons must be
        // used.
        setCancelable(false);
    }

    private void onUpgradeDialogUpdateBtnClicked() {
        // The download starts before this dialog is dismissed; the handler and progress views are
        // fields, so they stay in use after the dismiss.
        downloadApk();
        UpgradeConfirmDialog.this.dismiss();
    }

    private void downloadApk() {
        showDownloadVopProgressDialog();
        // A new DownloadApk and thread are made per press, and vopDownloadApk points at the latest
        // one.
        vopDownloadApk = new DownloadApk(downloadVopHandler, mStoreVersionInfo);
        new Thread(vopDownloadApk).start();
    }

    private Dialog downloadProgressDialog;
    private ProgressBar downloadProgressBar;
    private TextView downloadProgressTv;
    private DownloadApk vopDownloadApk;


    private void showDownloadVopProgressDialog() {
        // A fresh progress dialog is built each time, and the handler updates whichever one was
        // built last.
        downloadProgressDialog = new Dialog(mContext, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View DownloadProgressViews = inflater.inflate(
                R.layout.dialog_upgrade_progress_layout, null);
        Button close = (Button) DownloadProgressViews.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The worker sends no dismiss message after a cancel, so the dialog is dismissed
                // here.
                vopDownloadApk.isCanceled = true;
                downloadProgressDialog.dismiss();
            }
        });
        TextView titleTx = (TextView) DownloadProgressViews
                .findViewById(R.id.title);
        titleTx.setText(R.string.upgrade_download);
        downloadProgressBar = (ProgressBar) DownloadProgressViews
                .findViewById(R.id.upgrade_progressbar);
        downloadProgressTv = (TextView) DownloadProgressViews
                .findViewById(R.id.upgrade_progress_tv);
        downloadProgressTv.setText("");
        downloadProgressDialog.setCanceledOnTouchOutside(false);
        downloadProgressDialog.setCancelable(false);
        if (downloadProgressDialog != null
                && !downloadProgressDialog.isShowing()) {
            downloadProgressDialog.show();
            // The inflated view is put on the window after show(), so it becomes the dialog's
            // content.
            downloadProgressDialog.getWindow().setContentView(
                    DownloadProgressViews);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this dialog, so the
     * worker's messages update views on that thread.
     */
    private Handler downloadVopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DownloadApk.MSG_TYPE_SET_PROGRESS:
                    // The byte counts become a percent in float; for example 512000 of 1024000
                    // gives 0.5 times 100, so the bar shows 50 and the text "50%".
                    int progress = (int) (((float) msg.arg1) / ((float) msg.arg2) * 100.0f);
                    downloadProgressBar.setProgress(progress);
                    String apk = progress + "%";
                    downloadProgressTv.setText(apk);
                    break;
                case DownloadApk.MSG_TYPE_DISMISS_DIALOG:
                    // This message also arrives after the install message, so on success the
                    // progress dialog closes once the installer has been started.
                    downloadProgressDialog.dismiss();
                    break;
                case DownloadApk.MSG_TYPE_INSTALL_APK:
                    File file = (File) msg.obj;
                    installApk(file);
                    break;
                default:
                    break;
            }
        }
    };

    private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets startActivity work even when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The installer gets the Uri ShareUtil hands on (the app's FileProvider from API 24) and
        // the right to read it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(ShareUtil.shareUri(mContext, file),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}

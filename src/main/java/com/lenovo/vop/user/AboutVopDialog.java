/*
 * Shows the installed version in the about text and runs an upgrade check from its button. A click
 * opens a progress dialog and starts UpgradeUtils.checkUpgrade with checkNewVersionHandler as the
 * callback. When the result message arrives, the handler closes the progress dialog. It then shows
 * an upgrade confirmation for results 1 and 2, an "already newest" prompt for 0, and a failure
 * prompt for anything else.
 */
package com.lenovo.vop.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.cloud.CloudProgressDialog;
import com.lenovo.vop.ui.AlertVopDialog;
import com.lenovo.vop.ui.VOPDialog;
import com.lenovo.vop.upgrade.UpgradeConfirmDialog;
import com.lenovo.vop.upgrade.UpgradeUtils;
import com.lenovo.vop.upgrade.VersionInfo;

/**
 * 关于
 */
public class AboutVopDialog extends VOPDialog {


    private CloudProgressDialog mProgressDialog;
    private UpgradeUtils upgradeUtils;
    private Context mContext;

    public AboutVopDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_abount_vop);
        mContext = context;
        TextView abountVop = (TextView) findViewById(R.id.about_version_text);
        String aboutTmp =
                getContext().getResources().getString(
                        R.string.user_center_about_version);

        // Stays empty if the package lookup fails, so the about text is still formatted.
        String currentVersion = "";
        try {
            PackageInfo packageInfo = this
                    .getContext()
                    .getPackageManager()
                    .getPackageInfo(
                            this.getContext().getPackageName(), 0);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The about string resource is used as a format pattern and must contain a placeholder for
        // the version name.
        String aboutBody = String.format(aboutTmp, currentVersion);
        abountVop.setText(aboutBody);

        setTitle(R.string.user_center_about);

        Button checkVersionBtn = (Button) findViewById(R.id.check_version_btn);
        checkVersionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new progress dialog and a new UpgradeUtils are created on every click; only
                // the latest progress dialog is referenced for closing.
                mProgressDialog = new CloudProgressDialog(mContext);
                mProgressDialog.showProgressDialog(mContext.getString(R.string.wait_title), mContext.getString(R.string.upgrade_checking_version));

                // checkNewVersionHandler is a field initialiser, so it is already set when this
                // listener runs after construction.
                upgradeUtils = new UpgradeUtils(context, checkNewVersionHandler);
                upgradeUtils.checkUpgrade();
            }
        });

    }

    private Handler checkNewVersionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closed for any incoming message before the result is examined.
            mProgressDialog.closeProgressDialog();
            switch (msg.what) {
                case UpgradeUtils.MSG_TYPE_CHECK_VERSION_FINISHED:
                    int result = msg.arg1;
                    // Results 1 and 2 are handled alike here, so a version announced before is
                    // offered again.
                    if (result == 1 || result == 2) {
                        VersionInfo versionInfo=(VersionInfo) msg.obj;
                        showUpgradeConfirmDialog(versionInfo);
                    } else if (result == 0) {
                        showMessage(mContext.getString(R.string.upgrade_current_already_newest));
                    } else {
                        showMessage(mContext.getString(R.string.upgrade_get_version_failed));
                    }
                    break;
            }
        }
    };

    /**
     * 显示升级提示
     * @param mStoreVersionInfo
     */
    private void showUpgradeConfirmDialog(VersionInfo mStoreVersionInfo) {
        // The confirmation appears only when the download URL starts with "http"; otherwise
        // nothing is shown, and the progress dialog has already been closed.
        if(mStoreVersionInfo.getDownloadUrl()!=null && mStoreVersionInfo.getDownloadUrl().startsWith("http")) {
            String updateReadMe ="发现新版本"+mStoreVersionInfo.getVersion()+"，更新内容如下"+ "，是否更新？" + "\n\n" + mStoreVersionInfo.getVersionBrief();
            UpgradeConfirmDialog dialog2alert =new UpgradeConfirmDialog(mContext,updateReadMe, mStoreVersionInfo);
            dialog2alert.show();
        }
    }

    private void showMessage(String msg) {
        AlertVopDialog.Builder builder = new AlertVopDialog.Builder(mContext);
        AlertVopDialog deleteDialog = builder.setContent(msg)
                .build();
        deleteDialog.setTitle(R.string.prompt);
        // A null listener on the positive button leaves the dialog's own dismissal as the only
        // action.
        deleteDialog.setPositiveListener(R.string.ok, null);
        deleteDialog.show();
    }
}

/*
 * Manages one VOPDialog at a time for a Context and reuses it while the same layout id is asked
 * for. mResId holds the layout last set; a different id dismisses the current dialog and builds a
 * new one. Wait dialogs put a message in R.id.show_tv and report close presses to the listener as
 * (false, requestCode). Quit dialogs wire quit_yes_btn and quit_no_btn: yes either finishes the
 * Context as an Activity or reports (true, 1), and no reports (false, 1).
 */
package com.lenovo.vop.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.vop.R;

public class WaitAndErrorDialogHelper {
    private Context mContext;
    private VOPDialog mVopDialog;
    //根据View的value不同来区分View是否显示过
    private int mResId;

    public interface OnWatiDailogListener {
        void setOnWatiDailogListener(boolean quite, int requestCode);
    }

    private OnWatiDailogListener mDailogListener;

    public void setDailogListener(OnWatiDailogListener dailogListener) {
        mDailogListener = dailogListener;
    }

    /**
     * @param mainPageContext mainPageContext需要拿到呈现此界面的Activity
     */
    public WaitAndErrorDialogHelper(Context mainPageContext) {
        mContext = mainPageContext;
        // No content view is set and mResId stays 0, so the first show call with a real layout id
        // replaces this dialog.
        mVopDialog = new VOPDialog(mContext);
    }

    public WaitAndErrorDialogHelper(Context mainPageContext, int resId) {
        mContext = mainPageContext;
        mVopDialog = new VOPDialog(mContext);
        // Sets quit_dialog_layout whatever resId is passed and leaves mResId at 0, so a later show
        // call with any nonzero id builds a new dialog.
        mVopDialog.setContentView(R.layout.quit_dialog_layout);
    }

    /**
     * 显示等待为题的DailogeView
     *
     * @param resId       对话框View的ID,由系统分配
     * @param dialogTitle 对话框主题Title ID
     * @param message     对话框显示的信息 ID
     */
    public void showWaitDailog(int resId, final int dialogTitle, int message, final int requestCode) {
        // Resolves the message string resource and hands off to the String overload.
        showWaitDailog(resId, dialogTitle, mContext.getString(message), requestCode);
    }

    public void showWaitDailog(int resId, final int dialogTitle, String message, final int requestCode) {
        // With the same layout id the current dialog is kept, and only its title, message and
        // close listener are refreshed.
        if (resId != mResId) {
            onDismissDialog();
            mVopDialog = new VOPDialog(mContext);
            mVopDialog.setContentView(resId);
            mResId = resId;
        }
        mVopDialog.setTitle(dialogTitle);
        mVopDialog.setCanceledOnTouchOutside(false);
        // The layout passed as resId must contain a TextView with id show_tv.
        TextView show_msg = (TextView) mVopDialog.findViewById(R.id.show_tv);
        show_msg.setText(message);
        // Show is skipped when the dialog is already up, so repeated calls only update its text.
        if (mVopDialog != null && !mVopDialog.isShowing()) {
            mVopDialog.show();
        }

        // The close listener is replaced on every call, so a close press reports the requestCode
        // of the latest call.
        mVopDialog.setOnCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDailogListener != null) {
                    mDailogListener.setOnWatiDailogListener(false, requestCode);
                }
            }
        });

    }

    /**
     * Same steps as the overload above, with the title given as a String rather than a resource
     * id.
     */
    public void showWaitDailog(int resId, String dialogTitle, String message, final int requestCode) {
        if (resId != mResId) {
            onDismissDialog();
            mVopDialog = new VOPDialog(mContext);
            mVopDialog.setContentView(resId);
            mResId = resId;
        }
        mVopDialog.setTitle(dialogTitle);
        mVopDialog.setCanceledOnTouchOutside(false);
        TextView show_msg = (TextView) mVopDialog.findViewById(R.id.show_tv);
        show_msg.setText(message);
        if (mVopDialog != null && !mVopDialog.isShowing()) {
            mVopDialog.show();
        }

        mVopDialog.setOnCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDailogListener != null) {
                    mDailogListener.setOnWatiDailogListener(false, requestCode);
                }
            }
        });

    }

    /**
     * 表示提示用户退出的弹出窗口样式
     */
    public void showQiteDialog() {
        // This variant always builds a new dialog, and records its layout so a later call with
        // that id reuses it.
        onDismissDialog();
        mVopDialog = new VOPDialog(mContext);
        mVopDialog.setContentView(R.layout.quit_dialog_have_layout);
        mResId = R.layout.quit_dialog_have_layout;
        Button bottonYes = (Button) mVopDialog
                .findViewById(R.id.quit_yes_btn);
        bottonYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDismissDialog();
                // The cast needs the helper to have been created with an Activity, as the
                // constructor doc asks.
                Activity mActivity = (Activity) mContext;
                mActivity.finish();
            }
        });
        Button bottonNo = (Button) mVopDialog.findViewById(R.id.quit_no_btn);
        bottonNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDismissDialog();
                if (mDailogListener != null) {
                    // The request code reported here is always 1.
                    mDailogListener.setOnWatiDailogListener(false, 1);
                }
            }
        });
        if (mVopDialog != null && !mVopDialog.isShowing()) {
            mVopDialog.show();
        }
    }

    /**
     * 表示提示用户退出的弹出窗口样式
     */
    public void showQiteDialog(int resId, final int titleID) {
        // Reuses the dialog when resId matches; the button listeners set below then replace the
        // earlier ones, so they use the current titleID.
        if (resId != mResId) {
            onDismissDialog();
            mVopDialog = new VOPDialog(mContext);
            mVopDialog.setContentView(resId);
            mResId = resId;
        }

        mVopDialog.setTitle(titleID);

        Button bottonYes = (Button) mVopDialog
                .findViewById(R.id.quit_yes_btn);
        bottonYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDismissDialog();
                // The title decides what yes does: with R.string.prompt the Activity finishes, and
                // with any other title the listener gets (true, 1).
                if (titleID == R.string.prompt) {
                    Activity mActivity = (Activity) mContext;
                    mActivity.finish();
                } else {
                    if (mDailogListener != null) {
                        mDailogListener.setOnWatiDailogListener(true, 1);
                    }
                }
            }
        });
        Button bottonNo = (Button) mVopDialog.findViewById(R.id.quit_no_btn);
        bottonNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDismissDialog();
                if (mDailogListener != null) {
                    mDailogListener.setOnWatiDailogListener(false, 1);
                }
            }
        });
        if (mVopDialog != null && !mVopDialog.isShowing()) {
            mVopDialog.show();
        }
    }

    /**
     * 对话框隐藏
     */
    public void onDismissDialog() {
        // Only dismisses; the instance and mResId are kept, so a later call with the same layout
        // id shows this dialog again.
        if (mVopDialog != null) {
            mVopDialog.dismiss();
        }
    }

    public VOPDialog getVopDialog() {
        return mVopDialog;
    }
}

/*
 * Manages a separate inner VOPDialog that shows a progress message. The inner dialog is built on
 * the first showProgressDialog call, cannot be cancelled and has no close button. Later calls only
 * change its text. Building and updating go through runOnUiThread, so the context must be an
 * Activity. closeProgressDialog cancels the inner dialog and drops it so the next show builds a
 * fresh one. isShowing reports the inner dialog, not this one.
 */
package com.lenovo.vop.cloud;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.ui.VOPDialog;

public class CloudProgressDialog extends VOPDialog {
    private Context mContext;
    private TextView tvMessage;
    private View vMessage;
    private VOPDialog progressDialog;

    public CloudProgressDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    private void prepareDialog(String title) {
        vMessage = LayoutInflater.from(mContext).inflate(R.layout.set_wifi_dialog_tc, null);
        ViewGroup parent = (ViewGroup) vMessage.getParent();
        if (parent != null) {
            parent.removeView(vMessage);
        }
        tvMessage = (TextView) vMessage.findViewById(R.id.tv_message);
        if (vMessage != null) {
            ViewParent vp = vMessage.getParent();
            if (vp != null && vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(vMessage);
            }
        }
        // The title is set only here, when the inner dialog is first created.
        progressDialog = new VOPDialog(mContext);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(title);
        progressDialog.setContentView(vMessage);
        progressDialog.hiddenClose();
        progressDialog.show();
    }

    public void showProgressDialog(final String title, final String msg) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // A title given on later calls is ignored until the dialog has been closed and
                // rebuilt.
                if (progressDialog == null) {
                    prepareDialog(title);
                }
                tvMessage.setText(msg);
            }
        });
    }

    @Override
    public boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void closeProgressDialog() {
        // Only a showing dialog is cancelled and cleared; one that exists but is hidden stays
        // referenced and will be reused.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}

/*
 * Shows an inline panel for the printer's sleep timeout in minutes, kept between 1 and POWER_MAX.
 * Opening the panel asks the printer for its current value and writes it into the minute field.
 * The minus and plus buttons step that field and clamp it at both ends. The start button first
 * passes the fragment's admin password check, then sends the field's value to the printer, and the
 * reply lands in the shared callback. Every printer reply is posted to rootView, so the field and
 * toasts are only touched on the UI thread.
 */
package com.lenovo.vop.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lenovo.vop.R;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.ISettingCallback;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.widget.LimitEditText;

public class SavePowerController extends SettingController implements View.OnClickListener {
    /**
     * Upper bound of the minute field: the plus button clamps to it, and it is handed to the field
     * as its maximum.
     */
    public static final int POWER_MAX = 30;
    private WaitAndErrorDialogHelper mDialogHelper;

    /**
     * mContext must be assigned before bindView, because bindView builds the dialog helper from
     * it. The panel layout is inflated without a parent and is attached only later by showSetting.
     */
    public SavePowerController(Context context, SettingFragment fragment) {
        super(context, fragment);
        mContext = context;
        bindView(LayoutInflater.from(mContext).inflate(R.layout.setting_savepower_layout,
                null));
    }

    private Button mStartBtn;// 开始使用按钮
    private LimitEditText mMinuteEdit;
    private Context mContext;

    @Override
    public void bindView(View bingView) {
        super.bindView(bingView);
        mDialogHelper = new WaitAndErrorDialogHelper(mContext);
        bingView.findViewById(R.id.setting_pop_title).setOnClickListener(this);
        // 开始使用按钮
        mStartBtn = (Button) bingView.findViewById(R.id.setting_savepower_use_btn);

        // 分钟数步进按钮
        bingView.findViewById(R.id.setting_sevepower_minus).setOnClickListener(this);
        bingView.findViewById(R.id.setting_sevepower_plus).setOnClickListener(this);
        // 分钟数输入框
        mMinuteEdit = (LimitEditText) bingView.findViewById(R.id.setting_savepower_edit);
        // The lower limit of 1 matches the floor that the minus button clamps to.
        mMinuteEdit.setMaxMinLimit(POWER_MAX, 1);
        mStartBtn.setOnClickListener(this);
    }

    @Override
    public void showSetting(View anchor) {
        super.showSetting(anchor);
        // 设置默认值
        ABCPrinter.getInst().getSettings().getSleepPowerVlaue(new ISettingCallback() {

            @Override
            public void onSuccess(Object response) {
                if (mContext == null) {
                    return;
                }
                rootView.post(new Runnable() {
                    @Override
                    public void run() {

                        // The response is cast to Integer, so the fetch must deliver an Integer.
                        // onError leaves the field unchanged.
                        int val = (Integer) response;
                        mMinuteEdit.setText(String.valueOf(val));
                    }
                });
            }

            @Override
            public void onError(int statusCode) {
            }
        });
    }

    /**
     * Shared by every save request. A non-null response is written back into the field. A null
     * response counts as a completed save, which closes the panel and toasts success. Errors only
     * toast failure and leave the panel open.
     */
    ISettingCallback callback = new ISettingCallback() {
        @Override
        public void onSuccess(final Object response) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (response != null) {
                        mMinuteEdit.setText(String.valueOf(response));
                    } else {
                        dismissSetting();
                        ToastUtils.showShort(mContext, R.string.setting_success);
                    }
                }
            });

        }

        @Override
        public void onError(int errorCode) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort(mContext, R.string.setting_failed);
                }
            });

        }
    };

    /**
     * Every button, including the title that closes the panel, first needs the field to pass its
     * limit check. Otherwise the field shows its error and nothing else happens. val is parsed
     * only after that check.
     */
    @Override
    public void onClick(View v) {
        if (!mMinuteEdit.checkLimit()) {
            mMinuteEdit.showError();
            return;
        }
        int val = Integer.parseInt(mMinuteEdit.getText().toString());
        switch (v.getId()) {
            case R.id.setting_pop_title:
                dismissSetting();
                break;
            case R.id.setting_savepower_use_btn:
                settingFragment.checkAminPassword(new SettingFragment.OnPasswordListener() {
                    @Override
                    public void onResult(int returnCode, String passwd) {
                        if (returnCode == SettingFragment.OnPasswordListener.RESULT_CANCELED) {
                            return;
                        }
                        if (returnCode == SettingFragment.OnPasswordListener.RESULT_FAILED) {
                            showErrorDialog(R.string.check_password_error, 0);
                            return;
                        }

                        // Reads the field at the moment the password check returns, not the val
                        // taken at click time.
                        ABCPrinter.getInst().getSettings()
                                .setSleepPowerVlaue(
                                        Integer.parseInt(mMinuteEdit.getText().toString()),
                                        callback);
                    }
                });
                break;
            case R.id.setting_sevepower_minus:
                // Clamps at the floor. With val 1 the field is reset to "1" and the range error is
                // shown; with val 5 it becomes 4.
                if (val <= 1) {
                    mMinuteEdit.setText("1");
                    showErrorDialog(R.string.setting_sleep_round, 0);
                    return;
                }
                mMinuteEdit.setText(String.valueOf(val - 1));
                break;
            case R.id.setting_sevepower_plus:
                // Clamps at the ceiling. With val 30 the field stays at 30 and the range error
                // appears; with val 29 it becomes 30.
                if (val >= POWER_MAX) {
                    mMinuteEdit.setText(String.valueOf(POWER_MAX));
                    showErrorDialog(R.string.setting_sleep_round, 0);
                    return;
                }

                mMinuteEdit.setText(String.valueOf(val + 1));
                break;
        }
    }

    /**
     * show error dialog
     *
     * @param msgId message id
     * @param type dialog type
     */
    private void showErrorDialog(int msgId, int type) {
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, msgId, type);
    }
}

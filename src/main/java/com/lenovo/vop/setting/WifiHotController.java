/*
 * Lets the user view and change the printer's Wi-Fi hotspot. Showing the panel reads the current
 * access point into the name, password and on/off checkbox. Applying checks the name with
 * Utils.checkSSidMatch, asks the fragment for the admin password, then checks field lengths before
 * calling setWifiHotPoint. The read and the write both end in settingCallback, which fills the
 * fields and updates the fragment's mIsHotConnect flag. That flag also decides whether the
 * connected label is visible when the panel is built.
 */
package com.lenovo.vop.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.bean.Setting_APSetting;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.ISettingCallback;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.utils.Utils;

public class WifiHotController extends SettingController implements View.OnClickListener {

    private LinearLayout mTitleLayout;

    private TextView mConnectTitle;

    private CheckBox mWifiHotOpen;

    private Button mWifiStartBtn;

    private EditText mWifiHotName;

    private EditText mWifiHotPassword;

    private Context mContext;

    /**
     * The value sent to setWifiHotPoint: 6 while the checkbox is checked, 1 otherwise.
     */
    private int isEnableWifi;// 6 == enable, 1 == disable

    /**
     * Shows error dialogs and the wait dialog after a successful apply.
     */
    WaitAndErrorDialogHelper mDialogHelper;

    public WifiHotController(Context context, SettingFragment fragment) {
        super(context, fragment);
        mContext = context;
        // Inflated without a parent and bound immediately; unlike showSetting, this does not read
        // from the printer.
        View rootView = LayoutInflater.from(context).inflate(R.layout.setting_wifihot_layout, null);
        bindView(rootView);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        mDialogHelper = new WaitAndErrorDialogHelper(mContext);
        mTitleLayout = (LinearLayout) view.findViewById(R.id.setting_pop_title);
        mTitleLayout.setOnClickListener(this);
        mConnectTitle = (TextView) view.findViewById(R.id.wifi_connect_tv);
        mWifiHotOpen = (CheckBox) view.findViewById(R.id.setting_wifihot_open);
        mWifiStartBtn = (Button) view.findViewById(R.id.setting_wifihot_use_btn);
        mWifiHotName = (EditText) view.findViewById(R.id.setting_wifihot_name);
        mWifiHotPassword = (EditText) view.findViewById(R.id.setting_wifihot_password);
        mWifiStartBtn.setOnClickListener(this);

        // Keeps isEnableWifi in step with the checkbox, including changes made by
        // settingCallback's setChecked.
        mWifiHotOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isEnableWifi = 6;
                } else {
                    isEnableWifi = 1;
                }
            }
        });
        // Seeded here because the listener fires only on later changes, not for the checkbox's
        // starting state.
        isEnableWifi = mWifiHotOpen.isChecked() ? 6 : 1;
        // Uses the flag on the fragment, so the label state carries over from earlier reads until
        // settingCallback updates it.
        if (settingFragment.mIsHotConnect) {
            mConnectTitle.setVisibility(View.VISIBLE);
        } else {
            mConnectTitle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_pop_title:
                dismissSetting();
                break;
            case R.id.setting_wifihot_use_btn:
                // The name format is checked before the password prompt, so a bad name never asks
                // for the password.
                if (!Utils.checkSSidMatch(mWifiHotName.getText().toString())) {
                    showErrorDialog(R.string.setting_wifi_hot_name_error_msg, 0);
                    return;
                }
                settingFragment.checkAminPassword(new SettingFragment.OnPasswordListener() {
                    @Override
                    public void onResult(int result, String errMsg) {
                        // A failed password gives a toast here; a cancelled prompt or any other
                        // result does nothing.
                        if (result == SettingFragment.OnPasswordListener.RESULT_FAILED) {
                            ToastUtils.showShort(mContext, R.string.check_password_error);
                            return;
                        } else if (result == SettingFragment.OnPasswordListener.RESULT_OK) {
                            if (TextUtils.isEmpty(mWifiHotName.getText().toString()) || TextUtils.isEmpty(mWifiHotPassword.getText().toString())) {
                                showErrorDialog(R.string.wifi_hot_check_toast, 0);
                                return;
                            }
                            final String ssid = mWifiHotName.getText().toString();
                            final String password = mWifiHotPassword.getText().toString();

                            // Length checks run in order: password 8..64 characters, then name
                            // 1..32. For example, a 7-character password stops here even when the
                            // name is valid.
                            if (password.length() < 8 || password.length() > 64) {
                                showErrorDialog(R.string.setting_wifi_hot_pas_toast, 0);
                                return;
                            }

                            if (ssid.length() < 1 || ssid.length() > 32) {
                                showErrorDialog(R.string.setting_wifi_hot_ssid_toast, 0);
                                return;
                            }

                            // Forwards both outcomes to settingCallback so reads and writes share
                            // one handler. On success it also shows the wait dialog on the
                            // activity's UI thread, skipped when getActivity returns null because
                            // the fragment is no longer attached.
                            ABCPrinter.getInst().getSettings().setWifiHotPoint(isEnableWifi, ssid, password, new ISettingCallback() {

                                @Override
                                public void onSuccess(Object msg) {
                                    settingCallback.onSuccess(msg);
                                    if (settingFragment.getActivity() != null) {
                                        settingFragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mDialogHelper.showWaitDailog(R.layout.dialog_setting_wifi_layout, R.string.setting_wifi_success_title, R.string.setting_wifi_enable_toast, 1);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(int error) {
                                    settingCallback.onError(error);
                                }
                            });
                            // Runs right after the request is issued, without waiting for its
                            // result. The cleared fields are refilled from the printer on the next
                            // showSetting.
                            dismissSetting();
                            mWifiHotName.setText("");
                            mWifiHotPassword.setText("");
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Reads the access point again each time the panel is shown.
     */
    @Override
    public void showSetting(View container) {
        super.showSetting(container);
        ABCPrinter.getInst().getSettings().getABCPrinterAP(settingCallback);
    }

    /**
     * A non-null message is treated as a Setting_APSetting and loaded into the fields, checkbox,
     * label and fragment flag. A null message means a write finished, so the panel closes with a
     * success toast.
     */
    ISettingCallback settingCallback = new ISettingCallback() {
        @Override
        public void onSuccess(final Object msg) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (msg != null && mContext != null) {
                        Setting_APSetting setting = (Setting_APSetting) msg;
                        boolean hotPointOpen = setting.isOpen;
                        mWifiHotName.setText(((Setting_APSetting) msg).ssid);
                        mWifiHotPassword.setText(((Setting_APSetting) msg).password);
                        mWifiHotOpen.setChecked(hotPointOpen);
                            mConnectTitle.setVisibility(hotPointOpen ? View.VISIBLE : View.INVISIBLE);
                        settingFragment.mIsHotConnect = hotPointOpen;
                    } else {
                        dismissSetting();
                        ToastUtils.showShort(mContext, R.string.setting_success);
                    }
                }
            });
        }

        @Override
        public void onError(int error) {
            // Any error hides the connected label and clears the fragment flag. The failure dialog
            // is shown for every code except -11.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    mConnectTitle.setVisibility(View.INVISIBLE);
                    settingFragment.mIsHotConnect = false;
                    if (error != -11) {
                        showErrorDialog(R.string.setting_failed, 0);
                    }
                }
            });
        }
    };

    /**
     * Error dialog with the standard error title; tag 0 is passed through to the dialog helper.
     */
    private void showErrorDialog(int msg, int tag) {
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, msg, tag);
    }

}

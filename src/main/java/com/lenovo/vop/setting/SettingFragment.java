/*
 * Hosts the printer settings screen. Each row opens a lazily built SettingController panel over
 * itself, and only one panel is tracked as current. Two flags, whether the printer's Wi-Fi is
 * connected and whether its access point is on, are filled by async printer callbacks and state
 * changes and mirrored in two title labels. Changes go through checkAminPassword, which keeps the
 * entered admin password until the screen hides or a check fails, and re-prompts until the printer
 * accepts it or the dialog is closed. Touch and back events go to the open panel first.
 */
package com.lenovo.vop.setting;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.vop.R;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.bean.Setting_APSetting;
import com.lenovo.vop.bean.Setting_WIFI;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.IPrinterChangedCallback;
import com.lenovo.vop.printer.ISettingCallback;
import com.lenovo.vop.printer.PrinterState;
import com.lenovo.vop.ui.VOPDialog;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.wificonnector.WifiConnUtils;

/**
 * 打印设置界面
 */
public class SettingFragment extends VOPFragment implements View.OnClickListener {
    private LinearLayout mWifiView;
    private LinearLayout mWifiHotView;
    /**
     * Set from the access point reply's isOpen; cleared on error, on a null reply or when the
     * printer goes offline.
     */
    boolean mIsHotConnect;
    /**
     * True when the printer reports a Wi-Fi setting, with the exception handled in wifiCallback.
     * Cleared on error, on a null reply or when the printer goes offline.
     */
    boolean mIsConnect;
    TextView mConnectTitle;
    private TextView mHotTitle;
    ScrollView mScrollView;
    /**
     * Remembers that the last state was OFFLINE, so the next non-offline state triggers one fresh
     * Wi-Fi and access point query.
     */
    boolean isOffline;
    /**
     * The panel shown last. It is dismissed before another row opens a panel, and back and touch
     * handling consult it.
     */
    SettingController mCurrentController;
    WifiController mWifiController;
    WifiHotController mWifiHotController;
    NetSettingController mNetController;
    SavePowerController mSavePowerController;
    PasswordController mPasswordController;
    UserSettingController mUserController;
    AboutController mAboutController;
    /**
     * 仅仅显示about界面
     */
    public static final String EXTRA_ABOUT_ONLY = "extra_about_only";
    /**
     * Read from the arguments in initView. When true, only the about row is clickable, and back
     * and touch go straight to the base class.
     */
    boolean isAboutOnly = false;

    /**
     * A null reply means not connected, and any other reply counts as connected. The exception is
     * when the reported name equals the literal below: then it counts only if this phone's current
     * SSID, normalized by WifiConnUtils, equals that name.
     */
    ISettingCallback wifiCallback = new ISettingCallback() {

        @Override
        public void onSuccess(Object response) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (response == null) {
                        mIsConnect = false;

                    } else {
                        mIsConnect = true;
                        Setting_WIFI cloud = (Setting_WIFI) response;

                        if (cloud.name.equals("Lenovo_device")) {
                            mIsConnect = false;
                            // 判断是否已连接到当前wifi
                            WifiManager wifiManager = (WifiManager) getActivity()
                                    .getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            if (wifiInfo != null) {
                                String ssid = WifiConnUtils.standardSSIDName(wifiInfo.getSSID());
                                if (cloud.name.equals(ssid)) {
                                    mIsConnect = true;
                                }
                            }
                        }
                    }
                    if (mIsConnect) {
                        if (mConnectTitle != null) {
                            mConnectTitle.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mConnectTitle != null) {
                            mConnectTitle.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });

        }

        @Override
        public void onError(int statusCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 设置wifi title无效
                    mIsConnect = false;
                    if (mConnectTitle != null) {
                        mConnectTitle.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    };

    /**
     * Queries the printer's access point. The label and mIsHotConnect follow
     * Setting_APSetting.isOpen, and a null reply or an error turns both off.
     */
    ISettingCallback settingCallback = new ISettingCallback() {

        @Override
        public void onSuccess(Object response) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (response != null) {
                        Setting_APSetting hotInfo = (Setting_APSetting) response;
                        mIsHotConnect = hotInfo.isOpen;
                        if (mHotTitle != null) {
                            mHotTitle.setVisibility(mIsHotConnect ? View.VISIBLE : View.INVISIBLE);
                        }
                    } else {
                        if (mHotTitle != null) {
                            mHotTitle.setVisibility(View.INVISIBLE);
                        }
                        mIsHotConnect = false;
                    }
                }
            });

        }

        @Override
        public void onError(int statusCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 设置wifi热点 title无效
                    if (mHotTitle != null) {
                        mHotTitle.setVisibility(View.INVISIBLE);
                    }
                    mIsHotConnect = false;
                }
            });
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy. OFFLINE clears both flags and labels. The
     * first non-offline state after that re-runs both queries; later non-offline states do
     * nothing, because isOffline is already false.
     */
    IPrinterChangedCallback stateCallback = new IPrinterChangedCallback() {

        @Override
        public void onStateChanged(final PrinterState state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state.state == PrinterState.State.OFFLINE) {
                        if (mHotTitle != null) {
                            mHotTitle.setVisibility(View.INVISIBLE);
                            // mConnectTitle is hidden under the mHotTitle null check; both labels
                            // are looked up together in initView.
                            mConnectTitle.setVisibility(View.INVISIBLE);
                        }
                        mIsHotConnect = false;
                        mIsConnect = false;
                        isOffline = true;
                    } else {
                        if (isOffline) {
                            isOffline = false;
                            ABCPrinter.getInst().getSettings()
                                    .getPrinterWiFiSetting(wifiCallback);
                            ABCPrinter.getInst().getSettings()
                                    .getABCPrinterAP(settingCallback);
                        }
                    }
                }
            });

        }

        // A different printer drops every cached panel, so the next row click builds fresh ones.
        // mCurrentController keeps its reference.
        @Override
        public void onPrinterChanged(PrintBean bean) {
            mWifiController = null;
            mWifiHotController = null;
            mNetController = null;
            mSavePowerController = null;
            mPasswordController = null;
            mUserController = null;
            mAboutController = null;
        }

        @Override
        public void onTonverChanged(int progress) {
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the flag that SettingController.isShowDailog reads, keyed by this class name plus
        // "password".
        SharePerUtils.SaveBooleanSp(getActivity(), SettingFragment.class.getName() + "password", true);
        ABCPrinter.getInst().registerStateListener(stateCallback);
        mDialogHelper = new WaitAndErrorDialogHelper(getActivity());
    }

    /**
     * The queries run only while the fragment is resumed. isOffline is seeded from the current
     * state, with a null state counted as online, so stateCallback can tell whether a later change
     * is a recovery.
     */
    @Override
    public void onShow() {
        super.onShow();
        showTabIconLayout();
        // 获取wifi状态,设置wifi文本
        if (isResumed()) {
            ABCPrinter.getInst().getSettings().getPrinterWiFiSetting(wifiCallback);
            ABCPrinter.getInst().getSettings().getABCPrinterAP(settingCallback);
            PrinterState state = ABCPrinter.getInst().getPrintState();
            if (state != null && state.state == PrinterState.State.OFFLINE) {
                isOffline = true;
            } else {
                isOffline = false;
            }
        }
    }

    /**
     * Failed checks are handled inside by re-prompting. The caller therefore hears back only with
     * RESULT_OK and the password, or with RESULT_CANCELED when the dialog is closed.
     */
    public void checkAminPassword(OnPasswordListener listener) {
        checkAminPassword(listener, false);
    }

    /**
     * 密码成功过了就不需要弹框了
     */
    String mPrintPassword;
    /**
     * Created on the first prompt and reused afterwards. Its close and OK listeners are replaced
     * on every prompt, so they report to the current listener.
     */
    VOPDialog mPasswordDialog;
    EditText mPasswordEditText;

    /**
     * With a cached password, the password is verified again without the success toast. If that
     * fails, the cache is dropped and this method calls itself with checkError true, which now
     * opens the dialog showing the red error text.
     */
    private void checkAminPassword(final OnPasswordListener listener,
            boolean checkError) {
        if (!TextUtils.isEmpty(mPrintPassword)) {
            realCheck(new OnPasswordListener() {
                @Override
                public void onResult(int returnCode, String passwd) {
                    if (returnCode != OnPasswordListener.RESULT_OK) {
                        mPrintPassword = null;
                        checkAminPassword(listener, true);
                        return;
                    }
                    if (listener != null) {
                        listener.onResult(returnCode, passwd);
                    }
                }
            }, false);
            return;
        }

        if (mPasswordDialog == null) {
            mPasswordDialog = new VOPDialog(getActivity());
            mPasswordDialog.setContentView(R.layout.setting_dialog_password);
            mPasswordEditText = (EditText) mPasswordDialog.findViewById(R.id.edit);
            mPasswordDialog.setTitle(R.string.setting_identity_auth);
            mPasswordDialog.setCanceledOnTouchOutside(false);
            mPasswordDialog.setCancelable(false);
        }
        // 显示提示错误信息
        TextView errorLabel = (TextView) mPasswordDialog.findViewById(R.id.error_label);
        if (checkError) {// 显示红色错误
            errorLabel.setText(R.string.check_password_error);
        } else {
            errorLabel.setText("");
        }

        // 关闭
        mPasswordDialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(mPasswordEditText.getWindowToken(), 0);
                mPasswordEditText.setText("");
                mPrintPassword = null;
                if (listener != null) {
                    listener.onResult(OnPasswordListener.RESULT_CANCELED, null);
                }
            }
        });
        // 确定按钮
        mPasswordDialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry shows an error and leaves the dialog open. Otherwise the dialog
                // closes, the field is cleared and the entry is checked with the success toast. A
                // wrong password reopens the dialog with the error line, repeating until the
                // password is accepted or the dialog is closed.
                mPrintPassword = mPasswordEditText.getText().toString();
                if (TextUtils.isEmpty(mPrintPassword)) {
                    showErrorDialog(R.string.setting_input_printer_password, 0);
                    return;
                }
                mPasswordDialog.dismiss();
                mPasswordEditText.setText("");
                hideSoftInput(mPasswordEditText.getWindowToken(), 0);
                realCheck(new OnPasswordListener() {
                    @Override
                    public void onResult(int returnCode, String passwd) {
                        if (returnCode != OnPasswordListener.RESULT_OK) {
                            mPrintPassword = null;
                            checkAminPassword(listener, true);
                            return;
                        }
                        if (listener != null) {
                            listener.onResult(returnCode, passwd);
                        }
                    }
                }, true);
            }
        });
        // Shown with focus and the soft keyboard on the password field. The dialog cannot be
        // cancelled by back or by an outside touch, so only OK or close end it.
        mPasswordDialog.show();
        mPasswordEditText.requestFocus();
        showSoftInput(mPasswordEditText, 0);
    }

    /**
     * Sends mPrintPassword to the printer, and replies are posted through mScrollView so listeners
     * run on the UI thread. Success passes RESULT_OK with the stored password and toasts only when
     * checkSuccess is true. An error clears the stored password first, then passes RESULT_FAILED
     * with null.
     */
    private void realCheck(final OnPasswordListener listener,
            final boolean checkSuccess) {
        ISettingCallback callback = new ISettingCallback() {

            @Override
            public void onSuccess(Object response) {
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (checkSuccess) {
                                Toast.makeText(
                                        getActivity(),
                                        R.string.id_success,
                                        Toast.LENGTH_SHORT).show();
                            }
                            listener.onResult(
                                    OnPasswordListener.RESULT_OK,
                                    mPrintPassword);
                        }
                    }
                });
            }

            @Override
            public void onError(int statusCode) {
                mPrintPassword = null;
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(
                                    OnPasswordListener.RESULT_FAILED, null);
                        }
                    }
                });
            }
        };

        ABCPrinter.getInst().getSettings().CheckPassWord(mPrintPassword, callback);
    }

    /**
     * Runs CheckPassWord for the stored password on a background thread, passing null as the
     * callback and returning nothing.
     */
    public class CheckPasswordTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ABCPrinter.getInst().getSettings().CheckPassWord(mPrintPassword, null);
            return null;
        }
    };

    public void clearAminPassword() {
        this.mPrintPassword = null;
    }

    /**
     * 界面隐藏时
     */
    @Override
    public void onHide() {
        // Forgetting the password here means the next change, after the screen comes back, prompts
        // again.
        super.onHide();
        mPrintPassword = null;
        if (mPasswordEditText != null) {
            mPasswordEditText.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ABCPrinter.getInst().unregisterStateListener(stateCallback);
    }

    /**
     * The inflated root is itself the ScrollView that panels scroll. In about-only mode the other
     * rows are hidden with GONE and get no click listener. At the end, the labels are synced to
     * the cached flags.
     */
    @Override
    protected void initView(View view) {
        mScrollView = (ScrollView) view;
        Bundle bundle = getArguments();
        isAboutOnly = bundle != null ? bundle.getBoolean(EXTRA_ABOUT_ONLY) : false;

        mWifiView = (LinearLayout) view.findViewById(R.id.setting_btn_wifi);
        mWifiHotView = (LinearLayout) view.findViewById(R.id.setting_btn_wifihot);
        mConnectTitle = (TextView) view.findViewById(R.id.wifi_connect_tv);
        mHotTitle = (TextView) view.findViewById(R.id.wifi_hot_connect_tv);
        view.findViewById(R.id.setting_btn_about).setOnClickListener(this);
        if (!isAboutOnly) {
            mWifiView.setOnClickListener(this);
            mWifiHotView.setOnClickListener(this);
            view.findViewById(R.id.setting_btn_network).setOnClickListener(this);
            view.findViewById(R.id.setting_btn_password).setOnClickListener(this);
            view.findViewById(R.id.setting_btn_savepower).setOnClickListener(this);
            view.findViewById(R.id.setting_btn_user).setOnClickListener(this);
        } else {
            mWifiView.setVisibility(View.GONE);
            mWifiHotView.setVisibility(View.GONE);
            view.findViewById(R.id.setting_btn_network).setVisibility(View.GONE);
            view.findViewById(R.id.setting_btn_password).setVisibility(View.GONE);
            view.findViewById(R.id.setting_btn_savepower).setVisibility(View.GONE);
            view.findViewById(R.id.setting_btn_user).setVisibility(View.GONE);
        }
        setWifiText();
    }

    /**
     * Does nothing before the fragment is attached. The Wi-Fi label is shown only when mIsConnect
     * is true and the printer is not OFFLINE; if mIsConnect is true but the printer is offline,
     * the label is left as it was. The hot label follows mIsHotConnect directly.
     */
    private void setWifiText() {
        if (!isAdded()) {
            return;

        }

        if (mIsConnect) {
            if (PrinterState.State.OFFLINE != ABCPrinter.getInst().getPrintState().state) {
                mConnectTitle.setVisibility(View.VISIBLE);
            }
        } else {
            mConnectTitle.setVisibility(View.INVISIBLE);
        }
        if (mIsHotConnect) {
            mHotTitle.setVisibility(View.VISIBLE);
        } else {
            mHotTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only 1 and 0 change the label; any other value leaves it as it is.
     */
    public void setWifiEnable(int enabled) {
        if (!isAdded()) {
            return;
        }
        if (enabled == 1) {
            mConnectTitle.setVisibility(View.VISIBLE);
        } else if (enabled == 0) {
            mConnectTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dismissing the current panel first detaches its view, so the same panel can be added again
     * when its own row is clicked twice. Each panel is built on first use and cached until
     * onPrinterChanged. The clicked row is the anchor the panel overlays.
     */
    @Override
    public void onClick(View v) {
        if (mCurrentController != null) {
            mCurrentController.dismissSetting();
        }
        switch (v.getId()) {
            case R.id.setting_btn_wifi:// wifi
                if (mWifiController == null) {
                    mWifiController = new WifiController(getActivity(), this);
                }
                mWifiController.showSetting(v);
                mCurrentController = mWifiController;
                setWifiText();
                break;
            case R.id.setting_btn_wifihot:// wifi热点
                if (mWifiHotController == null) {
                    mWifiHotController = new WifiHotController(getActivity(), this);
                }
                mWifiHotController.showSetting(v);
                mCurrentController = mWifiHotController;
                break;
            case R.id.setting_btn_network:// 网络
                if (mNetController == null) {
                    mNetController = new NetSettingController(getActivity(), this);
                }
                mNetController.showSetting(v);
                mCurrentController = mNetController;
                break;
            case R.id.setting_btn_savepower:// 省电
                if (mSavePowerController == null) {
                    mSavePowerController = new SavePowerController(getActivity(), this);
                }
                mSavePowerController.showSetting(v);
                mCurrentController = mSavePowerController;
                break;
            case R.id.setting_btn_password:// 密码
                if (mPasswordController == null) {
                    mPasswordController = new PasswordController(getActivity(), this);
                }
                mPasswordController.showSetting(v);
                mCurrentController = mPasswordController;
                break;
            case R.id.setting_btn_user: // 用户使用设置
                if (mUserController == null) {
                    mUserController = new UserSettingController(getActivity(), this);
                }
                mUserController.showSetting(v);
                mCurrentController = mUserController;
                break;
            case R.id.setting_btn_about: // 关于
                if (mAboutController == null) {
                    mAboutController = new AboutController(getActivity(), this);
                }
                mAboutController.showSetting(v);
                mCurrentController = mAboutController;
                break;
            default:
                break;
        }
    }

    /**
     * The labels are re-synced on every back press. Once any panel has been opened, back goes to
     * that controller alone. It closes a visible panel and returns true; when the panel is hidden
     * it returns false instead of falling through to the base class.
     */
    @Override
    public boolean onBackPressed() {
        setWifiText();
        if (isAboutOnly) {
            return super.onBackPressed();
        }
        if (mCurrentController != null) {
            return mCurrentController.onBackPressed();
        }
        return super.onBackPressed();
    }

    /**
     * The labels are re-synced on every touch. While a panel is visible, the controller decides
     * and the result is inverted: an outside press that closed the panel returns false, and every
     * other event returns true. The base class is not called in either case.
     */
    @Override
    /**
     * 处理setting界面对事件拦截
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        setWifiText();
        if (isAboutOnly) {
            return super.dispatchTouchEvent(ev);
        }

        if (mCurrentController != null && mCurrentController.isVisible()) {
            boolean skip = mCurrentController.onDispatchTouchEvent(ev);
            if (skip) {
                return false;
            } else {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 用于显示错误信息
     */
    private WaitAndErrorDialogHelper mDialogHelper;

    /**
     * show error dialog
     *
     * @param msgId message id
     * @param type dialog type
     */
    private void showErrorDialog(int msgId, int type) {
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, msgId, type);
    }

    @Override
    protected int getContentResId() {
        return R.layout.fragment_setting;
    }

    /**
     * Result codes from checkAminPassword; the password argument is set only with RESULT_OK.
     */
    public interface OnPasswordListener {
        int RESULT_CANCELED = -2;
        int RESULT_FAILED = -1;
        int RESULT_OK = 0;

        public void onResult(int returnCode, String passwd);
    }

    /**
     * Used by the controllers to scroll to their anchor on show and back to the top on dismiss.
     */
    public ScrollView getScrollView() {
        return mScrollView;
    }
}

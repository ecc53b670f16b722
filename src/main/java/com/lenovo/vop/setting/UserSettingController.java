/*
 * Drives the printer user-settings panel. It inflates its own layout, wires its buttons to
 * onClick, and loads the printer's current values into three bounded number fields and a checkbox.
 * Every printer read or write here goes through ABCPrinter's settings object and reports to the
 * single shared callback. That callback tells results apart by the message value and updates views
 * on the UI thread. Applying values and releasing an error first pass the fragment's admin
 * password check. Toner and drum resets need a yes in a confirm dialog before that check, and the
 * plus and minus buttons step the fields within the bounds the apply path enforces.
 */
package com.lenovo.vop.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lenovo.vop.R;
import com.lenovo.vop.bean.Setting_UserSetting;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.ISettingCallback;
import com.lenovo.vop.ui.AlertVopDialog;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.widget.LimitEditText;

/**
 * user setting
 */

public class UserSettingController extends SettingController implements View.OnClickListener {

    /**
     * Context used for toasts, dialogs and string resources; kept separately because the helpers
     * below need it.
     */
    private Context mContext;

    /**
     * Top offset field; its value is sent as leadingEdge and must stay within -6..6.
     */
    private LimitEditText mTopEdit;

    /**
     * Left offset field; its value is sent as sideToSide and must stay within -6..6.
     */
    private LimitEditText mLeftEdit;

    /**
     * Low humidity checkbox; checked maps to lowHumidityMode 1, unchecked to 0.
     */
    private CheckBox mLowCheckBox;

    /**
     * Shows both the error dialogs and the wait dialog after an error release. It is created at
     * the start of bindView so it exists before initDate can trigger a callback.
     */
    private WaitAndErrorDialogHelper mDialogHelper;


    /**
     * The layout is inflated without a parent, and bindView runs at once, which also starts the
     * first settings read.
     */
    public UserSettingController(Context context, SettingFragment settingFragment) {
        super(context, settingFragment);
        mContext = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.setting_usersetting_layout, null);
        bindView(rootView);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        mDialogHelper = new WaitAndErrorDialogHelper(mContext);
        view.findViewById(R.id.setting_pop_title).setOnClickListener(this);//close button
        view.findViewById(R.id.setting_user_use_btn).setOnClickListener(this);
        view.findViewById(R.id.setting_user_left_offset_minus).setOnClickListener(this);
        view.findViewById(R.id.setting_user_left_offset_plus).setOnClickListener(this);
        view.findViewById(R.id.setting_user_top_offset_minus).setOnClickListener(this);
        view.findViewById(R.id.setting_user_top_offset_plus).setOnClickListener(this);
        view.findViewById(R.id.setting_user_pic_concen_minus).setOnClickListener(this);
        view.findViewById(R.id.setting_user_pic_concen_plus).setOnClickListener(this);
        // For old model printers the whole reset block is hidden and its two buttons never get a
        // listener, so toner and drum resets cannot be reached there.
        View resetDrumToner = view.findViewById(R.id.setting_reset_drum_toner_layout);
        if (ABCPrinter.getInst().isOldModelPrinter()) {
            resetDrumToner.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.setting_reset_toner_btn).setOnClickListener(this);
            view.findViewById(R.id.setting_reset_drum_btn).setOnClickListener(this);
        }

        view.findViewById(R.id.setting_user_release_btn).setOnClickListener(this);

        // These limits match the bounds used by setLimited and by the step buttons in onClick;
        // change all of them together.
        mTopEdit = (LimitEditText) view.findViewById(R.id.setting_user_top_offset);
        mTopEdit.setMaxMinLimit(6, -6);
        mTopEdit.setUseLastValue(true);
        mLeftEdit = (LimitEditText) view.findViewById(R.id.setting_user_left_offset);
        mLeftEdit.setMaxMinLimit(6, -6);
        mLeftEdit.setUseLastValue(true);
        mPicEdit = (LimitEditText) view.findViewById(R.id.setting_user_pic_concen);
        mPicEdit.setMaxMinLimit(3, -3);
        mPicEdit.setUseLastValue(true);
        mLowCheckBox = (CheckBox) view.findViewById(R.id.setting_user_low_humidity);

        // Must come after the fields are bound, because the callback writes the fetched values
        // straight into mTopEdit, mLeftEdit, mPicEdit and mLowCheckBox.
        initDate();
    }

    /**
     * Compares the magnitude of the typed text against maxLimit, ignoring the sign. When it is too
     * large, it toasts and clamps while keeping the sign: with max 6, "-9" becomes "-6" and "9"
     * becomes "6". Empty text is left alone.
     */
    private void setLimited(EditText editText, Editable s, int maxLimit, int toastMsgId) {
        if (!TextUtils.isEmpty(s) && Integer.parseInt(getValue(s.toString())) > maxLimit) {
            ToastUtils.showShort(mContext, toastMsgId);
            if (s.toString().contains("-")) {
                editText.setText(String.valueOf(-maxLimit));
            } else {
                editText.setText(String.valueOf(maxLimit));
            }
        }
    }

    /**
     * Drops a leading minus by splitting on '-'. "-5" splits into ["", "5"] and returns "5". A
     * lone "-" splits into an empty array and returns "0". Text without a minus comes back
     * unchanged.
     */
    private String getValue(String source) {
        if (source.contains("-")) {
            String[] ss = source.split("\\-");
            if (ss.length == 0) {
                return "0";
            } else {
                return ss[1];
            }
        }
        return source;
    }

    /**
     * Starts the asynchronous read; the values arrive later in callback.onSuccess.
     */
    private void initDate() {
        ABCPrinter.getInst().getSettings().getUserSetting(callback);
    }

    /**
     * Empty text counts as 0. A value outside min..max is replaced by the nearest bound, an error
     * dialog names the allowed range, and false tells the caller to stop. For example, top "8"
     * with 6 and -6 becomes "6" and returns false; "4" returns true untouched.
     */
    private boolean setLimited(EditText editText, int maxLimit, int minLimit) {
        int value = TextUtils.isEmpty(editText.getText().toString()) ? 0 : Integer.parseInt(editText.getText().toString());
        if (value > maxLimit) {
            editText.setText(String.valueOf(maxLimit));
            showErrorDialog(String.format(mContext.getResources().getString(R.string.setting_user_limit), minLimit, maxLimit), 0);
            return false;
        } else if (value < minLimit) {
            editText.setText(String.valueOf(minLimit));
            showErrorDialog(String.format(mContext.getResources().getString(R.string.setting_user_limit), minLimit, maxLimit), 0);
            return false;
        }
        return true;
    }

    /**
     * Reads again on every show, so the fields reflect the printer rather than edits left from an
     * earlier visit.
     */
    @Override
    public void showSetting(View container) {
        super.showSetting(container);
        ABCPrinter.getInst().getSettings().getUserSetting(callback);
    }

    /**
     * Shared by every printer request in this class. In onSuccess, null means a write finished.
     * -1, -2 and -3 select the release, toner-reset and drum-reset messages. Any other value is
     * cast to Setting_UserSetting, so an unexpected type throws ClassCastException.
     */
    ISettingCallback callback = new ISettingCallback() {
        @Override
        public void onSuccess(Object msg) {
            // Posting to rootView puts the view changes on the UI thread's queue, whatever thread
            // invoked the callback.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (msg == null) {
                        dismissSetting();
                        ToastUtils.showShort(mContext, R.string.setting_success);
                    } else if (msg instanceof Integer && ((Integer) msg).intValue() == -1) {
                        dismissSetting();
                        mDialogHelper.showWaitDailog(R.layout.dialog_setting_wifi_layout, R.string.setting_user_success_title, R.string.setting_user_release_toast, 1);
                    } else if ((msg instanceof Integer) && (((Integer) msg).intValue() == -2)) {
                        dismissSetting();
                        showSimpleAlertDialog(R.string.setting_reset_toner_succeed);
                    } else if ((msg instanceof Integer) && (((Integer) msg).intValue() == -3)) {
                        dismissSetting();
                        showSimpleAlertDialog(R.string.setting_reset_drum_succeed);
                    } else {
                        // Kept so the next apply edits this fetched object in place instead of
                        // building a new one.
                        Setting_UserSetting setting = (Setting_UserSetting) msg;
                        mUserSetting = setting;
                        mTopEdit.setText(String.valueOf(setting.leadingEdge));
                        mLeftEdit.setText(String.valueOf(setting.sideToSide));
                        mPicEdit.setText(String.valueOf(setting.imageDensity));
                        // Only the value 1 counts as checked; any other value leaves the box
                        // unchecked.
                        mLowCheckBox.setChecked(setting.lowHumidityMode == 1);
                    }
                }
            });
        }

        @Override
        public void onError(final int error) {
            // The error code is not examined; every failure shows the same generic dialog.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(R.string.setting_failed, 0);
                }
            });
        }

    };
    /**
     * Image density field, bounded to -3..3 by the limits set in bindView and the checks in
     * onClick.
     */
    private LimitEditText mPicEdit;
    /**
     * Null until the first successful read; in that case applying falls back to a new
     * Setting_UserSetting.
     */
    private Setting_UserSetting mUserSetting;

    public static final int CONFRIM = 1;

    public static final int REMOVE = 2;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_pop_title:
                dismissSetting();
                break;
            case R.id.setting_user_use_btn:
            case R.id.setting_user_release_btn:
                // check admin password before applying
                final int id = view.getId();
                settingFragment.checkAminPassword(new SettingFragment.OnPasswordListener() {
                    @Override
                    public void onResult(int result, String errMsg) {
                        // Cancelling the password prompt does nothing and leaves the panel open.
                        if (result == SettingFragment.OnPasswordListener.RESULT_CANCELED) {

                        } else if (result == SettingFragment.OnPasswordListener.RESULT_FAILED) {
                            showErrorDialog(R.string.check_password_error, 0);
                        } else {
                            // Checks run in the order top, left, density, and the first
                            // out-of-range field aborts. No request is sent with a clamped value;
                            // the user sees the corrected number and must press apply again.
                            if (id == R.id.setting_user_use_btn) {//user setting
                                if (!setLimited(mTopEdit, 6, -6)) {
                                    return;
                                }
                                if (!setLimited(mLeftEdit, 6, -6)) {
                                    return;
                                }
                                if (!setLimited(mPicEdit, 3, -3)) {
                                    return;
                                }
                                // Fields left empty are sent as 0 through parseValue.
                                Setting_UserSetting setting = mUserSetting != null ? mUserSetting : new Setting_UserSetting();
                                setting.leadingEdge = parseValue(mTopEdit.getText().toString());
                                setting.sideToSide = parseValue(mLeftEdit.getText().toString());
                                setting.imageDensity = parseValue(mPicEdit.getText().toString());
                                setting.lowHumidityMode = mLowCheckBox.isChecked() ? 1 : 0;
                                ABCPrinter.getInst().getSettings().setUserSetting(setting, callback);
                            } else if (id == R.id.setting_reset_toner_btn) {
                                ABCPrinter.getInst().getSettings().userSettingResetToner(callback);
                            } else if (id == R.id.setting_reset_drum_btn) {
                                ABCPrinter.getInst().getSettings().userSettingResetDrum(callback);
                            } else if (id == R.id.setting_user_release_btn) {
                                ABCPrinter.getInst().getSettings().userSettingErrorRemov(callback);
                            }
                        }
                    }
                });
                break;
            case R.id.setting_user_left_offset_minus:
                // An empty field is first set to "0" so parseInt has a number. At the bound an
                // error dialog shows and the value stays, and the return leaves onClick. For
                // example, left at 6 with plus stays 6, while 3 with plus becomes 4.
                int lm = 0;
                if (TextUtils.isEmpty(mLeftEdit.getText().toString())) {
                    mLeftEdit.setText("0");
                }
                lm = Integer.parseInt(mLeftEdit.getText().toString());
                if (lm <= -6) {
                    showErrorDialog(R.string.setting_user_top_left_toast, 0);
                    return;
                }
                mLeftEdit.setText(String.valueOf(--lm));
                break;
            case R.id.setting_user_left_offset_plus:
                lm = 0;
                if (TextUtils.isEmpty(mLeftEdit.getText().toString())) {
                    mLeftEdit.setText("0");
                }
                lm = Integer.parseInt(mLeftEdit.getText().toString());
                if (lm >= 6) {
                    showErrorDialog(R.string.setting_user_top_left_toast, 0);
                    return;
                }
                mLeftEdit.setText(String.valueOf(++lm));
                break;
            // Same stepping rule for the top offset, bounded to -6..6.
            case R.id.setting_user_top_offset_minus:
                int tm = 0;
                if (TextUtils.isEmpty(mTopEdit.getText().toString())) {
                    mTopEdit.setText("0");
                }
                tm = Integer.parseInt(mTopEdit.getText().toString());
                if (tm <= -6) {
                    showErrorDialog(R.string.setting_user_top_left_toast, 0);
                    return;
                }
                mTopEdit.setText(String.valueOf(--tm));
                break;
            case R.id.setting_user_top_offset_plus:
                tm = 0;
                if (TextUtils.isEmpty(mTopEdit.getText().toString())) {
                    mTopEdit.setText("0");
                }
                tm = Integer.parseInt(mTopEdit.getText().toString());
                if (tm >= 6) {
                    showErrorDialog(R.string.setting_user_top_left_toast, 0);
                    return;
                }
                mTopEdit.setText(String.valueOf(++tm));
                break;
            // Same stepping rule for density, bounded to -3..3, with its own error message.
            case R.id.setting_user_pic_concen_minus:
                int pm = 0;
                if (TextUtils.isEmpty(mPicEdit.getText().toString())) {
                    mPicEdit.setText("0");
                }
                pm = Integer.parseInt(mPicEdit.getText().toString());
                if (pm <= -3) {
                    showErrorDialog(R.string.setting_user_pic_concent_toast, 0);
                    return;
                }
                mPicEdit.setText(String.valueOf(--pm));
                break;
            case R.id.setting_user_pic_concen_plus:
                pm = 0;
                if (TextUtils.isEmpty(mPicEdit.getText().toString())) {
                    mPicEdit.setText("0");
                }
                pm = Integer.parseInt(mPicEdit.getText().toString());
                if (pm >= 3) {
                    showErrorDialog(R.string.setting_user_pic_concent_toast, 0);
                    return;
                }
                mPicEdit.setText(String.valueOf(++pm));
                break;

            // Resets first ask for a yes in a confirm dialog; the admin password is asked for only
            // after that, in confirmDialogYesListener.
            case R.id.setting_reset_toner_btn:
                showSettingConfirmDialog(R.string.setting_reset_toner_confirm_msg, R.id.setting_reset_toner_btn);
                break;
            case R.id.setting_reset_drum_btn:
                showSettingConfirmDialog(R.string.setting_reset_drum_confirm_msg, R.id.setting_reset_drum_btn);
                break;
            default:
                break;
        }
    }

    /**
     * Empty text yields 0, the same treatment setLimited gives an empty field.
     */
    private int parseValue(String s) {
        int value = 0;
        if (!TextUtils.isEmpty(s))
            value = Integer.parseInt(s);
        return value;
    }

    /**
     * Error dialog with the standard error title; tag 0 is passed through to the dialog helper.
     */
    private void showErrorDialog(int msg, int tag) {
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, msg, tag);
    }

    private void showErrorDialog(String msg, int tag) {
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, msg, tag);
    }

    /**
     * The no button gets a null listener. The yes button hands the originating button id to
     * confirmDialogYesListener.
     */
    private void showSettingConfirmDialog(int msgId, final int id) {
        AlertVopDialog VopDialog = new AlertVopDialog.Builder(mContext).setContent(msgId).build();
        VopDialog.setTitle(R.string.prompt);
        VopDialog.setNegativeListener(R.string.no, null);
        VopDialog.setPositiveListener(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialogYesListener(id);
            }
        });
        VopDialog.show();
    }

    /**
     * Mirrors the branching in onClick's password listener. From this class it is reached only
     * through showSettingConfirmDialog, which passes the toner or drum reset ids.
     */
    private void confirmDialogYesListener(final int id) {
        settingFragment.checkAminPassword(new SettingFragment.OnPasswordListener() {
            @Override
            public void onResult(int result, String errMsg) {
                if (result == SettingFragment.OnPasswordListener.RESULT_CANCELED) {

                } else if (result == SettingFragment.OnPasswordListener.RESULT_FAILED) {
                    showErrorDialog(R.string.check_password_error, 0);
                } else {
                    if (id == R.id.setting_user_use_btn) {//user setting
                        if (!setLimited(mTopEdit, 6, -6)) {
                            return;
                        }
                        if (!setLimited(mLeftEdit, 6, -6)) {
                            return;
                        }
                        if (!setLimited(mPicEdit, 3, -3)) {
                            return;
                        }
                        Setting_UserSetting setting = mUserSetting != null ? mUserSetting : new Setting_UserSetting();
                        setting.leadingEdge = parseValue(mTopEdit.getText().toString());
                        setting.sideToSide = parseValue(mLeftEdit.getText().toString());
                        setting.imageDensity = parseValue(mPicEdit.getText().toString());
                        setting.lowHumidityMode = mLowCheckBox.isChecked() ? 1 : 0;
                        ABCPrinter.getInst().getSettings().setUserSetting(setting, callback);
                    } else if (id == R.id.setting_reset_toner_btn) {
                        ABCPrinter.getInst().getSettings().userSettingResetToner(callback);
                    } else if (id == R.id.setting_reset_drum_btn) {
                        ABCPrinter.getInst().getSettings().userSettingResetDrum(callback);
                    } else if (id == R.id.setting_user_release_btn) {
                        ABCPrinter.getInst().getSettings().userSettingErrorRemov(callback);
                    }
                }
            }
        });
    }
    /**
     * Single-button notice, used to report a finished toner or drum reset.
     */
    private void showSimpleAlertDialog(int msgId){
        AlertVopDialog VopDialog = new AlertVopDialog.Builder(mContext).setContent(msgId).build();
        VopDialog.setTitle(R.string.prompt);
        VopDialog.setPositiveListener(R.string.ok, null);
        VopDialog.show();
    }
}

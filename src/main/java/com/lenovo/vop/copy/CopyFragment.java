/*
 * Runs the copy screen. It reads a copy count and an ID-card toggle, checks the network, the
 * selected printer and its busy state, and writes the count into the shared MoreSettingCopy
 * singleton. It then asks ABCPrinter to start a copy, passing this fragment as the ICopyCallback.
 * Printer callbacks are posted to the UI thread, where they swap wait dialogs for animated
 * page-turn steps and back, and reset the ID-card toggle when a job ends. The settings object is
 * shared with the settings sub-page, and setIsCheck reconciles it with the checkbox whenever the
 * page is shown or resumed.
 */
package com.lenovo.vop.copy;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.lenovo.vop.R;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.bean.MoreSettingCopy;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.ICopyCallback;
import com.lenovo.vop.printer.PrinterState;
import com.lenovo.vop.printer.ui.PrinterView;
import com.lenovo.vop.ui.GifVopDialog;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.utils.Utils;
import com.lenovo.vop.widget.LimitEditText;

import java.util.ArrayList;
import java.util.List;

public class CopyFragment extends VOPFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        ICopyCallback {
    /**
     * Shared instance from MoreSettingCopy.getInst(), fetched again in initView, onShow and
     * onPrinterChanged. Every handler here changes its fields in place, and startCopy receives it
     * as it stands.
     */
    private MoreSettingCopy mSettingCopy;

    private WaitAndErrorDialogHelper mDialogHelper;
    private LimitEditText mCopyCountText;
    private CheckBox mVcardCheckbox;
    private ImageView mVcardImage;
    private Button mCopyBtn;

    PrinterView mPrinterView;
    /**
     * Set only in onReplaceNextPage. The first-step dialog built in onClick is held in a local, so
     * the success, error and complete callbacks dismiss this later dialog through this field.
     */
    GifVopDialog gifVopDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings page saves settings of its own: once it closes, this page shows again and
        // reads them, so a copy and the next persistence() do not use the older ones.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of zero means no child fragment is left on the back stack, so this page
                // is on screen again.
                if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                    onShow();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView(View contentView) {
        mCopyCountText = (LimitEditText) contentView.findViewById(R.id.copy_count_text);
        // Maximum comes first, then minimum, both taken from integer resources.
        mCopyCountText.setMaxMinLimit(getResources().getInteger(R.integer.copy_count_limit_max),
          getResources().getInteger(R.integer.copy_count_limit_min));
        mCopyCountText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A typed value of zero, such as "0" or "00", becomes "1" with the cursor at the
                // end. The setText re-enters this watcher, but "1" does not parse to 0, so it
                // stops there. Empty text is left alone so the field can be cleared; onClick
                // rejects it later.
                if (!TextUtils.isEmpty(s.toString()) && Integer.parseInt(s.toString()) == 0) {
                    mCopyCountText.setText(String.valueOf(1));
                    mCopyCountText.setSelection(mCopyCountText.length());
                }
            }
        });

        mVcardImage = (ImageView) contentView.findViewById(R.id.copy_vcard_image);
        mVcardCheckbox = (CheckBox) contentView.findViewById(R.id.copy_vcard_checkbox);
        mVcardCheckbox.setOnCheckedChangeListener(this);
        // The listener fires only on changes, so the image is synced to the checkbox's starting
        // state here.
        mVcardImage.setSelected(mVcardCheckbox.isChecked());

        mCopyBtn = (Button) contentView.findViewById(R.id.copy_btn_copy);
        mCopyBtn.setOnClickListener(this);

        contentView.findViewById(R.id.copy_count_minus).setOnClickListener(this);
        contentView.findViewById(R.id.copy_count_plus).setOnClickListener(this);

        mPrinterView = (PrinterView) contentView.findViewById(R.id.printer_view);

        contentView.findViewById(R.id.copy_btn_advance_setting).setOnClickListener(this);

        mDialogHelper = new WaitAndErrorDialogHelper(getActivity());
        mSettingCopy = MoreSettingCopy.getInst();
        // Sets the button from the printer state as it is now; onStateChanged keeps it current
        // afterwards.
        setCopyBtnEnable();

        Utils.setKey(contentView, R.id.copy_rl, mCopyCountText);
    }


    @Override
    public void onShow() {
        super.onShow();
        showTabIconLayout();
        mSettingCopy = MoreSettingCopy.getInst();
        // setIsCheck touches the checkbox, image and button, so it runs only after initView has
        // built the view.
        if (getView() != null && mSettingCopy != null) {
            setIsCheck();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (mPrinterView != null) {
            mPrinterView.dismissPopup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            setIsCheck();
        }
    }

    @Override
    public void onStateChanged(PrinterState state) {
        super.onStateChanged(state);
        setCopyBtnEnable();
    }

    private void setCopyBtnEnable() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The state is read when the runnable runs. ERROR, BUSY and OFFLINE disable the
                // copy button, and every other state enables it.
                PrinterState state = ABCPrinter.getInst().getPrintState();
                if (state.state == PrinterState.State.ERROR || state.state == PrinterState.State.BUSY
                        || state.state == PrinterState.State.OFFLINE) {
                    if (mCopyBtn != null) {
                        mCopyBtn.setEnabled(false);
                    }
                } else {
                    if (mCopyBtn != null) {
                        mCopyBtn.setEnabled(true);
                    }
                }
            }
        });
    }

    private void setIsCheck() {
        // N-up and ID-card copy exclude each other. With isNup set, the box is forced off and made
        // unclickable. Otherwise nupidMode is overwritten from the box: 4 when checked, 0 when
        // not. If the box was checked, setChecked(false) also fires onCheckedChanged, which sets
        // nupidMode and resolution to 0.
        if (mSettingCopy == null) {
            return;
        }
        if (mSettingCopy.isNup) {
            mVcardCheckbox.setChecked(false);
            mVcardImage.setSelected(false);
            mCopyBtn.setText(R.string.copy);
            mVcardCheckbox.setClickable(false);
        } else {
            mVcardCheckbox.setClickable(true);
            if (mVcardCheckbox.isChecked()) {
                mSettingCopy.nupidMode = 4;
            } else {
                mSettingCopy.nupidMode = 0;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_btn_copy:
                // The returns inside leave onClick at once; the break after the loop only ends the
                // switch case.
                do {
                    // Checks run in order: network, a selected printer, not busy, then the count.
                    // Each failure shows a dialog and returns without copying.
                    if (!Utils.isNetworkAvailable(getActivity())) {
                        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error,
                          R.string.please_check_network, 0);
                        return;
                    }
                    if (ABCPrinter.getInst().getCurrentPrinter() == null) {
                        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error,
                          R.string.please_search_printer, 0);
                        return;
                    }

                    if (ABCPrinter.getInst().isPrintBusy()) {
                        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.warning_dailog,
                          R.string.printer_state_busy, 0);
                        return;
                    }

                    String copyCountText = mCopyCountText.getText().toString();

                    // An empty value, one below 1 or one above 99 shows the limit error and resets
                    // the field, and no copy starts. For example, "150" becomes "99" and the user
                    // must press copy again.
                    if (TextUtils.isEmpty(copyCountText)) {
                        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error,
                          R.string.copies_limited, 1);
                        mCopyCountText.setText("1");
                        return;
                    }

                    int count = Integer.parseInt(copyCountText);
                    if (count < 1) {
                        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error,
                          R.string.copies_limited, 1);
                        mCopyCountText.setText("1");
                        return;
                    }
                    if (count > 99) {
                        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error,
                          R.string.copies_limited, 1);
                        mCopyCountText.setText("99");
                        return;
                    }
                    // Copies are stored only after the count passes validation.
                    mSettingCopy.copies = count;

                    // A scale of 0 falls back to 100%.
                    if (mSettingCopy.scale == 0) {
                        mSettingCopy.scale = 100;
                    }
                    final boolean isIdcardCopy = mVcardCheckbox.isChecked();
                    final int title = isIdcardCopy ? R.string.copy_setting_vcard : R.string.copy_setting_nIN1;
                    // ID-card and N-up copies first show an animated instruction dialog. The copy
                    // starts only from its positive button; the negative button is given no
                    // listener.
                    if (isIdcardCopy || mSettingCopy.isNup) {
                        List<Integer> gifList = new ArrayList<Integer>();
                        if (isIdcardCopy) {
                            gifList.add(R.raw.copy_idcard_step_1);
                        } else {
                            gifList.add(R.raw.copy_nin1_step_1);
                        }

                        GifVopDialog dialog = GifVopDialog.getDialog(getActivity());
                        dialog.setTitle(title);
                        dialog.setData(gifList);
                        dialog.setNegativeListener(R.string.cancel, null);
                        dialog.setPositiveListener(R.string.next_stemp, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The wait message is the ID card's front-side prompt, else the
                                // N-up prompt when isNup is set, else the plain waiting text.
                                int restId = R.string.copy_waiting_toast;
                                if (isIdcardCopy) {
                                    restId = R.string.copy_id_front;
                                } else if (mSettingCopy.isNup) {
                                    restId = R.string.copy_n1_toast;
                                }
                                mDialogHelper.showWaitDailog(R.layout.wait_progress_layout, title, restId, 1);
                                // Start copying once the wait dialog is shown.
                                ABCPrinter.getInst().startCopy(mSettingCopy, CopyFragment.this);
                                // Saved after startCopy is called, so the stored settings include
                                // the validated count and any scale fallback.
                                mSettingCopy.persistence();
                            }
                        });
                        dialog.show();
                    } else {
                        mDialogHelper.showWaitDailog(R.layout.wait_progress_layout, R.string.wait_title,
                          R.string.copy_waiting_toast, 1);
                        // Only the plain copy path disables the button here. setCopyBtnEnable in
                        // onSuccess or onError re-enables it when the printer state allows.
                        mCopyBtn.setEnabled(false);
                        // Start copying once the wait dialog is shown.
                        ABCPrinter.getInst().startCopy(mSettingCopy, this);
                        mSettingCopy.persistence();
                    }
                } while (false);
                break;
            case R.id.copy_btn_advance_setting:
                // Saves the current settings, including a count set with the plus and minus
                // buttons, before the settings page opens.
                mSettingCopy.persistence();
                addSubFragment(CopySettingFragment.class.getName(), null, true);
                break;
            case R.id.copy_count_minus:
                do {
                    String text = mCopyCountText.getText().toString();

                    // Empty text yields 1 rather than 0. For example, "5" becomes 4, while "1"
                    // gives 0, which shows the limit error and resets the field to "1".
                    int copyCount = TextUtils.isEmpty(text) ? 1 : Integer.parseInt(text) - 1;
                    if (copyCount < 1) {
                        showError(getString(R.string.copies_limited));
                        mCopyCountText.setText(String.valueOf(1));
                        return;
                    }

                    mCopyCountText.setText(String.valueOf(copyCount));
                    mSettingCopy.copies = copyCount;
                    // setText puts the cursor at the start, so it is moved to the end.
                    mCopyCountText.setSelection(mCopyCountText.length());
                } while (false);
                break;
            case R.id.copy_count_plus:
                do {
                    String text = mCopyCountText.getText().toString();

                    // Empty text yields 1. For example, "98" becomes 99, while "99" gives 100,
                    // which shows the limit error and resets the field to "99".
                    int copyCount = TextUtils.isEmpty(text) ? 1 : Integer.parseInt(text) + 1;
                    if (copyCount > 99) {
                        showError(getString(R.string.copies_limited));
                        mCopyCountText.setText(String.valueOf(99));
                        return;
                    }

                    mCopyCountText.setText(String.valueOf(copyCount));
                    mSettingCopy.copies = copyCount;
                    mCopyCountText.setSelection(mCopyCountText.length());

                } while (false);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box fixes the ID-card parameters: nupidMode 4, N-up off, paper sizes chosen
        // by whether the device is in an American time zone, scale 100 and resolution 1.
        // Unchecking resets only nupidMode and resolution to 0; paper sizes and scale keep their
        // ID-card values.
        if (buttonView.getId() == R.id.copy_vcard_checkbox) {
            mVcardImage.setSelected(isChecked);
            mCopyBtn.setText(isChecked ? R.string.copy_setting_vcard : R.string.copy);
            if (isChecked) {
                mSettingCopy.nupidMode = 4;
                mSettingCopy.isNup = false;
                if (Utils.isAmericaTimeZone(getActivity())) {
                    mSettingCopy.srcPaperSize = 3;
                    mSettingCopy.dstPaperSize = 0;
                } else {
                    mSettingCopy.srcPaperSize = 0;
                    mSettingCopy.dstPaperSize = 1;
                }
                mSettingCopy.scale = 100;
                mSettingCopy.resolution = 1;
            } else {
                mSettingCopy.nupidMode = 0;
                mSettingCopy.resolution = 0;
            }
        }
    }

    @Override
    public void onSuccess() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mDialogHelper.onDismissDialog();
                setCopyBtnEnable();
                // setChecked(false) fires onCheckedChanged only if the box was checked. The
                // nupidMode check below clears a leftover ID-card mode either way.
                mVcardCheckbox.setChecked(false);
                mCopyBtn.setText(R.string.copy);
                if (mSettingCopy.nupidMode == 4) {
                    mSettingCopy.nupidMode = 0;
                }
                if (gifVopDialog != null) {
                    gifVopDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onError(int error) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (gifVopDialog != null) {
                    gifVopDialog.dismiss();
                }
                mDialogHelper.onDismissDialog();
                setCopyBtnEnable();
                if (mSettingCopy.nupidMode == 4) {
                    mSettingCopy.nupidMode = 0;
                }
                mVcardCheckbox.setChecked(false);
                mCopyBtn.setText(R.string.copy);

                // After the error dialogs are cleared, a busy printer is reported first, then a
                // printer error, and only otherwise a generic failure.
                if (ABCPrinter.getInst().isPrintBusy()) {
                    mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.warning_dailog,
                      R.string.print_isworking, 1);
                } else if (ABCPrinter.getInst().isPrintError()) {
                    mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.warning_dailog,
                      R.string.print_iserror, 1);
                } else {
                    showError(getString(R.string.operation_failed));
                }
            }
        });
    }

    @Override
    public void onCmdSuccess() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ToastUtils.showShort(getActivity(), getResources().getString(R.string.operation_success));
            }
        });
    }

    @Override
    public void onReplaceNextPage(final MoreSettingCopy setting, final boolean isIdcard) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The printer is waiting for the next page. The wait dialog gives way to the step
                // animation: ID card shows step 2; N-up with nupidMode 1 shows step 2; any other
                // N-up mode shows steps 2 and 3.
                mDialogHelper.onDismissDialog();

                int title = isIdcard ? R.string.copy_setting_vcard : R.string.copy_setting_nIN1;
                List<Integer> gifList = new ArrayList<Integer>();
                if (isIdcard) {
                    gifList.add(R.raw.copy_idcard_step_2);
                } else {
                    if (1 == setting.nupidMode) {
                        gifList.add(R.raw.copy_nin1_step_2);
                    } else {
                        gifList.add(R.raw.copy_nin1_step_2);
                        gifList.add(R.raw.copy_nin1_step_3);
                    }
                }

                // Stored in the field so later callbacks can dismiss it. No buttons are set on it
                // here.
                gifVopDialog = GifVopDialog.getDialog(getActivity());
                gifVopDialog.setAlertMessage(R.string.copy_task_alert);
                gifVopDialog.setTitle(title);
                gifVopDialog.setData(gifList);
                gifVopDialog.show();
            }
        });

    }

    @Override
    public void onCompleteReplacePage(final boolean isIdcardCopy) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (gifVopDialog != null) {
                    gifVopDialog.dismiss();
                }
                // Back to a wait dialog. ID card gets its title and back-side prompt; otherwise
                // isNup, read from the current settings rather than a parameter, chooses between
                // the N-up title and prompt and the plain wait text.
                int title = isIdcardCopy ? R.string.copy_setting_vcard : R.string.wait_title;
                int msg = R.string.copy_waiting_toast;
                if (isIdcardCopy) {
                    msg = R.string.copy_id_back;
                } else {
                    if (mSettingCopy.isNup) {
                        title = R.string.copy_setting_nIN1;
                        msg = R.string.copy_n1_toast;
                    } else {
                        msg = R.string.copy_waiting_toast;
                    }
                }
                mDialogHelper.showWaitDailog(R.layout.wait_progress_layout, title, msg, 1);
            }
        });
    }

    @Override
    protected void notificationNetChange(boolean available) {
        // Runs for any network change, available or not: it closes whatever dialog is open and
        // re-evaluates the copy button.
        mDialogHelper.onDismissDialog();
        setCopyBtnEnable();
    }

    @Override
    public void onPrinterChanged(PrintBean curPrinter) {
        super.onPrinterChanged(curPrinter);
        if (mSettingCopy == null) {
            mSettingCopy = MoreSettingCopy.getInst();
        }
        // Every printer change resets the settings to defaults. Only the count field is refreshed
        // afterwards, and only while the fragment is resumed.
        mSettingCopy.toDefault(getActivity());
        if (isResumed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCopyCountText.setText(String.valueOf(mSettingCopy.copies));
                }
            });
        }
    }

    public void showWarning(String msg) {
        // Uses the same error layout as showError, but with a warning title.
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.warning_dailog, msg, 0);
    }

    public void showError(String msg) {
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, msg, 0);
    }

    @Override
    protected int getContentResId() {
        return R.layout.fragment_copy;
    }
}

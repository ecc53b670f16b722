/*
 * Edits the scan options held in the shared MoreSettingScan singleton. initView binds every
 * control, takes the singleton and fills the controls from it through updateUIBySetting. Most
 * edits stay in the widgets until OK is pressed; then setValues copies them back, persistence() is
 * called and the screen is closed with a back press. Brightness and contrast each pair a text
 * field with a seek bar, kept in step by each other's listeners, and have minus and plus buttons
 * that step by one within SCALE_MIN to SCALE_MAX. Quality controls exist only when the current
 * printer is not an old model, and their listener writes to the singleton at once rather than
 * waiting for OK.
 */
package com.lenovo.vop.scan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.lenovo.vop.R;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.bean.MoreSettingScan;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.Utils;
import com.lenovo.vop.widget.LimitEditText;
import com.lenovo.vop.widget.VOPSpinner;

public class ScanSettingFragment extends VOPFragment implements View.OnClickListener,
        VOPSpinner.OnVOPSpinnerChangeListener {

    /**
     * Item-type tag passed to the spinner's setContent and received back in onItemChanged; only
     * this type changes settings as soon as it is picked.
     */
    public static final int RESOLUTION = 1;

    /**
     * Item-type tag used when filling the scan area spinner; onItemChanged ignores it, so the area
     * is read from the spinner's shown text in setValues.
     */
    public static final int SCANAREA = 2;

    /**
     * Upper bound enforced by the plus buttons; reaching it rewrites the field as "100" and shows
     * an error instead of stepping.
     */
    public static final int SCALE_MAX = 100;

    /**
     * Lower bound enforced by the minus buttons; at or below it the field is rewritten as "0" and
     * an error is shown.
     */
    public static final int SCALE_MIN = 0;

    /**
     * Seek bar paired with mBrightnessText; its progress and the field's text are kept equal.
     */
    private SeekBar mBrightSeekBar;

    /**
     * Seek bar paired with mContrastText, kept in step with it the same way as the brightness
     * pair.
     */
    private SeekBar mContractSeekBar;

    private WaitAndErrorDialogHelper mDialogHelper;

    CheckBox mColorType;

    CheckBox mFileType;

    RadioGroup mScanMode;

    LimitEditText mBrightnessText;

    LimitEditText mContrastText;

    VOPSpinner mScanAreaSpinner;

    private RadioGroup mColorTypeRg;

    private RadioButton mColorModeBlackWhite;

    private RadioButton mColorModeColor;

    private RadioButton mColorModeGray;
    
    /**
     * Assigned only when the printer is not an old model, so every use is guarded by
     * isOldModelPrinter.
     */
    private RadioGroup mScanQualityRg;
    
    private RadioButton mScanNormalQualityBtn;

    private RadioButton mDocumentText;

    private RadioButton mDocumentPhoto;

    private RadioButton mDocumentMixed;

    private RadioGroup mDocumentTypeRg;

    /**
     * Stored area codes, index-aligned with the scan area spinner's items: code sScanArea[i] is
     * shown as item i.
     */
    public static final int[] sScanArea = {
            0, 1, 2, 3, 4
    };

    /**
     * Shared settings object; it must be assigned before updateUIBySetting runs, since that method
     * reads it and the quality listener writes to it.
     */
    private MoreSettingScan mSettingScan;

    /**
     * Listener for {@link #mBrightnessText}
     */
    private TextWatcher mBrightScaleWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field counts as 0, so clearing the text moves the seek bar to 0.
            int text = 0;
            if (s.length() == 0) {
                text = 0;
            } else {
                text = Integer.parseInt(s.toString());
            }

            // Collapses several zeros, e.g. "00", to "0"; the setText re-enters this watcher with
            // length 1, so the reset happens once.
            if (s.length() > 1 && text == 0) {
                mBrightnessText.setText("0");
            }
            // Keeps the cursor at the end, since setText from the seek bar or the buttons would
            // otherwise leave it elsewhere.
            mBrightnessText.setSelection(mBrightnessText.length());
            // Setting the seek bar fires its listener, which writes the same number back as text;
            // the seek bar reports no change when given its current value, so the round trip stops
            // there.
            mBrightSeekBar.setProgress(text);
        }
    };

    /**
     * Listener for {@link #mContrastText}
     */
    private TextWatcher mContrastScaleWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same steps as the brightness watcher, applied to the contrast field and its seek
            // bar.
            int text = 0;
            if (s.length() == 0) {
                text = 0;
            } else {
                text = Integer.parseInt(s.toString());
            }

            if (s.length() > 1 && text == 0) {
                mContrastText.setText("0");
            }
            mContrastText.setSelection(mContrastText.length());
            mContractSeekBar.setProgress(text);
        }
    };

    /**
     * RadioButton Listener for {@link #mDocumentTypeRg}
     */
    private RadioGroup.OnCheckedChangeListener mScanModeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

        }
    };

    private RadioGroup.OnCheckedChangeListener mcolorChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView(View parentView) {

        // Both text fields get the same bounds from resources.
        int maxLimit = getResources().getInteger(R.integer.scan_setting_limit_max);
        int minLimit = getResources().getInteger(R.integer.scan_setting_limit_min);
        mBrightnessText = (LimitEditText)parentView
                .findViewById(R.id.scan_setting_brightness_text);
        mBrightnessText.setMaxMinLimit(maxLimit, minLimit);
        mBrightnessText.addTextChangedListener(mBrightScaleWatcher);
        mContrastText = (LimitEditText)parentView.findViewById(R.id.scan_setting_contrast_text);
        mContrastText.setMaxMinLimit(maxLimit, minLimit);
        mContrastText.addTextChangedListener(mContrastScaleWatcher);

        parentView.findViewById(R.id.scan_setting_brightness_minus).setOnClickListener(this);
        parentView.findViewById(R.id.scan_setting_brightness_plus).setOnClickListener(this);
        parentView.findViewById(R.id.scan_setting_contrast_minus).setOnClickListener(this);
        parentView.findViewById(R.id.scan_setting_contrast_plus).setOnClickListener(this);

        // RadioGroup
        mDocumentTypeRg = (RadioGroup)parentView
                .findViewById(R.id.scan_setting_file_type);
        // Checking a document type button changes nothing here; the choice is read from the
        // buttons in setValues.
        mDocumentTypeRg.setOnCheckedChangeListener(mScanModeListener);
        mDocumentText = (RadioButton)parentView
                .findViewById(R.id.scan_setting_file_type_text);
        mDocumentMixed = (RadioButton)parentView
                .findViewById(R.id.scan_setting_file_type_photo_text);
        mDocumentPhoto = (RadioButton)parentView
                .findViewById(R.id.scan_setting_file_type_photo);

        mColorModeBlackWhite = (RadioButton)parentView
                .findViewById(R.id.scan_setting_black_white);
        mColorModeColor = (RadioButton)parentView.findViewById(R.id.scan_setting_color);
        mColorModeGray = (RadioButton)parentView
                .findViewById(R.id.scan_setting_gray_scale);
        mColorTypeRg = (RadioGroup)parentView
                .findViewById(R.id.scan_setting_color_mode);
        mColorTypeRg.setOnCheckedChangeListener(mcolorChangeListener);

        // Created before any button can be pressed, since every error path in onClick shows a
        // dialog through it.
        mDialogHelper = new WaitAndErrorDialogHelper(getActivity());

        mScanAreaSpinner = (VOPSpinner)parentView
                .findViewById(R.id.scan_setting_area);
        mScanAreaSpinner.setVOPSpinnerListener(this);

        parentView.findViewById(R.id.scan_setting_ok)
                .setOnClickListener(this);
        parentView.findViewById(R.id.scan_setting_default).setOnClickListener(this);

        mBrightSeekBar = (SeekBar)parentView.findViewById(R.id.bright_seek_bar);
        mBrightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Turns a bar movement into text, which in turn runs mBrightScaleWatcher; that is
                // how the pair stays in step.
                mBrightnessText.setText(String.valueOf(progress));
            }
        });
        mContractSeekBar = (SeekBar)parentView.findViewById(R.id.contrast_seek_bar);
        mContractSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mContrastText.setText(String.valueOf(progress));
            }
        });
        
        View qualityLayout = parentView.findViewById(R.id.scan_setting_quality_layout);
        boolean oldModelPrinter = ABCPrinter.getInst().isOldModelPrinter();
        // Old models get no quality section at all; mScanQualityRg stays null in that case.
        if (oldModelPrinter) {
            qualityLayout.setVisibility(View.GONE);
        } else {
            mScanQualityRg = (RadioGroup)parentView
                    .findViewById(R.id.scan_setting_quality_radiogroup);
            mScanNormalQualityBtn = (RadioButton)parentView.findViewById(R.id.scan_setting_qality_normal_radiobtn);
            mScanQualityRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Normal maps to 0 and high to 1, the same encoding getScanQualityByRadioGroup
                    // uses; the value goes straight into the singleton, before OK.
                    if(R.id.scan_setting_qality_normal_radiobtn == checkedId){
                        mSettingScan.scanQuality = 0;
                    }else if(R.id.scan_setting_qality_high_radiobtn == checkedId){
                        mSettingScan.scanQuality = 1;
                    }
                }
            });
        }

        mSettingScan = MoreSettingScan.getInst();
        // Filling the controls also fires their listeners; checking a quality button here writes
        // the same quality back into the singleton.
        updateUIBySetting();
        Utils.setKey(parentView, R.id.scan_setting_rl,mContrastText);
        Utils.setKey(parentView, R.id.scan_setting_rl,mBrightnessText);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * update UI when page created.
     */
    private void updateUIBySetting() {
        // Document type codes: 0 photo, 1 mixed, anything else text; setValues writes 2 for text.
        if (mSettingScan.documentTypeValue == 0) {
            mDocumentPhoto.setChecked(true);
        } else if (mSettingScan.documentTypeValue == 1) {
            mDocumentMixed.setChecked(true);
        } else {
            mDocumentText.setChecked(true);
        }
        // Turns the stored area code into the spinner's item text; an unknown code shows the first
        // item.
        mScanAreaSpinner.setContent(getScanAreaText(mSettingScan.paperSizeValue).toString(),
                SCANAREA);

        // color mode
        if (mSettingScan.colorModeValue == 0) {
            mColorModeColor.setChecked(true);
        } else if (mSettingScan.colorModeValue == 2) {
            mColorModeBlackWhite.setChecked(true);
        } else {
            mColorModeGray.setChecked(true);
        }
        // Text and bar are both set directly, so the fields match the stored numbers even before
        // the listeners echo them.
        mBrightnessText.setText(String.valueOf(mSettingScan.brightnessValue));
        mBrightSeekBar.setProgress(mSettingScan.brightnessValue);
        mContrastText.setText(String.valueOf(mSettingScan.contrastValue));
        mContractSeekBar.setProgress(mSettingScan.contrastValue);
        
        if(!ABCPrinter.getInst().isOldModelPrinter()){
            // Any stored value other than 1 selects normal quality.
            if(mSettingScan.scanQuality == 1){
                mScanQualityRg.check(R.id.scan_setting_qality_high_radiobtn);
            }else{
                mScanQualityRg.check(R.id.scan_setting_qality_normal_radiobtn);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.scan_setting_brightness_minus:
                // An empty field is first set to "0", so pressing minus on it goes to the
                // lower-bound branch and shows the error.
                String textMinus = mBrightnessText.getText().toString();
                if (TextUtils.isEmpty(textMinus)) {
                    mBrightnessText.setText(String.valueOf(0));
                    textMinus = mBrightnessText.getText().toString();
                }
                int number = Integer.parseInt(textMinus);
                if (number <= SCALE_MIN) {
                    mBrightnessText.setText("0");
                    showErrorDialog(R.string.scan_bright_contrast_toast);
                    return;
                }
                // Example: "50" becomes 49; the bar is set first, then the text, and the watcher
                // sees the same value the bar already has.
                number--;
                mBrightSeekBar.setProgress(number);
                mBrightnessText.setText(String.valueOf(number));
                break;

            case R.id.scan_setting_brightness_plus:
                String text0 = mBrightnessText.getText().toString();
                if (TextUtils.isEmpty(text0)) {
                    mBrightnessText.setText(String.valueOf(0));
                    text0 = mBrightnessText.getText().toString();
                }
                // Example: "99" becomes 100; a further press hits the bound check, rewrites "100"
                // and shows the error.
                int number0 = Integer.parseInt(text0);
                if (number0 >= SCALE_MAX) {
                    mBrightnessText.setText("100");
                    showErrorDialog(R.string.scan_bright_contrast_toast);
                    return;
                }
                number0++;
                mBrightSeekBar.setProgress(number0);
                mBrightnessText.setText(String.valueOf(number0));
                break;
            case R.id.scan_setting_contrast_minus:
                String text1 = mContrastText.getText().toString();
                if (TextUtils.isEmpty(text1)) {
                    mContrastText.setText(String.valueOf(0));
                    text1 = mContrastText.getText().toString();
                }
                int number1 = Integer.parseInt(text1);
                if (number1 <= SCALE_MIN) {
                    mContrastText.setText("0");
                    showErrorDialog(R.string.scan_bright_contrast_toast);
                    return;
                }
                number1--;
                mContractSeekBar.setProgress(number1);
                mContrastText.setText(String.valueOf(number1));
                break;

            case R.id.scan_setting_contrast_plus:
                String text2 = mContrastText.getText().toString();
                if (TextUtils.isEmpty(text2)) {
                    mContrastText.setText(String.valueOf(0));
                    text2 = mContrastText.getText().toString();
                }
                int number2 = Integer.parseInt(text2);
                if (number2 >= SCALE_MAX) {
                    mContrastText.setText("100");
                    showErrorDialog(R.string.scan_bright_contrast_toast);
                    return;
                }
                number2++;
                mContractSeekBar.setProgress(number2);
                mContrastText.setText(String.valueOf(number2));
                break;
            // Resets the controls only; nothing is stored until OK is pressed.
            case R.id.scan_setting_default:
                setDefaultParameter();
                break;
            case R.id.scan_setting_ok:
                String brightnessTxt = mBrightnessText.getText().toString();
                String contrastTxt = mContrastText.getText().toString();

                // An empty field is not saved: it is set to "0", an error is shown and the screen
                // stays open so the user can check the value.
                if (TextUtils.isEmpty(brightnessTxt)) {
                    mBrightnessText.setText(String.valueOf(0));
                    showErrorDialog(R.string.scan_bright_contrast_toast);
                    return;
                }
                if (TextUtils.isEmpty(contrastTxt)) {
                    mContrastText.setText(String.valueOf(0));
                    showErrorDialog(R.string.scan_bright_contrast_toast);
                    return;
                }
                // Order matters: values are copied into the singleton, then persisted, then the
                // screen is closed.
                setValues();
                mSettingScan.persistence();
                getActivity().onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemChanged(String content, int itemType) {

        // Only the RESOLUTION item type writes to the settings here; other types, scan area
        // included, fall to default.
        switch (itemType) {
            case RESOLUTION:
                mSettingScan.resolutionValue = Utils.setPaperResolution(content, getActivity(),
                        3);
                break;
            default:
                break;
        }

    }

    /**
     * set default values
     */
    private void setDefaultParameter() {
        // Defaults: photo document, A4 area from a string resource, color, and brightness and
        // contrast at 50.
        mDocumentPhoto.setChecked(true);
        mScanAreaSpinner.setContent(getResources().getString(R.string.paper_original_size_a4_scan),
                SCANAREA);
        mColorModeColor.setChecked(true);
        mBrightnessText.setText(String.valueOf(50));
        mBrightSeekBar.setProgress(50);
        mContrastText.setText(String.valueOf(50));
        mContractSeekBar.setProgress(50);
        
        // The quality group exists only for newer models, so the reset is skipped for old ones.
        boolean oldModelPrinter = ABCPrinter.getInst().isOldModelPrinter();
        if(!oldModelPrinter){
            PrintBean currentPrinter = ABCPrinter.getInst().getCurrentPrinter();
            // Normal quality is picked when a current printer with a make-and-model value is
            // known; without one, high quality is picked.
            boolean isNormalQuality = currentPrinter != null &&currentPrinter.getMakeModel() != null && !oldModelPrinter;
            if (isNormalQuality) {
                mScanQualityRg.check(R.id.scan_setting_qality_normal_radiobtn);
            } else {
                mScanQualityRg.check(R.id.scan_setting_qality_high_radiobtn);
            }
        }
    }

    /**
     * set user's value
     */
    private void setValues() {

        // Each block writes a code only when one of its buttons is checked; if none is, the stored
        // value stays as it was.
        if (mDocumentPhoto.isChecked()) {
            mSettingScan.documentTypeValue = 0;
        } else if (mDocumentMixed.isChecked()) {
            mSettingScan.documentTypeValue = 1;
        } else if (mDocumentText.isChecked()) {
            mSettingScan.documentTypeValue = 2;
        }

        if (mColorModeColor.isChecked()) {
            mSettingScan.colorModeValue = 0;
        } else if (mColorModeGray.isChecked()) {
            mSettingScan.colorModeValue = 1;
        } else if (mColorModeBlackWhite.isChecked()) {
            mSettingScan.colorModeValue = 2;
        }
        // Both fields are known to be non-empty here because onClick checks them before calling
        // this method.
        mSettingScan.brightnessValue = Integer.parseInt(mBrightnessText.getText().toString());
        mSettingScan.contrastValue = Integer.parseInt(mContrastText.getText().toString());
        // The area is read back from the spinner's shown text, not from onItemChanged.
        mSettingScan.paperSizeValue = getScanAreaValue(mScanAreaSpinner.getShowText());
        // Guarded because mScanQualityRg is null for old models.
        if(!ABCPrinter.getInst().isOldModelPrinter()){
            mSettingScan.scanQuality = getScanQualityByRadioGroup(mScanQualityRg.getCheckedRadioButtonId());
        }
    }

    /**
     * Finds the index of value in sScanArea and returns the spinner item at that index, e.g. code
     * 3 gives the fourth item; a code not in the table gives the first item.
     */
    private CharSequence getScanAreaText(int value) {

        CharSequence[] array = mScanAreaSpinner.getItems();

        for (int i = 0; i < sScanArea.length; i++) {
            if (sScanArea[i] == value) {
                return array[i];
            }
        }

        return array[0];
    }

    /**
     * Reverse of getScanAreaText: the item whose text equals the given text gives the code at its
     * index; no match gives sScanArea[0].
     */
    private int getScanAreaValue(String text) {

        CharSequence[] array = mScanAreaSpinner.getItems();

        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(text)) {
                return sScanArea[i];
            }
        }

        return sScanArea[0];
    }

    private void showWarningDialog(int warningRes) {
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.warning_dailog,
                warningRes, 0);
    }

    /**
     * Shorthand that passes a timeout of 0 to the two-argument form.
     */
    private void showErrorDialog(int errorRes) {
        showErrorDialog(errorRes, 0);
    }

    /**
     * Every error uses the same error layout and title; only the message and the timeout vary.
     */
    private void showErrorDialog(int errorRes, int timeout) {
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, errorRes,
                timeout);
    }
    
    /**
     * Any id other than the two quality buttons, including the -1 a RadioGroup returns when
     * nothing is checked, maps to normal quality, 0.
     */
    private int getScanQualityByRadioGroup(int radioId){
        switch (radioId) {
        case R.id.scan_setting_qality_normal_radiobtn:
            return 0;
        case R.id.scan_setting_qality_high_radiobtn:
            return 1;
        default:
            return 0;
        }
    }

    @Override
    protected int getContentResId() {

        return R.layout.fragment_scan_setting;
    }

}

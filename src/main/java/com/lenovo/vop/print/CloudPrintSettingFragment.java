/*
 * Edits cloud-print settings held in the shared MoreSettingPrint instance: paper size, paper type,
 * scale, page range and print quality. initView wires the widgets and reads the total page count
 * from the arguments. initData then copies the stored settings into the widgets and applies the
 * certificate-mode and print-mode restrictions. Confirm checks a custom page range against
 * 1..mTotalPage, writes every choice back, persists it, sends the local "print_setting_goback"
 * broadcast and navigates back. Size changes reported to onItemChanged and quality radio changes
 * write to the shared settings as soon as they happen, before confirm.
 */
package com.lenovo.vop.print;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lenovo.vop.R;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.bean.MoreSettingPrint;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.Utils;
import com.lenovo.vop.widget.VOPSpinner;
import com.lenovo.vop.widget.VOPSpinner2;

import java.util.ArrayList;
import java.util.List;

public class CloudPrintSettingFragment extends VOPFragment implements View.OnClickListener, VOPSpinner.OnVOPSpinnerChangeListener, VOPSpinner2.OnVOPSpinner2ChangeListener {
    /**
     * Upper page bound for custom ranges; it stays 65535 when no arguments are given or the
     * argument is zero or negative.
     */
    private int mTotalPage = 65535;
    private RadioGroup mPageRangeRg;
    private RadioButton mCustomRangBtn;
    private RadioGroup mPrintQualityRg;
    /**
     * Tags passed with setContent and matched against the from argument in onItemChanged.
     */
    private static final int SIZE = 1;
    private static final int TYPE = 2;
    private static final int SCALE = 3;
    private Button mDefaultBtn;
    private Button mConfrimBtn;
    private VOPSpinner mSizeSpinner;
    private VOPSpinner mTypeSpinner;
    private VOPSpinner2 mScaleSpinner;
    private EditText mRangeEdit;
    private String mPageSize;
    private String mType;
    private String mScale;
    private MoreSettingPrint mSettingPrint;
    private WaitAndErrorDialogHelper mDialogHelper;

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    protected void initView(View contentView) {
        // Touching the scroll area hides the soft keyboard. The listener returns true, consuming
        // the touch, only when a focused view exists and the keyboard was actually hidden;
        // otherwise the touch reaches the scroll view as usual.
        contentView.findViewById(R.id.cloud_sc).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                return inputMethodManager != null && null != getActivity() && null != getActivity().getCurrentFocus() && inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        });
        mDefaultBtn = (Button) contentView.findViewById(R.id.cloud_paper_set_default);
        mDefaultBtn.setOnClickListener(this);
        mConfrimBtn = (Button) contentView.findViewById(R.id.cloud_paper_set_confirm);
        mConfrimBtn.setOnClickListener(this);
        mSizeSpinner = (VOPSpinner) contentView.findViewById(R.id.cloud_print_set_paper_size);
        mSizeSpinner.setVOPSpinnerListener(this);
        mTypeSpinner = (VOPSpinner) contentView.findViewById(R.id.cloud_print_set_paper_type);
        mTypeSpinner.setShowIvInvisible();
        mScaleSpinner = (VOPSpinner2) contentView.findViewById(R.id.cloud_print_set_scale);
        mScaleSpinner.setVOPSpinnerListener(this);
        mRangeEdit = (EditText) contentView.findViewById(R.id.cloud_setting_range_edit);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // A missing key makes getInt return 0, which the next check also turns into 65535.
            mTotalPage = bundle.getInt("BUNDLE_KEY_TOTAL_PAGE");
            if (mTotalPage <= 0) {
                mTotalPage = 65535;
            }
        }
        mPageRangeRg = (RadioGroup) contentView.findViewById(R.id.cloud_setting_range_radiogroup);

        // The edit box is visible only while the custom button is checked; INVISIBLE keeps its
        // layout space, so the form does not shift.
        mPageRangeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.cloud_setting_range_all_radiobtn == checkedId) {
                    mRangeEdit.setVisibility(View.INVISIBLE);
                } else if (R.id.cloud_setting_range_custom_radiobtn == checkedId) {
                    mRangeEdit.setVisibility(View.VISIBLE);
                }
            }
        });

        mCustomRangBtn = (RadioButton) contentView.findViewById(R.id.cloud_setting_range_custom_radiobtn);
        mPrintQualityRg = (RadioGroup) contentView.findViewById(R.id.cloud_setting_quality_radiogroup);
        // Writes straight into the shared settings object, so mSettingPrint must be assigned
        // before any check on this group fires; initData assigns it before its first check call.
        mPrintQualityRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.cloud_setting_qality_normal_radiobtn == checkedId) {
                    mSettingPrint.printQuality = 0;
                } else if (R.id.cloud_setting_qality_high_radiobtn == checkedId) {
                    mSettingPrint.printQuality = 1;
                }
            }
        });
        mDialogHelper = new WaitAndErrorDialogHelper(getActivity());
        initData();
    }

    private void initData() {
        // The same instance that confirm persists; every read and write of settings in this
        // fragment goes through it.
        mSettingPrint = MoreSettingPrint.getInst();

        mType = getString(Utils.getPrintPaperType(mSettingPrint.mediaType));
        mTypeSpinner.setContent(mType, TYPE);
        // Certificate mode forces auto-fit off before the scale label is derived, so the spinner
        // shows the non-fit label.
        if (SharePerUtils.isCertificateMode(getActivity())) {
            mSettingPrint.picAutoFit = false;
        }
        mScale = getString(Utils.getScaleType(mSettingPrint.picAutoFit));
        mScaleSpinner.setContent(mScale, SCALE);

        setPopItemValue();

        // Print mode 1 pins the range to all pages and greys out the custom option, overriding any
        // stored custom range.
        if (SharePerUtils.getPrintMode(getActivity()) == 1) {
            mSettingPrint.pageRange = "all";
            mPageRangeRg.check(R.id.cloud_setting_range_all_radiobtn);
            mRangeEdit.setVisibility(View.INVISIBLE);
            //禁用自定义，并置灰
            mCustomRangBtn.setEnabled(false);
            mCustomRangBtn.setTextColor(Color.GRAY);
        } else if (mSettingPrint.pageRange == null || mSettingPrint.pageRange.equals("all")) {// 默认打印全部
            mPageRangeRg.check(R.id.cloud_setting_range_all_radiobtn);
            mRangeEdit.setVisibility(View.INVISIBLE);
        } else {
            mPageRangeRg.check(R.id.cloud_setting_range_custom_radiobtn);
            mRangeEdit.setVisibility(View.VISIBLE);
            mRangeEdit.setText(mSettingPrint.pageRange);
        }
        // Only 1 selects high quality; 0 or any other stored value selects normal.
        if (mSettingPrint.printQuality == 1) {
            mPrintQualityRg.check(R.id.cloud_setting_qality_high_radiobtn);
        } else {
            mPrintQualityRg.check(R.id.cloud_setting_qality_normal_radiobtn);
        }
        isCerti();

    }

    /**
     * 是否证件打印模式
     */
    private void isCerti() {
        // In certificate mode size and scale are locked; the type spinner is left as it is in both
        // modes.
        if (SharePerUtils.isCertificateMode(getActivity())) {
            mSizeSpinner.setClickable(false);
            mScaleSpinner.setClickable(false);

        } else {
            mSizeSpinner.setClickable(true);
            mScaleSpinner.setClickable(true);
        }
    }

    /**
     * 设置弹窗的选中值
     */
    private void setPopItemValue() {
        // The item list is rebuilt on each call, so the choice of list follows the current time
        // zone check.
        mSizeSpinner.setItems(getPagerSizeItems());
        if (null != mSettingPrint) {
            if (Utils.isAmericaTimeZone(getActivity())) {
                // PageSize 0 means no stored size. It falls back to Letter in an America time zone
                // and A4 elsewhere; any other value is mapped through Utils.getPrinterPaperSize.
                if (mSettingPrint.PageSize == 0) {
                    mSizeSpinner.setContent(getString(R.string.paper_letter), SIZE);

                } else {
                    mSizeSpinner.setContent(getString(Utils
                            .getPrinterPaperSize(mSettingPrint.PageSize)), SIZE);
                }
            } else {
                if (mSettingPrint.PageSize == 0) {
                    mSizeSpinner.setContent(getString(R.string.paper_a4), SIZE);
                } else {
                    mSizeSpinner.setContent(getString(Utils
                            .getPrinterPaperSize(mSettingPrint.PageSize)), SIZE);
                }
            }

        }
    }

    /**
     * Resets size to the time zone's default and type to plain paper, in the widgets only.
     */
    private void getZoneSize() {
        mSizeSpinner.setItems(getPagerSizeItems());
        if (Utils.isAmericaTimeZone(getActivity())) {
            mSizeSpinner.setContent(getResources().getString(R.string.paper_letter), SIZE);
        } else {
            mSizeSpinner.setContent(getResources().getString(R.string.paper_a4), SIZE);
        }
        mTypeSpinner.setContent(getResources().getString(R.string.paper_type_plain_zh), TYPE);
    }

    /**
     * 获取纸张尺寸的items
     */
    private String[] getPagerSizeItems() {
        String[] stringArray = null;
        if (Utils.isAmericaTimeZone(getActivity())) {
            stringArray = getResources().getStringArray(R.array.popWindow_size_america_item);
        } else {
            stringArray = getResources().getStringArray(R.array.popWindow_size_item);
        }
        // Copies the chosen resource array element by element; the result holds the same entries
        // in the same order.
        List<String> list = new ArrayList<String>();
        int length = stringArray.length;
        for (int i = 0; i < length; i++) {
            list.add(stringArray[i]);
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    @Override
    protected int getContentResId() {
        return R.layout.cloud_print_set_parameter_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_paper_set_default:
                setDefaultParameter();
                break;
            case R.id.cloud_paper_set_confirm:
                confrim();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the paper size from the shared settings each time the fragment resumes, not
        // only on creation.
        setPopItemValue();
    }

    @Override
    public void onItemChanged(String text, int from) {
        switch (from) {
            case SIZE:
                // Only a size change is written to the shared settings at once; type and scale
                // texts are just kept here.
                mPageSize = text;
                mSettingPrint.PageSize = Utils.setPaperSize(text, getActivity());
                break;
            case TYPE:
                mType = text;
                break;
            case SCALE:
                mScale = text;
                break;
        }
    }

    /**
     * 恢复默认参数
     */
    private void setDefaultParameter() {
        // Resets widgets only, and nothing is persisted until confirm. If the quality selection
        // changes here, though, its listener still sets printQuality to 0 in the shared settings.
        getZoneSize();
        mScaleSpinner.setContent(getResources().getString(R.string.print_set_parameter_zoom_cb_text), SCALE);
        mPageRangeRg.check(R.id.cloud_setting_range_all_radiobtn);
        mRangeEdit.setVisibility(View.INVISIBLE);
        mRangeEdit.setText("");
        mPrintQualityRg.check(R.id.cloud_setting_qality_normal_radiobtn);
    }

    /**
     * 点击完成按钮的事件
     */
    private void confrim() {
        // Checks run only for a custom range; the "all" option stores "all" without reading the
        // edit box.
        if (getIsCustomRangeByRangeRadioGroup(mPageRangeRg.getCheckedRadioButtonId())) {
            String range = mRangeEdit.getText().toString();
            if (TextUtils.isEmpty(range)) {
                mDialogHelper.showWaitDailog(R.layout.dialog_error_layout,
                        R.string.error, R.string.cloud_page_range_prompt,
                        1);
                return;
            }
            boolean ret = true;
            // This first pass allows only digits, ',' and '-'. For example, "1-3,5" proceeds,
            // while "1 3" or "a" fails here with the error dialog.
            for (int i = 0; i < range.length(); ++i) {
                char c = range.charAt(i);
                if (c < '0' || c > '9') {
                    if (c != ',' && c != '-') {
                        ret = false;
                        break;
                    }
                }
            }
            if (ret) {
                ret = isValidPageRange(range);
            }
            if (!ret) {
                mDialogHelper.showWaitDailog(R.layout.dialog_error_layout,
                        R.string.error, R.string.cloud_page_range_prompt,
                        1);
                return;
            }
            // Stored exactly as typed, after both checks pass.
            mSettingPrint.pageRange = range;
        } else {
            mSettingPrint.pageRange = "all";
        }
        // Quality is read from the radio group again, so the stored value matches the checked
        // button even if no change event fired.
        mSettingPrint.printQuality = getPrintQualityByRadioGroup(mPrintQualityRg.getCheckedRadioButtonId());
        // setValues runs before persistence(), so the spinner choices are already in the settings
        // object when it is persisted. The broadcast goes out before the back navigation.
        setValues();
        Log.i("info", "-------" + mSettingPrint.toString());
        mSettingPrint.persistence();

        sendBroad();
        getActivity().onBackPressed();
    }

    /**
     * 发送广播
     */
    private void sendBroad() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // for "print_setting_goback" get it.
        Intent intent = new Intent();
        intent.putExtra("print_setting_goback_key", true);
        intent.setAction("print_setting_goback");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.sendBroadcast(intent);
    }

    private void setValues() {
        // Stored codes come from the texts the spinners show at confirm, so the visible label wins
        // over any earlier onItemChanged write to PageSize.
        mSettingPrint.PageSize = Utils.setPaperSize(mSizeSpinner.getShowText(), getActivity());
        mSettingPrint.mediaType = Utils.setPaperType(mTypeSpinner.getShowText(), getActivity(), 1);
        mSettingPrint.picAutoFit = Utils.setScaleType(mScaleSpinner.getShowText(), getActivity());
    }

    /**
     * Each comma-separated group must be one page or "start-end" with start <= end, both in
     * bounds. With mTotalPage 10, "2,4-6" passes. "6-4" fails on order, and "-3" fails because the
     * dash comes first. "1-2-3" fails since "2-3" does not parse, "1,,3" fails on the empty group,
     * and "0" and "11" fail the bounds.
     */
    private boolean isValidPageRange(String range) {
        // valid pages are 1 to mTotalPage
        String[] groups = range.split(",");
        for (int i = 0; i < groups.length; ++i) {
            String pageOrRange = groups[i];
            int dashIndex = pageOrRange.indexOf('-');
            if (dashIndex < 0) {
                try {
                    int page = Integer.parseInt(pageOrRange);
                    if (page < 1 || page > mTotalPage) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                if (dashIndex == 0) {
                    return false;
                }
                try {
                    String startStr = pageOrRange.substring(0, dashIndex);
                    String endStr = pageOrRange.substring(dashIndex + 1);
                    // Numbers too large for int, such as "99999999999", throw
                    // NumberFormatException, and the range is rejected.
                    int start = Integer.parseInt(startStr);
                    int end = Integer.parseInt(endStr);
                    if (start > end) {
                        return false;
                    }
                    if (start < 1 || start > mTotalPage) {
                        return false;
                    }
                    if (end < 1 || end > mTotalPage) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Any id other than the custom button, including -1 for no selection, counts as "all".
     */
    private boolean getIsCustomRangeByRangeRadioGroup(int selectedRadioId) {
        boolean isCustomRange = false;
        switch (selectedRadioId) {
            case R.id.cloud_setting_range_all_radiobtn:
                isCustomRange = false;
                break;
            case R.id.cloud_setting_range_custom_radiobtn:
                isCustomRange = true;
                break;
            default:
                isCustomRange = false;
                break;
        }
        return isCustomRange;
    }

    /**
     * Maps the checked button to 0 for normal or 1 for high; no selection or an unknown id gives
     * 0.
     */
    private int getPrintQualityByRadioGroup(int selectedRadioId) {
        int printQuality = 0;
        switch (selectedRadioId) {
            case R.id.cloud_setting_qality_normal_radiobtn:
                printQuality = 0;
                break;
            case R.id.cloud_setting_qality_high_radiobtn:
                printQuality = 1;
                break;
            default:
                printQuality = 0;
                break;
        }
        return printQuality;
    }
}

/*
 * Edits the print settings held in the shared MoreSettingPrint instance: paper size and type,
 * duplex, pages per sheet, scaling percentage, toner save and density. initView looks up the
 * widgets, wires the listeners and calls initData, which copies the stored settings into the
 * controls and then applies the certificate-mode and input-source rules through isCerti, setIsNup
 * and setDuplex. Spinner and checkbox callbacks write some fields at once, such as isDuplex and
 * PageSize. confrim checks that the scale is within 25..400, copies every control back in
 * setValues, persists, sends a local "print_setting_goback" broadcast and leaves through back
 * navigation. Saved custom paper sizes from SharePerUtils are listed after the built-in sizes.
 */
package com.lenovo.vop.print;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eg.android.prtdrv.PrtDrv;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.bean.MoreSettingPrint;
import com.lenovo.vop.bean.UserDefinePager;
import com.lenovo.vop.copy.ConcentView;
import com.lenovo.vop.ui.UseDefinedSizeDialogHelper;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.Utils;
import com.lenovo.vop.widget.LimitEditText;
import com.lenovo.vop.widget.VOPSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the buttons and as the listener for both spinners, which are
 * told apart by the SIZE and TYPE ids given to setContent.
 */
public class PrintSettingFragment extends VOPFragment implements View.OnClickListener, VOPSpinner.OnVOPSpinnerChangeListener {
    /**
     * Bounds for the output scaling percentage, enforced by the +/- buttons, the focus-loss clamp
     * and confrim; the LimitEditText takes its own limits from integer resources instead.
     */
    public static final int SCALE_MAX = 400;
    public static final int SCALE_MIN = 25;
    private VOPSpinner mSizeSpinner;
    private VOPSpinner mTypeSpinner;
    private Button mDefaultBtn;
    private Button mConfrimBtn;

    /**
     * Looks up the widgets, attaches listeners and creates the dialog helpers before calling
     * initData, so setting checkbox states from the stored settings there fires mTwoListener,
     * mMulitListener and mScaleListener whenever a state actually changes.
     */
    @Override
    protected void initView(View rootview) {
        mTwoPrintCB = (CheckBox) rootview.findViewById(R.id.paper_two_mulit_cb);
        mTwoPrintCB.setOnCheckedChangeListener(mTwoListener);
        mMultiPrintCB = (CheckBox) rootview.findViewById(R.id.paper_multipage_cb);
        mMultiPrintCB.setOnCheckedChangeListener(mMulitListener);
        mMultiTitleTv = (TextView) rootview.findViewById(R.id.paper_multipage);
        mMultiLeftTv = (TextView) rootview.findViewById(R.id.paper_multipage_left_tv);
        mMultiRightTv = (TextView) rootview.findViewById(R.id.paper_multipage_right_tv);

        mDefaultBtn = (Button) rootview.findViewById(R.id.paper_set_default);
        mDefaultBtn.setOnClickListener(this);
        mConfrimBtn = (Button) rootview.findViewById(R.id.paper_set_confirm);
        mConfrimBtn.setOnClickListener(this);

        mSizeSpinner = (VOPSpinner) rootview.findViewById(R.id.print_set_paper_size);
        mSizeSpinner.setVOPSpinnerListener(this);

        mTypeSpinner = (VOPSpinner) rootview.findViewById(R.id.print_set_paper_type);
        mTypeSpinner.setVOPSpinnerListener(this);
        mMultiTopRg = (RadioGroup) rootview.findViewById(R.id.paper_set_mulit_top);
        mMultiRgRl = (RelativeLayout) rootview.findViewById(R.id.paper_set_multi_rg_ll);

        mScaleMinusIb = (ImageButton) rootview.findViewById(R.id.print_set_scale_minus);
        mScaleMinusIb.setOnClickListener(this);
        mScalePlusIb = (ImageButton) rootview.findViewById(R.id.print_set_scale_plus);
        mScalePlusIb.setOnClickListener(this);

        mScaleEt = (LimitEditText) rootview
                .findViewById(R.id.print_scale_text);
        mScaleEt.setMaxMinLimit(
                getResources().getInteger(R.integer.print_scale_limit_max),
                getResources().getInteger(R.integer.print_scale_limit_min));
        mScaleEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A typed 0 is replaced at once with 25 and the cursor moved to the end; the
                // setText call re-enters this watcher with "25", which is not 0, so it stops
                // there. Other values below 25 are left to the focus-loss clamp.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (Integer.parseInt(s.toString()) == 0) {
                        mScaleEt.setText(String.valueOf(25));
                        mScaleEt.setSelection(mScaleEt.length());
                    }
                }
            }
        });
        mConcentView = (ConcentView) rootview.findViewById(R.id.print_concent_view);
        mConcentMinusIb = (ImageButton) rootview.findViewById(R.id.print_concent_minus);
        mConcentMinusIb.setOnClickListener(this);
        mConcentPlusIb = (ImageButton) rootview.findViewById(R.id.print_concent_plus);
        mConcentPlusIb.setOnClickListener(this);
        mScaleCb = (CheckBox) rootview.findViewById(R.id.print_set_parameter_zoom_cb);
        mScaleCb.setOnCheckedChangeListener(mScaleListener);
        mConcentCb = (CheckBox) rootview.findViewById(R.id.print_set_parameter_concent_cb);
        mConcentCb.setOnCheckedChangeListener(mConcentListener);
        mTwoRb = (RadioButton) rootview.findViewById(R.id.paper_set_top_one);
        mFourRb = (RadioButton) rootview.findViewById(R.id.paper_set_top_four);
        mNineRb = (RadioButton) rootview.findViewById(R.id.paper_set_top_nine);
        mSixteenRb = (RadioButton) rootview.findViewById(R.id.paper_set_top_sixteen);
        mRl = (RelativeLayout) rootview.findViewById(R.id.rl);
        mTwoPrintRl = (RelativeLayout ) rootview.findViewById(R.id.print_two_mulit_print_below_rl);
        mTwoTitleTv = (TextView) rootview.findViewById(R.id.paper_two_mulit);
        mTwoLeftTv = (TextView) rootview.findViewById(R.id.paper_two_mulit_left_tv);
        mTwoRightTv = (TextView) rootview.findViewById(R.id.paper_two_mulit_right_tv);
        mScaleLl = (LinearLayout) rootview.findViewById(R.id.paper_set_zoom);
        mScaleTitleTv = (TextView) rootview.findViewById(R.id.print_scale_title_tv);
        mScalePrecentTv = (TextView) rootview.findViewById(R.id.print_scale_precent_tv);
        mConcentRl = (RelativeLayout ) rootview.findViewById(R.id.print_set_concent_out_rl);
        mConcentTv = (TextView) rootview.findViewById(R.id.copy_concent_title);
        mDefinedSizeDialogHelper = new UseDefinedSizeDialogHelper(getActivity());
        mDefinedSizeDialogHelper.setOnSelectedListener(userDefineListener);
        mDialogHelper = new WaitAndErrorDialogHelper(getActivity());
        initData();

        // The layout listener returned on focus is stored in globalListener so that exactly that
        // instance can be removed from the decor view's tree observer when focus leaves.
        mScaleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    globalListener = Utils.controlKeyboardLayout(getActivity()
                            .getWindow().getDecorView(), mScaleEt);
                } else {
                    getActivity().getWindow().getDecorView().getViewTreeObserver()
                            .removeGlobalOnLayoutListener(globalListener);
                    globalListener = null;
                    // After focus leaves, empty text is left as it is; otherwise out-of-range
                    // values are clamped, e.g. 10 becomes 25 and 500 becomes 400.
                    String text = mScaleEt.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    int value = Integer.parseInt(text);

                    if (value < SCALE_MIN) {
                        mScaleEt.setText("" + SCALE_MIN);
                    } else if (value > SCALE_MAX) {
                        mScaleEt.setText("" + SCALE_MAX);
                    }
                }
            }
        });
        Utils.setKey(rootview, R.id.print_setting_rl, mScaleEt);
    }

    /**
     * Dialog for picking or defining a custom paper size; its outcome arrives through
     * userDefineListener.
     */
    private UseDefinedSizeDialogHelper mDefinedSizeDialogHelper;

    /**
     * Checks the radio button for a pages-per-sheet count: 2, 4, 9 and 16 map to the four buttons,
     * and any other count leaves the group unchanged. Reverse of getNupByMulitCheck.
     */
    private void setMulitCheck(int number) {
        switch (number) {
            case 2:
                mTwoRb.setChecked(true);
                break;

            case 4:
                mFourRb.setChecked(true);
                break;
            case 9:
                mNineRb.setChecked(true);
                break;
            case 16:
                mSixteenRb.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Shared settings object from MoreSettingPrint.getInst(), assigned in initData; the callbacks
     * below read and write it, so initData has to run before any of them.
     */
    private MoreSettingPrint mSettingPrint;


    @Override
    protected int getContentResId() {

        return R.layout.print_set_parameter_layout;
    }

    private CheckBox mMultiPrintCB;
    private CheckBox mTwoPrintCB;
    private RelativeLayout mMultiRgRl;
    private RelativeLayout mTwoPrintRl;
    private RadioGroup mMultiTopRg;
    private RadioButton mTwoRb;
    private RadioButton mFourRb;
    private RadioButton mNineRb;
    private RadioButton mSixteenRb;
    private LinearLayout mScaleLl;
    private RelativeLayout mConcentRl;
    private TextView mTwoTitleTv;
    private TextView mTwoLeftTv;
    private TextView mTwoRightTv;
    private TextView mMultiTitleTv;
    private TextView mMultiLeftTv;
    private TextView mMultiRightTv;
    private TextView mScaleTitleTv;
    private TextView mScalePrecentTv;
    private TextView mConcentTv;
    private RelativeLayout mRl;
    private CheckBox mScaleCb;
    private LimitEditText mScaleEt;
    private ImageButton mScaleMinusIb;
    private ImageButton mScalePlusIb;
    private CheckBox mConcentCb;
    private ImageButton mConcentMinusIb;
    private ImageButton mConcentPlusIb;
    private ConcentView mConcentView;
    private String mPageSize;
    private String mType;
    private boolean isCheckRg;
    private WaitAndErrorDialogHelper mDialogHelper;

    /**
     * Ids passed to VOPSpinner.setContent and returned in onItemChanged to tell the size spinner
     * from the type spinner.
     */
    private static final int SIZE = 1;
    private static final int TYPE = 2;
    private ViewTreeObserver.OnGlobalLayoutListener globalListener;

    /**
     * Every outcome of the custom-size dialog ends in setPopItemValue, which rebuilds the size
     * list (it may have gained or lost a saved pager) and reselects the current size.
     */
    UseDefinedSizeDialogHelper.OnSelectedListener userDefineListener = new UseDefinedSizeDialogHelper.OnSelectedListener() {

        @Override
        public void onSelected(UserDefinePager pager) {
            // Marks the size as custom; setPopItemValue then shows customPagerName only if a saved
            // pager with that name still exists.
            mSettingPrint.PageSize = 17;
            mSettingPrint.customPagerName = pager.getName();
            // Dimensions are stored in 1/600-inch units: a width of 8.5 inches becomes (int)(8.5 *
            // 600) = 5100, and the cast drops any fraction.
            mSettingPrint.customWidth = (int) (pager.getInchWidth() * 600.0F);
            mSettingPrint.customHeight = (int) (pager.getInchHeight() * 600.0F);
            setPopItemValue();
        }


        @Override
        public void onCancel() {
            setPopItemValue();
        }


        @Override
        public void onDelete() {
            setPopItemValue();
        }
    };

    /**
     * Copies stored settings into the controls in a set order: scale text and density first, then
     * the spinners, then the checkboxes (whose listeners may fire), and last isCerti and
     * setFileMode, which can override what was just set.
     */
    private void initData() {
        mSettingPrint = MoreSettingPrint.getInst();

        mScaleEt.setText(String.valueOf(mSettingPrint.outputScaling));
        // Stored density -3..3 maps to slider positions 0..6, e.g. -1 becomes position 2;
        // setConcent reverses this on confirm.
        mConcentView.setSelectedPosition(getContrastPosition(mSettingPrint.densityAdjustment));

        mPageSize = mSettingPrint.customPagerName;
        mType = getString(Utils.getPrintPaperType(mSettingPrint.mediaType));

        mTypeSpinner.setContent(mType, TYPE);

        setPopItemValue();

        mTwoPrintCB.setChecked(mSettingPrint.isDuplex);

        mConcentCb.setChecked(mSettingPrint.tonerSave);

        mScaleCb.setChecked(mSettingPrint.picAutoFit);

        mMultiPrintCB.setChecked(mSettingPrint.isNUp);

        setMulitCheck(mSettingPrint.nUP);

        isCerti();

        setFileMode();
        
        // This runs after isCerti, which re-enables the duplex box in normal mode, so it has to
        // stay last to keep the box disabled for mediaType 4.
        if (mSettingPrint.mediaType == 4) {
            mTwoPrintCB.setEnabled(false);
        }
    }

    /**
     * In certificate mode forces PageSize to 0, which the next setPopItemValue, such as the one in
     * onResume, shows as Letter or A4 by time zone. When auto-fit is stored, the scale is reset to
     * 100 in both the settings and the text box.
     */
    private void setFileMode() {
        if (SharePerUtils.isCertificateMode(getActivity())) {
            mSettingPrint.PageSize = 0;
        }
        if (mSettingPrint.picAutoFit) {
            mSettingPrint.outputScaling = 100;
            mScaleEt.setText(String.valueOf(100));
        }
    }


    /**
     * Enables only the container and labels around duplex, not the checkbox itself.
     */
    private void setTwoEnable(boolean enable) {
        mTwoPrintRl.setEnabled(enable);
        mTwoTitleTv.setEnabled(enable);
        mTwoLeftTv.setEnabled(enable);
        mTwoRightTv.setEnabled(enable);
    }

    /**
     * Toggles the N-up labels, the duplex labels and the manual scale controls together; the
     * checkboxes keep their own enabled state.
     */
    private void setPrintSettingEnable(boolean enable) {
        mMultiRgRl.setEnabled(enable);
        mMultiTitleTv.setEnabled(enable);
        mMultiLeftTv.setEnabled(enable);
        mMultiRightTv.setEnabled(enable);
        setTwoEnable(enable);
        setScaleEnable(enable);
    }

    /**
     * Greys the manual-scale controls only; the auto-fit checkbox is untouched, so callers set it
     * separately.
     */
    private void setScaleEnable(boolean enable) {
        mScaleLl.setEnabled(enable);
        mScalePrecentTv.setEnabled(enable);
        mScaleEt.setEnabled(enable);
        mScaleMinusIb.setEnabled(enable);
        mScalePlusIb.setEnabled(enable);
    }

    private void setConcentEnable(boolean enable) {
        mConcentRl.setEnabled(enable);
        mConcentMinusIb.setEnabled(enable);
        mConcentPlusIb.setEnabled(enable);
    }

    /**
     * Applies the certificate-mode lock or restores normal editing. In normal mode, a stored N-up
     * takes precedence over the input-source rule for scaling, and inputSrcMode 3 or 4 forces
     * auto-fit on with manual scaling locked. Both branches end in setDuplex so the paper type
     * list matches the duplex state.
     */
    private void isCerti() {
        if (SharePerUtils.isCertificateMode(getActivity())) {
            mSizeSpinner.setClickable(false);
            // setCBCheck with false unchecks and disables each box; if duplex was checked,
            // unchecking it fires mTwoListener, which clears isDuplex in the settings.
            setCBCheck(mTwoPrintCB, false);
            setCBCheck(mMultiPrintCB, false);
            // 证书模式，设置默认100%，且不允许调整
            mScaleCb.setEnabled(false);
            mScaleCb.setChecked(false);
            setScaleEnable(false);
            mScaleEt.setText(String.valueOf(100));
            Utils.setEdit(false, mScaleEt);
            // Clearing the key listener blocks keyboard input into the scale field.
            mScaleEt.setKeyListener(null);
            setPrintSettingEnable(false);
        } else {
            mSizeSpinner.setClickable(true);
            mTwoPrintCB.setEnabled(true);
            // Checking from stored values can re-fire the listeners when the state differs, so
            // mMulitListener may show the N-up choices and run setIsNup before the call just
            // below.
            mTwoPrintCB.setChecked(mSettingPrint.isDuplex);
            mMultiPrintCB.setEnabled(true);
            mMultiPrintCB.setChecked(mSettingPrint.isNUp);
            setPrintSettingEnable(true);
            if (mSettingPrint.isNUp) {
                setIsNup();
            } else {
                if (mSettingPrint.inputSrcMode == 3 || mSettingPrint.inputSrcMode == 4) {
                    mScaleCb.setChecked(true);
                    mScaleCb.setClickable(false);
                    mScaleMinusIb.setEnabled(false);
                    mScalePlusIb.setEnabled(false);
                    Utils.setEdit(false, mScaleEt);
                    mScaleEt.setKeyListener(null);
                } else {
                    mScaleCb.setChecked(mSettingPrint.picAutoFit);
                    mScaleCb.setEnabled(true);
                    mScaleEt.setFocusable(true);
                    // Manual scale controls stay editable only while auto-fit is off.
                    if (mScaleCb.isChecked()) {
                        setScaleEnable(false);
                    } else {
                        setScaleEnable(true);
                    }
                    mScaleEt.setText(String.valueOf(mSettingPrint.outputScaling));
                }
            }
        }
        setDuplex();
    }

    /**
     * Called from mMulitListener, isCerti and setDefaultParameter, and reads the N-up checkbox
     * state. With N-up on, scale is fixed at 100 and auto-fit is checked, except for inputSrcMode
     * 3 or 4 where it is unchecked. With N-up off, auto-fit is checked and manual scale greyed,
     * except that certificate mode re-enables the +/- buttons.
     */
    private void setIsNup() {
        if (mMultiPrintCB.isChecked()) {
            mScaleEt.setText(String.valueOf(100));
            mScaleCb.setEnabled(false);
            if (mSettingPrint.inputSrcMode == 3 || mSettingPrint.inputSrcMode == 4) {
                mScaleCb.setChecked(false);
            } else {
                mScaleCb.setChecked(true);
            }
            mScaleMinusIb.setEnabled(false);
            mScalePlusIb.setEnabled(false);
            setScaleEnable(false);
        } else {
            setScaleEnable(true);
            if (mSettingPrint.inputSrcMode == 3 || mSettingPrint.inputSrcMode == 4) {
                mScaleCb.setChecked(true);
                mScaleCb.setEnabled(false);
                setScaleEnable(false);
            } else {
                mScaleCb.setChecked(true);
                mScaleCb.setEnabled(true);
                if (!SharePerUtils.isCertificateMode(getActivity())) {
                    setScaleEnable(false);
                } else {
                    mScaleMinusIb.setEnabled(true);
                    mScalePlusIb.setEnabled(true);
                }
            }
        }
    }

    /**
     * Swaps in the duplex or non-duplex paper type array, then reselects what was shown before;
     * the current value is read before setItems so it can be restored after the list is replaced.
     */
    private void setDuplex() {

        String string = mTypeSpinner.getCurrentItemValue();

        if (mSettingPrint.isDuplex) {
            mTypeSpinner.setItems(getResources().getStringArray(R.array.popWindow_type_item_true));
        } else {
            mTypeSpinner.setItems(getResources().getStringArray(R.array.popWindow_type_item));
        }
        mTypeSpinner.setContent(string, TYPE);
    }

    /**
     * Enabled and checked get the same value, so false both unchecks and locks the box.
     */
    private void setCBCheck(CheckBox cb, boolean check) {
        cb.setEnabled(check);
        cb.setChecked(check);
    }

    /**
     * Rebuilds the size list and picks the entry to show. PageSize 0 shows Letter in an America
     * time zone and A4 otherwise; a custom size shows its saved name; any other value goes through
     * Utils.getPrinterPaperSize.
     */
    private void setPopItemValue() {
        mSizeSpinner.setItems(getPagerSizeItems());
        if (mSettingPrint.PageSize == PrtDrv.CUSTOMSIZE) {
            boolean isHad = false;
            // Example: if customPagerName is "Card" but that pager was deleted in the dialog, no
            // name matches, isHad stays false and the size falls back to 0.
            for (UserDefinePager i : SharePerUtils.getUserDefinePagers()) {
                if (i.getName().equals(mSettingPrint.customPagerName)) {
                    isHad = true;
                    break;
                }
            }

            if (!isHad) {
                mSettingPrint.PageSize = 0;
            }

        }

        if (mSettingPrint != null) {
            if (Utils.isAmericaTimeZone(getActivity())) {
                if (mSettingPrint.PageSize == 0) {
                    mSizeSpinner.setContent(getString(R.string.paper_letter), SIZE);
                } else {
                    if (mSettingPrint.PageSize == PrtDrv.CUSTOMSIZE) {
                        mSizeSpinner.setContent(mSettingPrint.customPagerName, SIZE);
                    } else {
                        mSizeSpinner.setContent(getString(Utils.getPrinterPaperSize(mSettingPrint.PageSize)), SIZE);
                    }
                }
            } else {
                if (mSettingPrint.PageSize == 0) {
                    mSizeSpinner.setContent(getString(R.string.paper_a4), SIZE);
                } else {
                    if (mSettingPrint.PageSize == PrtDrv.CUSTOMSIZE) {
                        mSizeSpinner.setContent(mSettingPrint.customPagerName, SIZE);
                    } else {
                        mSizeSpinner.setContent(getString(Utils.getPrinterPaperSize(mSettingPrint.PageSize)), SIZE);
                    }
                }
            }
        }
    }

    /**
     * Resets both spinners to defaults: Letter or A4 by time zone, and the plain paper type. Only
     * the spinners change; setValues later reads PageSize and mediaType back from their text.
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
     * Lists the built-in sizes for the time zone, then each saved custom pager by name, then the
     * entry that opens the custom-size dialog, which is always last. Example: two built-ins and
     * one saved pager give four items.
     */
    private String[] getPagerSizeItems() {
        String[] content;
        if (Utils.isAmericaTimeZone(getActivity())) {
            content = getResources().getStringArray(R.array.popWindow_size_america_item);
        } else {
            content = getResources().getStringArray(R.array.popWindow_size_item);
        }

        List<String> list = new ArrayList<String>();
        for (String s : content) {
            list.add(s);
        }
        for (UserDefinePager i : SharePerUtils.getUserDefinePagers()) {
            list.add(i.getName());
        }

        list.add(getString(R.string.paper_defined));

        return list.toArray(new String[list.size()]);
    }


    @Override
    public void onShow() {
        super.onShow();
    }



    /**
     * Default and confirm delegate; the scale buttons step the percentage by 1, and the density
     * buttons move the slider one position.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paper_set_default:
                setDefaultParameter();
                break;
            case R.id.paper_set_confirm:
                confrim();
                break;
            case R.id.print_set_scale_minus:
                String scale = mScaleEt.getText().toString();
                int s = 0;
                // Empty text counts as 25, so minus shows the limit dialog and writes 25.
                if (TextUtils.isEmpty(scale)) {
                    s = SCALE_MIN;
                } else {
                    s = Integer.parseInt(scale);
                }
                // At or below 25 the value is pinned to 25 with an error dialog, so 20 becomes 25
                // rather than 19; otherwise 100 becomes 99.
                if (s <= SCALE_MIN) {
                    showErrorDialog(R.string.scale_limited, 0);
                    s = SCALE_MIN;
                } else {
                    s--;
                }
                mScaleEt.setText(String.valueOf(s));
                break;
            case R.id.print_set_scale_plus:
                String scale2 = mScaleEt.getText().toString();
                int s2 = 0;
                if (TextUtils.isEmpty(scale2)) {
                    s2 = SCALE_MIN;
                } else {
                    s2 = Integer.parseInt(scale2);
                }

                // Mirror of minus: 400 or more shows the dialog and writes 400, otherwise 399
                // becomes 400. Empty text starts at 25 and becomes 26.
                if (s2 >= SCALE_MAX) {
                    showErrorDialog(R.string.scale_limited, 0);
                    s2 = SCALE_MAX;
                } else {
                    s2++;
                }
                mScaleEt.setText(String.valueOf(s2));
                break;
            case R.id.print_concent_minus:
            	// The new position is passed on without a range check here; on confirm, setConcent
            	// leaves the density unchanged for any position outside 0..6.
            	int currentp = mConcentView.getSelectedPosition();
            	currentp = currentp -1;
                mConcentView.setSelectedPosition(currentp);
                break;
            case R.id.print_concent_plus:
            	int currentc = mConcentView.getSelectedPosition();
            	currentc = currentc + 1;
                mConcentView.setSelectedPosition(currentc);
                break;
            default:
                break;
        }
    }

    /**
     * Maps slider position to density adjustment as position minus 3, e.g. 0 gives -3 and 6 gives
     * 3; reverse of getContrastPosition.
     */
    private void setConcent(int p) {
        switch (p) {
            case 0:
                mSettingPrint.densityAdjustment = -3;
                break;

            case 1:
                mSettingPrint.densityAdjustment = -2;
                break;
            case 2:
                mSettingPrint.densityAdjustment = -1;
                break;
            case 3:
                mSettingPrint.densityAdjustment = 0;
                break;
            case 4:
                mSettingPrint.densityAdjustment = 1;
                break;
            case 5:
                mSettingPrint.densityAdjustment = 2;
                break;
            case 6:
                mSettingPrint.densityAdjustment = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Turning N-up on shows the layout choices and resets the selection to the first button, which
     * getNupByMulitCheck reads as 2 pages per sheet; setIsNup then re-applies the scale lock
     * either way.
     */
    private CompoundButton.OnCheckedChangeListener mMulitListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean check) {
            if (check) {
                mMultiRgRl.setVisibility(View.VISIBLE);
                mMultiTopRg.check(R.id.paper_set_top_one);
            } else {
                mMultiRgRl.setVisibility(View.GONE);
            }
            setIsNup();
        }
    };

    /**
     * Writes duplex straight into the settings before any confirm, and rebuilds the type list
     * because its items depend on isDuplex.
     */
    private CompoundButton.OnCheckedChangeListener mTwoListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean check) {
            mSettingPrint.isDuplex = check;
            setDuplex();
        }
    };

    /**
     * Auto-fit on forces 100% and locks manual entry; turning it off unlocks entry but keeps the
     * current text.
     */
    private CompoundButton.OnCheckedChangeListener mScaleListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean check) {
            if (check) {
                mScaleEt.setText(String.valueOf(100));
                setScaleEnable(false);
                Utils.setEdit(false, mScaleEt);
            } else {
                setScaleEnable(true);
                Utils.setEdit(true, mScaleEt);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mConcentListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean check) {
        }
    };

    /**
     * Refreshes the size list on each resume so saved pagers added or removed elsewhere show up,
     * and a custom selection whose pager is gone falls back to size 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        setPopItemValue();
    }


    /**
     * SIZE updates PageSize at once from the chosen text. When that maps to custom, the last entry
     * opens the custom-size dialog, while a saved pager name copies its name and 1/600-inch
     * dimensions. TYPE disables and unchecks duplex for the paper_type_label_zh entry, which also
     * clears isDuplex through mTwoListener; other types re-enable the box.
     */
    @Override
    public void onItemChanged(String string, int mVopSpinnerId) {

        switch (mVopSpinnerId) {
            case SIZE:
                mPageSize = string;
                mSettingPrint.PageSize = Utils.setPaperSize(string, getActivity());
                if (mSettingPrint.PageSize == PrtDrv.CUSTOMSIZE) {
                    if (getString(R.string.paper_defined).equals(string)) {
                        mDefinedSizeDialogHelper.showDialog();
                    } else {
                        mSettingPrint.customPagerName = string;
                        // If no saved pager matches the name, customWidth and customHeight keep
                        // their previous values.
                        for (UserDefinePager i : SharePerUtils.getUserDefinePagers()) {
                            if (string.equals(i.getName())) {
                                mSettingPrint.customWidth = (int) (i.getInchWidth() * 600.0F);
                                mSettingPrint.customHeight = (int) (i.getInchHeight() * 600.0F);
                                break;
                            }
                        }
                    }
                }
                break;
            case TYPE:
                mType = string;
                if (string.equals(getResources().getString(R.string.paper_type_label_zh))) {
                    mTwoPrintCB.setEnabled(false);
                    mTwoPrintCB.setChecked(false);
                }else {
                    mTwoPrintCB.setEnabled(true);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Re-enables the first N-up radio button, the one setDefaultParameter leaves checked.
     */
    private void setSelectGg() {
        mMultiTopRg.findViewById(R.id.paper_set_top_one).setEnabled(true);
    }

    /**
     * Restores defaults on screen and clears N-up, duplex and toner save in the settings at once;
     * size, type, density and scale reach the settings only when confrim calls setValues. Slider
     * position 3 stands for density adjustment 0.
     */
    private void setDefaultParameter() {
        mTwoPrintCB.setChecked(false);
        mMultiPrintCB.setChecked(false);
        mConcentCb.setChecked(false);
        mSettingPrint.isNUp = false;
        mSettingPrint.isDuplex = false;
        mSettingPrint.tonerSave = false;
        mConcentView.setSelectedPosition(3);
        mTwoRb.setChecked(true);
        setSelectGg();
        setIsNup();
        setDuplex();
        getZoneSize();
        mScaleEt.setText(String.valueOf(100));
        // Certificate mode keeps scaling locked at 100% with auto-fit off, the same state isCerti
        // sets.
        if (SharePerUtils.isCertificateMode(getActivity())) {
            mTwoPrintCB.setEnabled(false);
            mScaleCb.setEnabled(false);
            mScaleCb.setChecked(false);
            mScaleMinusIb.setEnabled(false);
            mScalePlusIb.setEnabled(false);
            Utils.setEdit(false, mScaleEt);
            setScaleEnable(false);
        } else {
            mTwoPrintCB.setEnabled(true);
            mScaleMinusIb.setEnabled(true);
            mScalePlusIb.setEnabled(true);
            setScaleEnable(true);
            // Outside certificate mode the default is auto-fit on with manual scale greyed;
            // inputSrcMode 3 or 4 also locks the auto-fit checkbox.
            if (mSettingPrint.inputSrcMode == 3 || mSettingPrint.inputSrcMode == 4) {
                mScaleCb.setChecked(true);
                mScaleCb.setEnabled(false);
                setScaleEnable(false);
            } else if (!SharePerUtils.isCertificateMode(getActivity())) {
                mScaleCb.setChecked(true);
                mScaleCb.setEnabled(true);
                setScaleEnable(false);
            }
            Utils.setEdit(true, mScaleEt);
        }
    }

    /**
     * Checks the scale text before saving: empty, below 25 or above 400 shows an error dialog,
     * writes the clamped value (25 for empty) into the field and returns without saving, so the
     * user has to confirm again. Example: 450 becomes 400 and nothing is persisted. A valid value
     * goes through setValues, persistence, the broadcast and back navigation in that order.
     */
    private void confrim() {
        String string = mScaleEt.getText().toString();
        int i = 0;
        if (TextUtils.isEmpty(string)) {
            mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, R.string.scale_limited, 1);
            i = SCALE_MIN;
            mScaleEt.setText(String.valueOf(i));
            return;
        } else {
            i = Integer.parseInt(string);
            if (i < SCALE_MIN) {
                i = SCALE_MIN;
                mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, R.string.scale_limited, 1);
                mScaleEt.setText(String.valueOf(i));
                return;
            } else if (i > SCALE_MAX) {
                i = SCALE_MAX;
                mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, R.string.scale_limited, 1);

                mScaleEt.setText(String.valueOf(i));
                return;
            }
        }
        mSettingPrint.outputScaling = i;
        setValues();
        Log.i("info", "-------" + mSettingPrint.toString());
        mSettingPrint.persistence();
        sendBroad();
        this.getActivity().onBackPressed();
    }

    /**
     * Local broadcast with action print_setting_goback and a true extra, sent only after the
     * settings are persisted, so in-process receivers see the saved values.
     */
    private void sendBroad() {
        Intent intent = new Intent();
        intent.putExtra("print_setting_goback_key", true);
        intent.setAction("print_setting_goback");
        LocalBroadcastManager.getInstance((getActivity())).sendBroadcast(intent);
    }

    /**
     * Copies every control into the settings. Size and type are derived again from the spinners'
     * display text through Utils, so a custom selection depends on that text mapping. With N-up
     * off the count is stored as 2, and duplexOrder is 0 in both branches.
     */
    private void setValues() {
        mSettingPrint.PageSize = Utils.setPaperSize(mSizeSpinner.getShowText(), getActivity());
        mSettingPrint.mediaType = Utils.setPaperType(mTypeSpinner.getShowText(), getActivity(), 1);

        if (mMultiPrintCB.isChecked()) {
            mSettingPrint.isNUp = true;
            mSettingPrint.nUP = getNupByMulitCheck(mMultiTopRg.getCheckedRadioButtonId());
        } else {
            mSettingPrint.isNUp = false;
            mSettingPrint.nUP = 2;
        }

        if (mTwoPrintCB.isChecked()) {
            mSettingPrint.duplexOrder = 0;
            mSettingPrint.isDuplex = true;
        } else {
            mSettingPrint.duplexOrder = 0;
            mSettingPrint.isDuplex = false;
        }

        if (mScaleCb.isChecked()) {
            mSettingPrint.picAutoFit = true;
        } else {
            mSettingPrint.picAutoFit = false;
        }

        // confrim has already checked that this text is non-empty and within 25..400.
        mSettingPrint.outputScaling = Integer.parseInt(mScaleEt.getText().toString());
        mSettingPrint.tonerSave = mConcentCb.isChecked();
        setConcent(mConcentView.getSelectedPosition());
    }

    /**
     * Shows the shared error layout with the given message; type is passed through unchanged to
     * the dialog helper.
     */
    private void showErrorDialog(int errorId, int type) {
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, errorId, type);

    }

    /**
     * Maps density -3..3 to slider positions 0..6; any other stored value gives the middle
     * position 3, the same as 0.
     */
    private int getContrastPosition(int ajust) {
        switch (ajust) {
            case -3:
                return 0;
            case -2:
                return 1;
            case -1:
                return 2;
            case 0:
                return 3;
            case 1:
                return 4;
            case 2:
                return 5;
            case 3:
                return 6;

            default:
                return 3;
        }
    }

    /**
     * Maps the checked radio button to pages per sheet, with the first button standing for 2; no
     * selection (-1) or an unknown id gives 1.
     */
    private byte getNupByMulitCheck(int checkId) {
        switch (checkId) {
            case R.id.paper_set_top_one:
                return 2;
            case R.id.paper_set_top_four:
                return 4;
            case R.id.paper_set_top_nine:
                return 9;
            case R.id.paper_set_top_sixteen:
                return 16;
            default:
                return 1;
        }
    }

}

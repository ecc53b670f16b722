/*
 * Edits the copy settings held in the shared MoreSettingCopy object and saves them when OK is
 * pressed. initView binds the widgets and wires the listeners, and initData copies the stored
 * values into them. When the original or output spinner changes, onItemChanged maps the shown text
 * to a size key and setScale looks up a preset zoom in the static sScaleSize table. The N-in-1
 * switch and its radio group turn the zoom controls on or off and swap the output page list. On OK
 * the zoom is checked against 25–400, setValues writes every control back, persistence saves, and
 * the screen closes.
 */
package com.lenovo.vop.copy;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.bean.MoreSettingCopy;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.Utils;
import com.lenovo.vop.widget.LimitEditText;
import com.lenovo.vop.widget.VOPSpinner;
import com.lenovo.vop.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class CopySettingFragment extends VOPFragment implements View.OnClickListener,
        VOPSpinner.OnVOPSpinnerChangeListener {
    /**
     * Type ids passed to each VOPSpinner through setContent and handed back in onItemChanged, so
     * one callback can tell which spinner changed.
     */
    private final static int ORIGINAL = 1;
    private final static int OUTPUT = 2;
    private final static int PIXELS = 3;
    private final static int MEDIATYPE = 4;
    /**
     * Zoom percent bounds enforced by the OK and plus/minus handlers; the edit text gets its own
     * limits from integer resources.
     */
    public final static int SCALE_MIN = 25;
    public final static int SCALE_MAX = 400;

    public static final String COPY_VALUES = "copy_value";

    private RadioGroup mNin1Group;
    private ConcentView mConcentView;
    private VOPSpinner mOriginalPageSpinner;
    private RadioGroup mScanMode;
    private SwitchButton mIsNin1;
    private TextView mScaleTitleTv;
    private RadioButton mScanModePhoto;
    private VOPSpinner mOutputPageSpinner;
    private ImageButton mScalePlusBtn;
    private RadioButton mScanModeText;
    private RadioButton mCopyN1RbTwo;
    private RadioButton mCopyN1RbFour;
    private RadioButton mCopyN1RbNine;
    private LinearLayout mCopyN1TvLl;
    private ImageButton mScaleMinusBtn;
    private VOPSpinner mMediaTypeSpinner;
    private VOPSpinner mPixelsSpinner;
    private TextView mCopyN1FourTv;
    private TextView mCopyN1NineTv;
    private TextView mCopyN1TwoTv;
    private WaitAndErrorDialogHelper mDialogHelper;
    private LimitEditText mScaleText;
    private TextView mN1TitleTv;
    private TextView mN1LeftTv;
    private TextView mN1RightTv;
    private TextView mScalePercentTv;
    private LinearLayout mN1Bg;
    private LinearLayout mScaleBg;
    /**
     * Size keys such as "SockCmd.COPY_SRC_A4" from getSrcSize and getOutPutSize; setScale matches
     * them against the out/src fields of sScaleSize rows.
     */
    private String mSrc;
    private String mDest;

    /**
     * Shared settings object from getInst; its fields are written directly here and only saved
     * when persistence() runs on OK.
     */
    private MoreSettingCopy mSettingCopy;
    /**
     * Preset zoom table, filled once by the static initializer and shared by every instance.
     */
    private static List<OutSrcSize> sScaleSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int getContentResId() {
        return R.layout.fragment_copy_setting;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView(View contentView) {
        mConcentView = (ConcentView) contentView.findViewById(R.id.copy_concent_view);

        mScaleText = (LimitEditText) contentView.findViewById(R.id.copy_setting_scale_text);
        mScaleText.setMaxMinLimit(getResources().getInteger(R.integer.copy_scale_limit_max), getResources()
                .getInteger(R.integer.copy_scale_limit_min));
        // The watcher is attached before initData sets the text, so the loaded zoom value already
        // passes through afterTextChanged.
        mScaleText.addTextChangedListener(mScaleWatcher);
        getActivity().getWindow().peekDecorView();

        mScaleMinusBtn = (ImageButton) contentView.findViewById(R.id.copy_setting_scale_minus);
        mScalePlusBtn = (ImageButton) contentView.findViewById(R.id.copy_setting_scale_plus);
        mScaleMinusBtn.setOnClickListener(this);
        mScalePlusBtn.setOnClickListener(this);

        mScanMode = (RadioGroup) contentView.findViewById(R.id.copy_setting_scanmode);
        mScanMode.setOnCheckedChangeListener(mScanModeListener);

        mScanModeText = (RadioButton) contentView.findViewById(R.id.copy_setting_scanmode_text);
        mScanModePhoto = (RadioButton) contentView.findViewById(R.id.copy_setting_scanmode_photo);

        mOriginalPageSpinner = (VOPSpinner) contentView.findViewById(R.id.copy_setting_original_page);
        mOutputPageSpinner = (VOPSpinner) contentView.findViewById(R.id.copy_setting_output_page);

        mPixelsSpinner = (VOPSpinner) contentView.findViewById(R.id.copy_setting_pixels);
        mMediaTypeSpinner = (VOPSpinner) contentView.findViewById(R.id.copy_setting_media_type);

        mOriginalPageSpinner.setVOPSpinnerListener(this);
        mOutputPageSpinner.setVOPSpinnerListener(this);
        mPixelsSpinner.setVOPSpinnerListener(this);
        mMediaTypeSpinner.setVOPSpinnerListener(this);

        mIsNin1 = (SwitchButton) contentView.findViewById(R.id.copy_setting_nIN1_checkbox);

        mNin1Group = (RadioGroup) contentView.findViewById(R.id.copy_setting_nIN1_group);
        mCopyN1TvLl = (LinearLayout) contentView.findViewById(R.id.copy_N1_Tv_Ll);
        mCopyN1RbTwo = (RadioButton) contentView.findViewById(R.id.copy_setting_nIN1_two);
        mCopyN1RbFour = (RadioButton) contentView.findViewById(R.id.copy_setting_nIN1_four);
        mCopyN1RbNine = (RadioButton) contentView.findViewById(R.id.copy_setting_nIN1_nine);

        mCopyN1TwoTv = (TextView) contentView.findViewById(R.id.copy_setting_nin1_two_tv);
        mCopyN1FourTv = (TextView) contentView.findViewById(R.id.copy_setting_nin1_four_tv);
        mCopyN1NineTv = (TextView) contentView.findViewById(R.id.copy_setting_nin1_nine_tv);

        mN1LeftTv = (TextView) contentView.findViewById(R.id.copy_setting_n_1_left_tv);
        mN1RightTv = (TextView) contentView.findViewById(R.id.copy_setting_n_1_right_tv);
        mN1Bg = (LinearLayout) contentView.findViewById(R.id.copy_setting_n_1_ll);
        mN1TitleTv = (TextView) contentView.findViewById(R.id.copy_setting_n_1_title);

        mScaleBg = (LinearLayout) contentView.findViewById(R.id.copy_setting_scale_ll);
        mScaleTitleTv = (TextView) contentView.findViewById(R.id.copy_setting_scale_title);
        mScalePercentTv = (TextView) contentView.findViewById(R.id.copy_setting_scale_percent);

        contentView.findViewById(R.id.copy_setting_ok).setOnClickListener(this);
        contentView.findViewById(R.id.copy_setting_default).setOnClickListener(this);
        contentView.findViewById(R.id.copy_concent_minus).setOnClickListener(this);
        contentView.findViewById(R.id.copy_concent_plus).setOnClickListener(this);
        mDialogHelper = new WaitAndErrorDialogHelper(getActivity());
        // initData runs before the two N-in-1 listeners below are attached, so its setChecked
        // calls do not trigger mNin1Listener or mNIn1ItemListener.
        initData();
        Utils.setKey(contentView, R.id.copy_setting_rl, mScaleText);
        mNin1Group.setOnCheckedChangeListener(mNIn1ItemListener);
        mIsNin1.setOnCheckedChangeListener(mNin1Listener);
    }

    private void initData() {
        mSettingCopy = MoreSettingCopy.getInst();
        // A stored zoom of 0 is treated as unset and shown as 100.
        if (mSettingCopy.scale == 0) {
            mScaleText.setText(String.valueOf(100));
        } else {
            mScaleText.setText(String.valueOf(mSettingCopy.scale));
        }
        // scanMode 1 selects Text; every other value, including 0, selects Photo.
        if (mSettingCopy.scanMode == 1) {
            mScanModeText.setChecked(true);
        } else {
            mScanModePhoto.setChecked(true);
        }
        mOriginalPageSpinner.setContent(getString(Utils.getCopySrcPaperSize(mSettingCopy.srcPaperSize)), ORIGINAL);
        mOutputPageSpinner.setContent(getString(Utils.getCopyDstPaperSize(mSettingCopy.dstPaperSize)), OUTPUT);
        mPixelsSpinner.setContent(getString(Utils.getCopyResolution(mSettingCopy.resolution)), PIXELS);
        mMediaTypeSpinner.setContent(getString(Utils.getCopyPaperType(mSettingCopy.mediaType)), MEDIATYPE);
        // Runs after the two page spinners are filled above and overwrites them with the
        // time-zone-specific size text and output list.
        setZoneTime();

        // density is stored 1-based and the view position is 0-based, e.g. density 3 gives
        // position 2; 0 counts as unset and gives position 1. setValues adds the 1 back.
        if (mSettingCopy.density == 0) {
            mConcentView.setSelectedPosition(1);
        } else {
            mConcentView.setSelectedPosition(mSettingCopy.density - 1);
        }

        // Mode 4 locks zoom, both page spinners and resolution, turns N-in-1 off and shows
        // resolution code 1 instead of the stored one.
        if (mSettingCopy.nupidMode == 4) {
            setClickAble(false);
            mIsNin1.setEnabled(false);
            mIsNin1.setChecked(false);
            setN1Enable(false);
            mPixelsSpinner.setContent(getString(Utils.getCopyResolution(1)), PIXELS);
        } else {
            setN1Enable(true);
            mIsNin1.setChecked(mSettingCopy.isNup);
            if (mSettingCopy.isNup) {
                mNin1Group.setVisibility(View.VISIBLE);
                mCopyN1TvLl.setVisibility(View.VISIBLE);
                setScaleParameter(false);
            } else {
                mNin1Group.setVisibility(View.GONE);
                mCopyN1TvLl.setVisibility(View.GONE);
                setScaleParameter(true);
            }
            // Applied after setZoneTime, so a stored 2-, 4- or 9-in-1 mode replaces the zone's
            // output list with the N-in-1 list.
            setCheckNupMode(mSettingCopy.nupidMode);
            mScaleText.setEnabled(!mSettingCopy.isNup);
            mScaleMinusBtn.setEnabled(!mSettingCopy.isNup);
            mScalePlusBtn.setEnabled(!mSettingCopy.isNup);
            mPixelsSpinner.setContent(getString(Utils.getCopyResolution(mSettingCopy.resolution)), PIXELS);
            // These calls run setScale, so when the current size pair has a preset row, the preset
            // replaces the zoom loaded above. They also apply the output-size rules for N-in-1.
            onItemChanged(mOriginalPageSpinner.getShowText(), ORIGINAL);
            onItemChanged(mOutputPageSpinner.getShowText(), OUTPUT);
        }
    }

    /**
     * In the America time zone, dstPaperSize 1 shows Letter output and srcPaperSize 0 shows Letter
     * original; elsewhere the same codes show A4. Other codes go through the Utils mappings. The
     * output list is also chosen by zone.
     */
    private void setZoneTime() {
        if (Utils.isAmericaTimeZone(getActivity())) {
            if (mSettingCopy.dstPaperSize == 1) {
                mOutputPageSpinner.setContent(getString(R.string.paper_output_size_letter), OUTPUT);
            } else {
                mOutputPageSpinner
                        .setContent(getString(Utils.getPaperOutPutSize(mSettingCopy.dstPaperSize)), OUTPUT);
            }
            if (mSettingCopy.srcPaperSize == 0) {
                mOriginalPageSpinner.setContent(getString(R.string.paper_original_size_letter), ORIGINAL);
            } else {
                mOriginalPageSpinner.setContent(
                        getString(Utils.getPaperOriginPutSize(mSettingCopy.srcPaperSize)), ORIGINAL);
            }
            mOutputPageSpinner.setItems(getResources().getStringArray(R.array.copy_setting_output_page_america));

        } else {
            if (mSettingCopy.dstPaperSize == 1) {
                mOutputPageSpinner.setContent(getString(R.string.paper_output_size_a4), OUTPUT);
            } else {
                mOutputPageSpinner
                        .setContent(getString(Utils.getPaperOutPutSize(mSettingCopy.dstPaperSize)), OUTPUT);
            }
            if (mSettingCopy.srcPaperSize == 0) {
                mOriginalPageSpinner.setContent(getString(R.string.paper_original_size_a4), ORIGINAL);
            } else {
                mOriginalPageSpinner.setContent(
                        getString(Utils.getPaperOriginPutSize(mSettingCopy.srcPaperSize)), ORIGINAL);
            }
            mOutputPageSpinner.setItems(getResources().getStringArray(R.array.copy_setting_output_page_other));

        }
    }

    /**
     * Enables or disables the N-in-1 header and the whole zoom group together; setN1EnableOnly
     * touches only the header and setScaleEnable only the zoom group.
     */
    private void setN1Enable(boolean enable) {
        mN1LeftTv.setEnabled(enable);
        mN1RightTv.setEnabled(enable);
        mN1Bg.setEnabled(enable);
        mN1TitleTv.setEnabled(enable);
        mScaleText.setEnabled(enable);
        mScaleBg.setEnabled(enable);
        mScalePercentTv.setEnabled(enable);
        mScaleTitleTv.setEnabled(enable);
        mScaleMinusBtn.setEnabled(enable);
        mScalePlusBtn.setEnabled(enable);
    }

    private void setN1EnableOnly(boolean enable) {
        mN1LeftTv.setEnabled(enable);
        mN1RightTv.setEnabled(enable);
        mN1Bg.setEnabled(enable);
        mN1TitleTv.setEnabled(enable);
    }

    private void setScaleEnable(boolean enable) {
        mScaleText.setEnabled(enable);
        mScaleBg.setEnabled(enable);
        mScalePercentTv.setEnabled(enable);
        mScaleTitleTv.setEnabled(enable);
        mScaleMinusBtn.setEnabled(enable);
        mScalePlusBtn.setEnabled(enable);
    }

    static {
        String[] stringOutSrcSize = VOPApplication.getInst().getResources().getStringArray(R.array.copy_out_src);
        sScaleSize = new ArrayList<>();
        for (int i = 0; i < stringOutSrcSize.length; i++) {
            String[] array = stringOutSrcSize[i].split("\\|");
            sScaleSize.add(new OutSrcSize(array[0], array[1], Integer.parseInt(array[2])));
        }
    }

    /**
     * Called only with false, in the mode-4 branch of initData.
     */
    private void setClickAble(boolean clickable) {
        mScaleText.setEnabled(clickable);
        mScaleMinusBtn.setEnabled(clickable);
        mScalePlusBtn.setEnabled(clickable);
        mOriginalPageSpinner.setClickable(clickable);
        mOutputPageSpinner.setClickable(clickable);
        mPixelsSpinner.setClickable(clickable);
    }

    /**
     * Modes 1, 2 and 3 check the 2-, 4- or 9-in-1 radio; 4- and 9-in-1 share the 4in1 output list.
     * Modes 0 and 4 leave the group and list as they are.
     */
    private void setCheckNupMode(int mode) {
        switch (mode) {
            case 1:
                mCopyN1RbTwo.setChecked(true);
                mOutputPageSpinner.setItems(getResources().getStringArray(R.array.copy_setting_output_page_2in1));
                break;
            case 2:
                mCopyN1RbFour.setChecked(true);
                mOutputPageSpinner.setItems(getResources().getStringArray(R.array.copy_setting_output_page_4in1));
                break;
            case 3:
                mCopyN1RbNine.setChecked(true);
                mOutputPageSpinner.setItems(getResources().getStringArray(R.array.copy_setting_output_page_4in1));
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        String str;
        switch (v.getId()) {
            // The density buttons move the selection one step. Its range is left to ConcentView.
            case R.id.copy_concent_minus:
                mConcentView.setSelectedPosition(mConcentView.getSelectedPosition() - 1);
                break;
            case R.id.copy_concent_plus:
                mConcentView.setSelectedPosition(mConcentView.getSelectedPosition() + 1);
                break;
            case R.id.copy_setting_default:
                setDefaultParameter();
                break;
            // Each invalid case shows the error, writes the nearest bound into the box and returns
            // without saving, so the user has to press OK again. For example, "500" becomes "400",
            // and an empty box becomes "25".
            case R.id.copy_setting_ok:
                str = mScaleText.getText().toString();
                if (TextUtils.isEmpty(str)) {
                    mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, R.string.scale_limited, 1);
                    mScaleText.setText(SCALE_MIN + "");
                    return;
                }
                int scale = Integer.parseInt(str);
                if (scale < SCALE_MIN) {
                    mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, R.string.scale_limited, 1);
                    mScaleText.setText(SCALE_MIN + "");
                    return;
                } else if (scale > SCALE_MAX) {
                    mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, R.string.scale_limited, 1);
                    mScaleText.setText(SCALE_MAX + "");
                    return;
                }
                mSettingCopy.scale = scale;
                // setValues parses the box again and overwrites every other field. persistence
                // must follow it, or the edits stay in memory only.
                setValues();
                mSettingCopy.persistence();
                getActivity().onBackPressed();
                break;

            case R.id.copy_setting_scale_minus:
                str = mScaleText.getText().toString();
                // An empty box counts as 25, so minus reports the limit; "26" becomes "25" and
                // "25" shows the error.
                int scaleNum = TextUtils.isEmpty(str) ? SCALE_MIN : Integer.parseInt(str);
                if (scaleNum <= SCALE_MIN) {
                    showError(R.string.scale_limited);
                    return;
                }
                scaleNum--;
                mScaleText.setText(String.valueOf(scaleNum));
                break;
            case R.id.copy_setting_scale_plus:
                str = mScaleText.getText().toString();
                // An empty box counts as 24, so the first plus gives "25"; "400" shows the error.
                scaleNum = TextUtils.isEmpty(str) ? SCALE_MIN - 1 : Integer.parseInt(str);
                if (scaleNum >= SCALE_MAX) {
                    showError(R.string.scale_limited);
                    return;
                }
                mScaleText.setText(String.valueOf(scaleNum + 1));
                break;
            default:
                break;
        }

    }

    /**
     * Unlike setScaleEnable, leaves the mScaleBg background as it is.
     */
    private void setScaleParameter(boolean enable) {
        mScaleText.setEnabled(enable);
        mScaleMinusBtn.setEnabled(enable);
        mScalePlusBtn.setEnabled(enable);
        mScalePercentTv.setEnabled(enable);
        mScaleTitleTv.setEnabled(enable);
    }

    /**
     * Pixel and media-type changes fall through to default; those spinners are only read in
     * setValues.
     */
    @Override
    public void onItemChanged(String str, int currType) {
        switch (currType) {
            case ORIGINAL:
                mSrc = getSrcSize(str);
                setScale();
                break;
            case OUTPUT:
                mDest = getOutPutSize(str);
                setScale();
                /*A6、B6不支持N_ON_1;
                 * A4、Letter支持2in1、4in1、9in1;
                 * 其他尺寸，仅支持2in1。
                 * */
                if (str.equals(getString(R.string.paper_output_size_a6)) || str.equals(getString(R.string.paper_output_size_b6))) {
                    // Only enabled state changes here: an N-in-1 switch that is already on stays
                    // checked, and so does its radio choice.
                    mIsNin1.setEnabled(false);
                    setN1EnableOnly(false);
                } else if (str.equals(getString(R.string.paper_output_size_a4)) || str.equals(getString(R.string.paper_output_size_letter))) {
                    setN1EnableOnly(true);
                    mIsNin1.setEnabled(true);
                    mCopyN1RbFour.setEnabled(true);
                    mCopyN1RbNine.setEnabled(true);
                    mCopyN1FourTv.setEnabled(true);
                    mCopyN1NineTv.setEnabled(true);
                } else {
                    // Only 2-in-1 stays available here; the two radio is not re-checked, so a
                    // checked 4- or 9-in-1 radio stays checked while disabled.
                    setN1EnableOnly(true);
                    mIsNin1.setEnabled(true);
                    mCopyN1RbFour.setEnabled(false);
                    mCopyN1RbNine.setEnabled(false);
                    mCopyN1FourTv.setEnabled(false);
                    mCopyN1NineTv.setEnabled(false);
                }
                break;
            default:
                break;
        }

    }

    // Applies the preset scale for the current output/source size pair.
    private void setScale() {
        // A null or empty key falls back to A4, so a lookup made before either spinner has
        // reported uses the A4/A4 pair.
        if (TextUtils.isEmpty(mDest)) {
            mDest = "SockCmd.COPY_DST_A4";
        }
        if (TextUtils.isEmpty(mSrc)) {
            mSrc = "SockCmd.COPY_SRC_A4";
        }
        // The loop does not break, so if two rows share a pair the last one wins. With no match,
        // the text and the stored scale stay unchanged.
        for (OutSrcSize item : sScaleSize) {
            if (mDest.equals(item.out) && mSrc.equals(item.src)) {
                mScaleText.setText(String.valueOf(item.scale));
                // Writes into the shared settings at once, before OK, though nothing is saved
                // until persistence. The setText above also passes through mScaleWatcher.
                mSettingCopy.scale = Integer.valueOf(mScaleText.getText().toString());
            }
        }

    }

    /**
     * Compares against localized strings from getString, so the match follows the current locale.
     * Any text not listed, e.g. a custom label, maps to the A4 key. Letter gives
     * "SockCmd.COPY_DST_LETTER".
     */
    private String getOutPutSize(String str) {
        String a;
        if (str.equals(getString(R.string.paper_output_size_a4))) {
            a = "SockCmd.COPY_DST_A4";
            return a;
        } else if (str.equals(getString(R.string.paper_output_size_a5))) {
            a = "SockCmd.COPY_DST_A5";
            return a;
        } else if (str.equals(getString(R.string.paper_output_size_a6))) {
            a = "SockCmd.COPY_DST_A6";
            return a;
        } else if (str.equals(getString(R.string.paper_output_size_b5))) {
            a = "SockCmd.COPY_DST_B5";
            return a;
        } else if (str.equals(getString(R.string.paper_output_size_b6))) {
            a = "SockCmd.COPY_DST_B6";
            return a;
        } else if (str.equals(getString(R.string.paper_output_size_executive))) {
            a = "SockCmd.COPY_DST_EXECUTIVE";
            return a;
        } else if (str.equals(getString(R.string.paper_output_size_16k))) {
            a = "SockCmd.COPY_DST_16K";
            return a;
        } else if (str.equals(getString(R.string.paper_output_size_letter))) {
            a = "SockCmd.COPY_DST_LETTER";
            return a;
        }
        return "SockCmd.COPY_DST_A4";
    }


    /**
     * Knows five original sizes. Executive is matched through paper_original_size_executive_e, and
     * unknown text falls back to the A4 key.
     */
    private String getSrcSize(String str) {
        if (str.equals(getResources().getString(R.string.paper_original_size_a4))) {

            return "SockCmd.COPY_SRC_A4";
        } else if (str.equals(getString(R.string.paper_original_size_a5))) {

            return "SockCmd.COPY_SRC_A5";
        } else if (str.equals(getString(R.string.paper_original_size_b5))) {

            return "SockCmd.COPY_SRC_B5";
        } else if (str.equals(getString(R.string.paper_original_size_letter))) {

            return "SockCmd.COPY_SRC_LETTER";
        } else if (str.equals(getString(R.string.paper_original_size_executive_e))) {

            return "SockCmd.COPY_SRC_EXECUTIVE";
        }

        return "SockCmd.COPY_SRC_A4";
    }

    /**
     * Does nothing; the scan mode is read from the radio buttons in setValues.
     */
    private RadioGroup.OnCheckedChangeListener mScanModeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
        }
    };

    private CompoundButton.OnCheckedChangeListener mNin1Listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning N-in-1 off re-enables the zoom controls, hides the radio rows and restores
            // the zone's full output list.
            if (!isChecked) {
                mScaleText.setEnabled(true);
                mNin1Group.check(0);
                mNin1Group.setVisibility(View.GONE);
                setScaleParameter(true);
                mCopyN1TvLl.setVisibility(View.GONE);
                String str = mOutputPageSpinner.getShowText();
                boolean resault = false;
                String[] items;
                // The current output text is looked up in the zone's full list; when it is absent,
                // it is passed through setContent again before the list is swapped in.
                if (Utils.isAmericaTimeZone(getActivity())) {
                    items = getResources().getStringArray(R.array.copy_setting_output_page_america);
                } else {
                    items = getResources().getStringArray(R.array.copy_setting_output_page_other);
                }
                for (int i = 0; i < items.length; i++) {
                    if (str.equals(items[i])) {
                        resault = true;
                        break;
                    }
                }
                if (!resault) {
                    mOutputPageSpinner.setContent(str, OUTPUT);
                }
                mOutputPageSpinner.setItems(items);
                return;
            } else {
                // Turning N-in-1 on disables zoom and selects 2-in-1. Because the switch is
                // already checked, the check also fires mNIn1ItemListener, and setScale then
                // re-applies the preset for the current size pair.
                mScaleText.setEnabled(false);
                mNin1Group.setVisibility(View.VISIBLE);
                setScaleParameter(false);
                mCopyN1TvLl.setVisibility(View.VISIBLE);
                mNin1Group.check(R.id.copy_setting_nIN1_two);
                mOutputPageSpinner.setItems(getResources().getStringArray(
                        R.array.copy_setting_output_page_2in1));
                setScale();
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener mNIn1ItemListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Ignores radio changes while the switch is off, such as the reset on the off path.
            if (!mIsNin1.isChecked()) {
                return;
            }
            // Same mapping as setCheckNupMode: 4- and 9-in-1 both use the 4in1 output list.
            switch (checkedId) {
                case R.id.copy_setting_nIN1_two:
                    mOutputPageSpinner.setItems(getResources().getStringArray(R.array.copy_setting_output_page_2in1));
                    break;
                case R.id.copy_setting_nIN1_four:
                    mOutputPageSpinner.setItems(getResources().getStringArray(R.array.copy_setting_output_page_4in1));
                    break;
                case R.id.copy_setting_nIN1_nine:
                    mOutputPageSpinner.setItems(getResources().getStringArray(R.array.copy_setting_output_page_4in1));
                    break;
            }

        }
    };

    private TextWatcher mScaleWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A value that parses to 0, such as "0" or "00", is replaced with "25" and the cursor
            // moves to the end. The nested change sees "25" and stops. Other out-of-range values
            // are left for the OK handler.
            if (!TextUtils.isEmpty(s.toString())) {
                int num0 = Integer.parseInt(s.toString());
                if (num0 == 0) {
                    mScaleText.setText(String.valueOf(25));
                    mScaleText.setSelection(mScaleText.length());
                }
            }
        }
    };

    /**
     * Resets the controls only; nothing reaches mSettingCopy or storage until OK.
     */
    private void setDefaultParameter() {
        mScaleText.setText(String.valueOf(100));
        mScanModePhoto.setChecked(true);
        if (Utils.isAmericaTimeZone(getActivity())) {
            mOutputPageSpinner.setContent(getString(R.string.paper_output_size_letter), OUTPUT);
            mOriginalPageSpinner.setContent(getString(R.string.paper_original_size_letter), ORIGINAL);
            mOutputPageSpinner.setItems(getResources().getStringArray(R.array.copy_setting_output_page_america));

        } else {
            mOutputPageSpinner.setContent(getString(R.string.paper_output_size_a4), OUTPUT);
            mOriginalPageSpinner.setContent(getString(R.string.paper_original_size_a4), ORIGINAL);
            mOutputPageSpinner.setItems(getResources().getStringArray(R.array.copy_setting_output_page_other));

        }
        // In mode 4 the resolution defaults to 600 and N-in-1 is left alone; otherwise it is 300,
        // the switch goes off and the 2-in-1 radio is pre-checked.
        if (mSettingCopy.nupidMode == 4) {
            mPixelsSpinner.setContent(VOPApplication.getInst().getResources().getString(R.string.paper_resolution_600), PIXELS);

        } else {
            mPixelsSpinner.setContent(VOPApplication.getInst().getResources().getString(R.string.paper_resolution_300), PIXELS);
            mIsNin1.setChecked(false);
            mCopyN1RbTwo.setChecked(true);
        }
        // Position 2 is saved as density 3 by setValues.
        mConcentView.setSelectedPosition(2);
        mMediaTypeSpinner.setContent(getString(R.string.paper_type_plain_zh), MEDIATYPE);

    }

    /**
     * Reads every control into mSettingCopy. The size, resolution and media-type fields are turned
     * back into codes by the Utils converters from the shown spinner text.
     */
    private void setValues() {
        // Converts the 0-based view position to the 1-based stored density, e.g. position 2 gives
        // 3.
        mSettingCopy.density = mConcentView.getSelectedPosition() + 1;
        mSettingCopy.scale = Integer.parseInt(mScaleText.getText().toString());
        // If neither scan radio is checked, the previous scanMode is kept.
        if (mScanModePhoto.isChecked()) {
            mSettingCopy.scanMode = 0;
        } else if (mScanModeText.isChecked()) {
            mSettingCopy.scanMode = 1;
        }
        mSettingCopy.srcPaperSize = Utils.setPaperOriginPutSize(mOriginalPageSpinner.getShowText(), getActivity());
        mSettingCopy.dstPaperSize = Utils.setPaperOutPutSize(mOutputPageSpinner.getShowText(), getActivity());
        mSettingCopy.resolution = Utils.setPaperResolution(mPixelsSpinner.getShowText(), getActivity(), 2);
        mSettingCopy.mediaType = Utils.setPaperType(mMediaTypeSpinner.getShowText(), getActivity(), 2);
        mSettingCopy.isNup = mIsNin1.isChecked();
        // 2-, 4- and 9-in-1 are stored as 1, 2 and 3, and 0 is stored when the switch is off,
        // except that mode 4 is kept. If
        // the switch is on but no radio is checked, the previous mode is kept.
        if (mSettingCopy.isNup) {
            int checkId = mNin1Group.getCheckedRadioButtonId();
            switch (checkId) {
                case R.id.copy_setting_nIN1_two:
                    mSettingCopy.nupidMode = 1;
                    break;
                case R.id.copy_setting_nIN1_four:
                    mSettingCopy.nupidMode = 2;
                    break;
                case R.id.copy_setting_nIN1_nine:
                    mSettingCopy.nupidMode = 3;
                    break;
                default:
                    break;
            }
        } else if (mSettingCopy.nupidMode != 4) {
            mSettingCopy.nupidMode = 0;
        }
    }

    /**
     * Uses flag 0, while the OK handler passes 1 for the same error layout.
     */
    private void showError(int resid) {
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, resid, 0);

    }
    /**
     * One preset row: when mDest equals out and mSrc equals src, setScale shows scale as the zoom
     * percent. The private constructor is still reachable from the outer class's static
     * initializer.
     */
    static class OutSrcSize {
        public String out;
        public String src;
        public int scale;
        private OutSrcSize(String outSize, String srcSize, int s) {
            out = outSize;
            src = srcSize;
            scale = s;
        }
    }
}

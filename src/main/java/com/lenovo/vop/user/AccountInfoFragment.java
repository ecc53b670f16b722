/*
 * Shows the signed-in user's account details and lets each one be edited and sent to the server.
 * initView fills the rows from the user object that onCreate reads from VOPApplication. A row
 * click opens an AccountDialogHelper dialog, or a DatePickerDialog for the birthday. The entered
 * value comes back through setOnAccountDailogListener or the date callback. That value is written
 * into the same user object and the row, then upLoadInfo sends the whole object. On success, the
 * application's stored user is replaced with the server's copy.
 */
package com.lenovo.vop.user;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.printworks.apis.OnUserResultListener;
import com.lenovo.printworks.apis.PrintWorksApis;
import com.lenovo.printworks.bean.UserInfo;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.VOPFragment;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 账户信息Ffragment
 */
public class AccountInfoFragment extends VOPFragment implements View.OnClickListener,
        AccountDialogHelper.OnAccountDailogListener {

    /** 自动设置生日 */
    public static final int SET_BRIGHTDAY_TIME = 0;
    /** CRM修改结果返回 */
    public static final int CRM_FAILURE = 1;
    /** 修改姓名 */
    public static final int NAME = 1;
    /** 修改出生日期 */
    public static final int BRIGTHDY = 2;
    /** 修改性别 */
    public static final int SEX = 3;
    /** 修改邮箱 */
    public static final int EMAIL = 4;
    /** 修改联系地址 */
    public static final int ADDRESS = 5;

    /**
     * User object returned by VOPApplication.getUserInfo() in onCreate. Every edit is written into
     * it before it is uploaded as a whole, and initView and refreshUI read it directly.
     */
    private UserInfo mUserInfo;
    /** 姓名 */
    private TextView mNameTv;
    /** 出生日期 */
    private TextView mBrigthDayTv;
    /** 性别 */
    private TextView mSextTv;
    /** 联系地址 */
    private TextView mAddressTv;
    /** 电话号码 */
    private TextView mPhoneTv;
    /** 邮箱 */
    private TextView mEmailTv;

    /** 修改姓名布局 */
    private LinearLayout mAccountNameLayout;
    /** 修改出生日期布局 */
    private LinearLayout mAccountBrithdayLayout;
    /** 修改性别布局 */
    private LinearLayout mAccountSexLayout;
    /** 修改联系地址布局 */
    private LinearLayout mAccountAddressLayout;
    /** 修改邮箱布局 */
    private LinearLayout mAccountEmailLayout;

    /** 修改用户信息公共对话框 */
    private AccountDialogHelper mHelper;

    /** 日期格式转换 */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /** 日期选择对话框 */
    private DatePickerDialog dateDialog;

    /**
     * Shows the wait dialog while upLoadInfo is running. It is created in initView, so showDialog
     * must not be called before the view is built.
     */
    private WaitAndErrorDialogHelper mDialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfo = VOPApplication.getInst().getUserInfo();
        if (mUserInfo == null) {
            onBackPressed();
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.account_info_fragment_layout;
    }

    @Override
    protected void initView(View view) {
        mDialogHelper = new WaitAndErrorDialogHelper(getActivity());
        mAccountNameLayout = (LinearLayout) view.findViewById(R.id.account_name_layout);
        mAccountNameLayout.setOnClickListener(this);
        mAccountBrithdayLayout = (LinearLayout) view.findViewById(R.id.account_brithday_layout);
        mAccountBrithdayLayout.setOnClickListener(this);
        mAccountSexLayout = (LinearLayout) view.findViewById(R.id.account_sex_layout);
        mAccountSexLayout.setOnClickListener(this);
        mAccountEmailLayout = (LinearLayout) view.findViewById(R.id.account_email_layout);
        mAccountEmailLayout.setOnClickListener(this);
        mAccountAddressLayout = (LinearLayout) view.findViewById(R.id.account_address_layout);
        mAccountAddressLayout.setOnClickListener(this);

        mNameTv = (TextView) view.findViewById(R.id.account_name);
        mEmailTv = (TextView) view.findViewById(R.id.account_email);
        mAddressTv = (TextView) view.findViewById(R.id.account_address);
        mSextTv = (TextView) view.findViewById(R.id.account_sex);
        mBrigthDayTv = (TextView) view.findViewById(R.id.account_brithday);
        mPhoneTv = (TextView) view.findViewById(R.id.account_phone);
        mPhoneTv.setText(mUserInfo.mobile);
        mPhoneTv.setVisibility(View.VISIBLE);
        refreshUI();
    }

    @Override
    public void onClick(View v) {
        // A new AccountDialogHelper is built on every click and replaces the previous one. The
        // flag passed to showDailog (NAME, SEX, EMAIL, ADDRESS) is handed back to
        // setOnAccountDailogListener to say which field was edited.
        mHelper = new AccountDialogHelper(getActivity());
        mHelper.setDailogListener(this);
        switch (v.getId()) {
        case R.id.account_name_layout:
            mHelper.showDailog(R.layout.account_name_layout, R.string.account_name_in, R.string.account_name_content, NAME);
            break;
        case R.id.account_brithday_layout:
            showBrightDay();
            break;
        case R.id.account_sex_layout:
            mHelper.showSexDialog(R.string.account_sex_in, SEX, mSextTv.getText().toString());
            break;
        case R.id.account_email_layout:
            mHelper.showDailog(R.layout.account_email_layout, R.string.account_email_in, R.string.account_email_content, EMAIL);
            break;
        case R.id.account_address_layout:
            mHelper.showDailog(R.layout.account_address_layout, R.string.account_address_in, R.string.account_address_content, ADDRESS);
            break;
        }
    }

    /***************************************************************
     * 日期转换为服务器需要日期格式 yyyy-MM-dd.
     * @param year 年
     * @param month 月
     * @param day 日
     * @return 格式化后的日期
     ***************************************************************/
    private String getBirthdayTime(int year, int month, int day) {
        // The Date constructor takes years since 1900 and a 0-based month, the same month base
        // DatePicker reports. For example, (1990, 4, 7) gives Date(90, 4, 7), which formats as
        // "1990-05-07".
        Date date = new Date(year - 1900, month, day);
        return format.format(date);
    }

    /**
     * Called by AccountDialogHelper with the entered text and the flag from onClick. Birthday
     * never arrives here because it is handled in showBrightDay's date callback. Empty text shows
     * the "not set" label but leaves the stored field unchanged.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setOnAccountDailogListener(String content, int flag) {
        switch (flag) {
        case NAME:
            if (!TextUtils.isEmpty(content)) {
                mNameTv.setText(content);
                mUserInfo.realName = content;
            } else {
                mNameTv.setText(R.string.account_setting);
            }
            break;
        case SEX:
            if (!TextUtils.isEmpty(content)) {
                mSextTv.setText(content);
                // Only an exact match with the male label gives "1"; any other non-empty text is
                // stored as "0". refreshUI reads this back the same way: "1" is male and anything
                // else non-empty is female.
                if (content.equals(getString(R.string.account_sex_male))) {
                    mUserInfo.sex = "1";
                } else {
                    mUserInfo.sex = "0";
                }
            } else {
                mSextTv.setText(R.string.account_setting);
            }
            break;
        case EMAIL:
            if (!TextUtils.isEmpty(content)) {
                mEmailTv.setText(content);
                mUserInfo.email = content;
            } else {
                mEmailTv.setText(R.string.account_setting);
            }
            break;
        case ADDRESS:
            if (!TextUtils.isEmpty(content)) {
                mAddressTv.setText(content);
                mUserInfo.address = content;
            } else {
                mAddressTv.setText(R.string.account_setting);
            }
            break;
        }
        // Runs for every flag, even when the content was empty and nothing in mUserInfo changed.
        upLoadInfo();
    }

    /***************************************************************
     * 显示当前用户生日,可修改.
     ***************************************************************/
    @SuppressWarnings("deprecation")
    private void showBrightDay() {
        // Parses the stored "yyyy-MM-dd" birthday to seed the picker. When the birthday is empty
        // or unparseable, today's date is used instead.
        Date date = null;
        if (!TextUtils.isEmpty(mUserInfo.birthDate)) {
            try {
                date = format.parse(mUserInfo.birthDate);
            } catch (ParseException e) {
                date = new Date();
                e.printStackTrace();
            }
        } else {
            date = new Date();
        }
        // The dialog is built only on the first open, so its starting date comes from that first
        // call. Later opens reuse it, and it shows whatever date it last held.
        if (dateDialog == null) {
            // getYear() + 1900 and the 0-based getMonth() turn the Date back into the values
            // DatePickerDialog expects. onDateSet stores the formatted date, shows it, and uploads
            // right away.
            dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mUserInfo.birthDate = getBirthdayTime(year, monthOfYear, dayOfMonth);
                    mBrigthDayTv.setText(mUserInfo.birthDate);
                    upLoadInfo();
                }
            }, date.getYear() + 1900, date.getMonth(), date.getDate());
        }
        dateDialog.show();
    }

    /***************************************************************
     * 刷新用户数据.
     ***************************************************************/
    private void refreshUI() {
        // Each text field goes through reviseStringValue, so a null or empty value shows the "not
        // set" string instead of blank text.
        mNameTv.setText(reviseStringValue(mUserInfo.realName));
        mBrigthDayTv.setText(reviseStringValue(mUserInfo.birthDate));
        if (TextUtils.isEmpty(mUserInfo.sex)) {
            mSextTv.setText(R.string.account_setting);
        } else {
            mSextTv.setText("1".equals(mUserInfo.sex) ? R.string.account_sex_male : R.string.account_sex_female);
        }
        mAddressTv.setText(reviseStringValue(mUserInfo.address));
        mEmailTv.setText(reviseStringValue(mUserInfo.email));
    }

    /***************************************************************
     * 修正换人用户信息显示.
     * @param value 用户信息
     * @return 为空时返回未设置提示, 否则返回原值
     ***************************************************************/
    private String reviseStringValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return getString(R.string.account_setting);
        }
        return value;
    }

    private void showDialog() {
        // Blocks the screen during upload until dissmissDialog is called from the server callback.
        mDialogHelper.showWaitDailog(R.layout.wait_progress_layout, R.string.prompt, R.string.get_info_to_server, 1);
    }

    private void dissmissDialog() {
        // Null check lets the callback dismiss safely even if initView never created the helper.
        if (mDialogHelper != null) {
            mDialogHelper.onDismissDialog();
        }
    }

    // 上传用户信息.
    private void upLoadInfo() {
        showDialog();
        // Sends the whole mUserInfo, with the edit already applied locally. Status 0 replaces the
        // application's stored user with the returned userinfo. Any other status only shows a
        // failure toast, and the local edit and displayed text stay as they are.
        PrintWorksApis.getInstance(getActivity()).updateUserInfo(mUserInfo, new OnUserResultListener() {

            @Override
            public void onUserResult(int status, String requestId, UserInfo userinfo) {
                dissmissDialog();
                if (status == 0) {
                    VOPApplication.getInst().setUserInfo(userinfo);
                } else {
                    ToastUtils.showLong(getActivity(), R.string.send_info_failure);
                }
            }

        });
    }
}

/*
 * Builds two kinds of profile edit dialogs and passes the user's choice back through
 * OnAccountDailogListener with a caller-chosen code. showDailog shows a text input dialog whose
 * save button is handled by onClick. showSexDialog shows a male or female choice with its own
 * button listeners. The show methods share the mDialog, mCode, inputContentEt and isMale fields,
 * and each call replaces mDialog. A listener must be set before saving for the result to reach the
 * caller.
 */
package com.lenovo.vop.user;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.utils.ToastUtils;
import com.lenovo.vop.utils.Utils;

/**
 * 个人中心Dialog创建和事件监听处理
 */

public class AccountDialogHelper implements View.OnClickListener{
    private Dialog mDialog;
    private Context mContext;
    private OnAccountDailogListener mDailogListener;
    private EditText inputContentEt;
    /**
     * Not assigned by either constructor.
     */
    private int mResId;
    /**
     * Returned to the listener as flag; the value 4 also turns on email format checking in
     * onClick.
     */
    private int mCode;

    public AccountDialogHelper(Context context){
        this.mContext = context;
    }

    public AccountDialogHelper(Context context,int resId){
        this.mContext = context;
    }

    /**
     * 添加接口方法回调监听
     * @param listener
     */
    public void setDailogListener(OnAccountDailogListener listener){
        mDailogListener = listener;
    }

    /**
     * 显示对话框
     * @param layout_id
     * @param title_id
     * @param content_id
     */
    public void showDailog(int layout_id,int title_id,int content_id, int code){
        // Looks up the content string resource, then uses the String overload.
        showDailog(layout_id, title_id, mContext.getString(content_id), code);
    }

    public void showDailog(int layout_id,int title_id,String content_id, int code) {
        mCode = code;
        mDialog = new Dialog(mContext, R.style.dialog);
        mDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(mContext).inflate(layout_id, null);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText(title_id);
        inputContentEt = (EditText) view.findViewById(R.id.account_ed);
        ((TextView) view.findViewById(R.id.account_tv)).setText(content_id);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            // The content view is set on the window after show(); both buttons in it route to this
            // object's onClick.
            mDialog.getWindow().setContentView(view);
        }
    }

    /**
     * Shared by every sex dialog from this helper; updated by the radio group listener and read
     * when save is pressed.
     */
    private boolean isMale = true;
    public void showSexDialog(int title_id,final int code,final String sex){
        mDialog = new Dialog(mContext, R.style.dialog);
        mDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(mContext).inflate(R.layout.account_sex_layout, null);
        ((TextView) view.findViewById(R.id.title)).setText(title_id);

        ((RadioGroup)view.findViewById(R.id.account_sex_rg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.sex_male:
                        isMale = true;
                        break;
                    case R.id.sex_female:
                        isMale = false;
                        break;
                }
            }
        });

        final RadioButton maleRb = (RadioButton) view.findViewById(R.id.sex_male);
        final RadioButton femaleRb = (RadioButton) view.findViewById(R.id.sex_female);

        // Called after the group listener is attached, so checking a button here lets the listener
        // set isMale to match the given sex.
        showSex(maleRb,femaleRb,sex);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新设置Sex
                showSex(maleRb,femaleRb,sex);
                onDismissDialog();
            }
        });

        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the localized male or female string, not a boolean, together with the
                // caller's code.
                if(isMale){
                    if (mDailogListener != null) {
                        mDailogListener.setOnAccountDailogListener(mContext.getString(R.string.account_sex_male),code);
                    }
                }else{
                    if (mDailogListener != null) {
                        mDailogListener.setOnAccountDailogListener(mContext.getString(R.string.account_sex_female),code);
                    }
                }

                onDismissDialog();
            }
        });

        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            mDialog.setContentView(view);
        }
    }

    /**
     * 消失对话框
     */
    public void onDismissDialog(){
        if(mDialog != null){
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onDismissDialog();
                break;
            case R.id.save:
                // Empty input shows a toast and returns, leaving the dialog open for correction.
                String str = inputContentEt.getText().toString();
                if (TextUtils.isEmpty(str)) {
                    ToastUtils.showShort(mContext, R.string.content_isempty);
                    return;
                }

                // 编辑邮箱时校验格式
                if(mCode == 4 && !Utils.isEmailAddress(inputContentEt.getText().toString())){
                    ToastUtils.showShort(mContext, R.string.please_check_email);
                    return;
                }

                // The dialog is dismissed before the callback, so a listener that opens another
                // dialog does not stack it over this one.
                onDismissDialog();
                if (mDailogListener != null) {
                    mDailogListener.setOnAccountDailogListener(inputContentEt.getText().toString(),mCode);
                }
                break;
        }
    }

    /**
     * 设置性别
     * @param manId
     * @param womenId
     * @param sex
     */
    private void showSex(RadioButton manId, RadioButton womenId, String sex){
        // Only an exact match with the localized female string checks female; any other value,
        // including null or empty, checks male.
        if(!TextUtils.isEmpty(sex)){
            if(sex.equals(mContext.getString(R.string.account_sex_female))){
                womenId.setChecked(true);
            }else{
                manId.setChecked(true);
            }
        }else{
            manId.setChecked(true);
        }
    }

    /**
     * 接口声明
     */
    public interface OnAccountDailogListener {

        /**
         * 保存编辑内容
         *
         * @param content
         */
        public void setOnAccountDailogListener(String content, int flag);
    }
}

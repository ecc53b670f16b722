/*
 * Lets an admin set a new printer password. showSetting clears both fields and runs the fragment's
 * admin password check, closing the panel if the check fails or is cancelled. The apply button
 * requires both fields to be non-empty and equal, records the value and sends it to the printer.
 * On success the recorded value is written to the fragment's mPrintPassword, the panel closes and
 * a short toast is shown. Callback results are posted to the root view so the UI work runs on the
 * UI thread.
 */
package com.lenovo.vop.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lenovo.vop.R;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.ISettingCallback;
import com.lenovo.vop.ui.WaitAndErrorDialogHelper;
import com.lenovo.vop.utils.ToastUtils;

public class PasswordController extends SettingController implements View.OnClickListener {

    private EditText mPwdNew, mPwdConfirm;
    private Button mStartBtn;
    private String mNewPassword;
    private String mConfrimPassword;
    /**
     * Holds the value sent in the last change request; the success callback copies this rather
     * than reading the fields again.
     */
    private String mSentPassword;
    private Context mContext;
    private WaitAndErrorDialogHelper mDialogHelper;
    
    public PasswordController(Context mContext, SettingFragment settingFrag) {
        super(mContext, settingFrag);
        this.mContext =mContext;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.setting_password_layout, null);
        bindView(contentView);
    }

    @Override
    public void bindView(View view) {
    	super.bindView(view);
        view.findViewById(R.id.setting_pop_title).setOnClickListener(this);
        mStartBtn = (Button)view.findViewById(R.id.setting_password_use_btn);
        mPwdNew = (EditText)view.findViewById(R.id.setting_password_new);
        mPwdConfirm = (EditText)view.findViewById(R.id.setting_password_confirm);
        mStartBtn.setOnClickListener(this);
        // The helper is built from mContext, which the constructor sets before calling bindView.
        mDialogHelper = new WaitAndErrorDialogHelper(mContext);
    }

    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.setting_pop_title:
            dismissSetting();
            break;
        case R.id.setting_password_use_btn:
        		// Either empty field gives the same prompt, so by the time the equality test runs
        		// both fields are non-empty and the else branch shows the mismatch message.
        		mNewPassword = mPwdNew.getText().toString();
        		mConfrimPassword = mPwdConfirm.getText().toString();
        		if(TextUtils.isEmpty(mNewPassword)){
        		    showErrorDialog(R.string.setting_input_printer_password);
        		    return;
        		}
        		if(TextUtils.isEmpty(mConfrimPassword)){
        		    showErrorDialog(R.string.setting_input_printer_password);
        		    return ;
        		}
        		
        		if(TextUtils.isEmpty(mNewPassword)==false && TextUtils.isEmpty(mConfrimPassword)==false
        			&& mNewPassword.equals(mConfrimPassword))
        		{
        			// Recorded before the request so the callback publishes exactly what was sent,
        			// even if the fields change while the request is pending.
        			mSentPassword = mNewPassword;
        			ABCPrinter.getInst().getSettings().modifiPassWord(mNewPassword, settingCallback);
        			
        		}else{
                    if(TextUtils.isEmpty(mNewPassword)==false && TextUtils.isEmpty(mConfrimPassword)==false
                        && !mNewPassword.equals(mConfrimPassword)){
                        showErrorDialog(R.string.setting_password_toast);
                    }else{
                        showErrorDialog(R.string.setting_input_printer_password);
                    }
        		}
            break;
        }

	}
	
	/**
	 * A failure keeps the panel open with an error dialog, so the user can try again.
	 */
	ISettingCallback settingCallback = new ISettingCallback() {
        
        @Override
        public void onSuccess(Object result) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment keeps the new password. It is the value that was
                    // recorded when the change was sent.
                    settingFragment.mPrintPassword = mSentPassword;
                    dismissSetting();
                    ToastUtils.showShort(mContext, R.string.setting_success);
                }
            });            
        }
        
        @Override
        public void onError(int errorCode) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(R.string.setting_failed);
                }
            });
        }
    };
   

    @Override
    public void showSetting(View view) {
        super.showSetting(view);
        mPwdNew.setText("");
        mPwdConfirm.setText("");
        // A passed check does nothing here and leaves the panel open for input.
        settingFragment.checkAminPassword(new SettingFragment.OnPasswordListener() {
            
            @Override
            public void onResult(int result, String pin) {
                if(result == SettingFragment.OnPasswordListener.RESULT_FAILED){
                	showErrorDialog(R.string.check_password_error);
                    dismissSetting();
                    return ;
				}else if(result == SettingFragment.OnPasswordListener.RESULT_CANCELED){
					dismissSetting();
				    return ;
				}
            }
        });
    }
    
    private void showWarningDialog(final int msgId){
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.warning_dailog, 
            msgId, 0);
    }
    
    
    /**
     * The second argument goes to the dialog helper unchanged; this overload passes 0.
     */
    private void showErrorDialog(final int msgId){
        showErrorDialog(msgId, 0);
    }
    private void showErrorDialog(final int msgId, final int dismiss){
        mDialogHelper.showWaitDailog(R.layout.dialog_error_layout, R.string.error, 
            msgId, dismiss);
    }
}
